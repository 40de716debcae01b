package il.velriza.tricom.networking.Pojo;

/**
 * getCurrentContext answer of the DRM gateway, read with Gson: {"resultCode":"0","result":
 * {"accountUid":..,"deviceUid":..}}. Like the other gateway answers, resultCode "0" is success.
 */
public class ContextResponseInfo {

    private String resultCode;
    private Result result;

    public boolean isSuccess() {
        return "0".equals(resultCode);
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String accountUid;
        private String deviceUid;

        public String getAccountUid() {
            return accountUid;
        }

        public String getDeviceUid() {
            return deviceUid;
        }
    }
}
