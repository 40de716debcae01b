package il.net.sysazo.sharedvod.networking.models;

/**
 * getLastMDUpdateTime answer (read with Gson): {"status":1,"message":..,"data":{"userdataUpdateTime":..,
 * "staticGlobalUdateTime":..,"universeUpdateTime":..}}. The times are kept as text, as they are
 * stored and compared with the cached timestamps.
 */
public class MDUpdateTime {

    private int status;
    private String message;
    private Data data;

    /**
     * Only status 1 counts as success.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String userdataUpdateTime;
        private String staticGlobalUdateTime;
        private String universeUpdateTime;

        public String getUserdataUpdateTime() {
            return userdataUpdateTime;
        }

        public String getStaticGlobalUdateTime() {
            return staticGlobalUdateTime;
        }

        public String getUniverseUpdateTime() {
            return universeUpdateTime;
        }
    }
}
