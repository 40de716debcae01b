package il.velriza.tricom.networking.Pojo;

/**
 * client/initializeDevice answer, read with Gson: {"clientInitialiseDeviceResponse":{"status":"200",
 * "authStatus":"GRANTED","device":{"secretId":..}}}. The request path and inputs are recorded on
 * it by SignInNetworkManager.
 */
public class InitializeDeviceResponse {

    private ClientInitialiseDeviceResponse clientInitialiseDeviceResponse;
    private String url;
    private String[] params;

    public ClientInitialiseDeviceResponse getClientInitialiseDeviceResponse() {
        return clientInitialiseDeviceResponse;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public static class ClientInitialiseDeviceResponse {
        private String status;
        private String authStatus;
        private Device device;

        public String getStatus() {
            return status;
        }

        public String getAuthStatus() {
            return authStatus;
        }

        public Device getDevice() {
            return device;
        }

        /**
         * Only status "200" counts as success; "204" is reported to the error manager.
         */
        public boolean isSuccess() {
            return "200".equals(status);
        }
    }

    public static class Device {
        private String secretId;

        public String getSecretId() {
            return secretId;
        }
    }
}
