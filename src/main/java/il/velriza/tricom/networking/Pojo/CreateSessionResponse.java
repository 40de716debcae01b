package il.velriza.tricom.networking.Pojo;

/**
 * Answer of POST srm/sessions, read with Gson: {"successResponse":{"sessionId":..,"timeout":60}}.
 * A refused session has no successResponse. The timeout is in seconds.
 */
public class CreateSessionResponse {

    private SuccessResponse successResponse;

    public SuccessResponse getSuccessResponse() {
        return successResponse;
    }

    public static class SuccessResponse {
        private String sessionId;
        private int timeout;

        public String getSessionId() {
            return sessionId;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
