/*
 * Mirrors an entitlements reply as nested data objects. A wrapper holds one
 * GetEntitlementsResponse, which carries three status strings, an array of entitlement entries and
 * a device record whose own status object describes the device. Every value is kept as a String,
 * including the flag-like ones, so callers compare text rather than booleans. Nothing here checks
 * the values, and any of them may be null.
 */
package il.velriza.tricom.networking.Pojo;

public class EntitlementsResponse {

    /**
     * Null until set, so callers must check it before reading nested values.
     */
    GetEntitlementsResponse getEntitlementsResponse;


    public GetEntitlementsResponse getGetEntitlementsResponse() {
        return getEntitlementsResponse;
    }

    public void setGetEntitlementsResponse(GetEntitlementsResponse getEntitlementsResponse) {
        this.getEntitlementsResponse = getEntitlementsResponse;
    }

    /**
     * An inner class, so constructing one from outside needs an EntitlementsResponse instance, as
     * in response.new GetEntitlementsResponse().
     */
    public class GetEntitlementsResponse {
        String authStatus;
        String prmStatus;
        /**
         * This is the overall status string, separate from the Status object that Device carries.
         */
        String status;

        /**
         * May be null or empty, so loops over getEntitlements() need a null check.
         */
        private Entitlements[] entitlements;
        Device device;


        public Device getDevice() {
            return device;
        }

        public void setDevice(Device device) {
            this.device = device;
        }

        /**
         * Returns the stored array itself, so changes made to its elements through the returned
         * array are seen by this response.
         */
        public Entitlements[] getEntitlements() {
            return entitlements;
        }

        public void setEntitlements(Entitlements[] entitlements) {
            this.entitlements = entitlements;
        }

        public String getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(String authStatus) {
            this.authStatus = authStatus;
        }

        public String getPrmStatus() {
            return prmStatus;
        }

        public void setPrmStatus(String prmStatus) {
            this.prmStatus = prmStatus;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }



        /**
         * One element of the entitlements array, whose three values are held as plain strings with
         * no parsing.
         */
        public class Entitlements {
            String dmm;
            String signaling;
            String dcm;

            public String getDcm() {
                return dcm;
            }

            public void setDcm(String dcm) {
                this.dcm = dcm;
            }

            public String getDmm() {
                return dmm;
            }

            public void setDmm(String dmm) {
                this.dmm = dmm;
            }

            public String getSignaling() {
                return signaling;
            }

            public void setSignaling(String signaling) {
                this.signaling = signaling;
            }
        }

        /**
         * Its status field is of type Status, a sibling inner class declared below rather than a
         * member of Device.
         */
        public class Device {
            String platform;
            String secretId;
            Status status;

            public Status getStatus() {
                return status;
            }

            public void setStatus(Status status) {
                this.status = status;
            }

            public String getPlatform() {
                return platform;
            }

            public void setPlatform(String platform) {
                this.platform = platform;
            }

            public String getSecretId() {
                return secretId;
            }

            public void setSecretId(String secretId) {
                this.secretId = secretId;
            }

        }
        /**
         * Each flag is a String, so a value such as "true" has to be parsed by the caller before
         * it can be used as a yes/no answer.
         */
        public class Status {
            String compromisedOS;
            String earlyDevice;
            String lateDevice;

            public String getLateDevice() {
                return lateDevice;
            }

            public void setLateDevice(String lateDevice) {
                this.lateDevice = lateDevice;
            }

            public String getCompromisedOS() {
                return compromisedOS;
            }

            public void setCompromisedOS(String compromisedOS) {
                this.compromisedOS = compromisedOS;
            }

            public String getEarlyDevice() {
                return earlyDevice;
            }

            public void setEarlyDevice(String earlyDevice) {
                this.earlyDevice = earlyDevice;
            }

        }

    }
}
