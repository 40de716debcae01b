/*
 * Holds the fields of an entitlements request as a plain data tree. An outer wrapper carries one
 * GetEntitlementsRequest, and that holds application data plus three small objects for a DRM name,
 * a content id and opaque device data. Callers fill it through the getters and setters, and
 * nothing here validates or serializes it.
 */
package il.velriza.tricom.networking.Pojo;

public class EntitlementsRequest {

    /**
     * Null until setGetEntitlementsRequest is called, because the wrapper creates no default.
     */
    GetEntitlementsRequest getEntitlementsRequest;


    public GetEntitlementsRequest getGetEntitlementsRequest() {
        return getEntitlementsRequest;
    }

    public void setGetEntitlementsRequest(GetEntitlementsRequest getEntitlementsRequest) {
        this.getEntitlementsRequest = getEntitlementsRequest;
    }


    /**
     * Static, so it can be built on its own with new and then handed to the wrapper's setter.
     */
    public static class GetEntitlementsRequest {
        String applicationData;

        /**
         * Created eagerly, so getDrmSpecification().setName(...) works on a fresh request unless a
         * setter has replaced the object with null.
         */
        DrmSpecification drmSpecification = new DrmSpecification();
        /**
         * Not static, so building a replacement from outside needs an existing
         * GetEntitlementsRequest, as in request.new DrmSpecification().
         */
        public class DrmSpecification{
            String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Eagerly created like drmSpecification, so the content id can be set straight away.
         */
        ContentSpecification contentSpecification = new ContentSpecification();
        public class ContentSpecification{
            String contentId;

            public String getContentId() {
                return contentId;
            }

            public void setContentId(String contentId) {
                this.contentId = contentId;
            }
        }

        /**
         * Eagerly created as well, so the opaque device data can be set without first building the
         * object.
         */
        DeviceSpecification deviceSpecification = new DeviceSpecification();
        public class DeviceSpecification{
            String opaqueData;

            public String getOpaqueData() {
                return opaqueData;
            }

            public void setOpaqueData(String opaqueData) {
                this.opaqueData = opaqueData;
            }
        }

        public String getApplicationData() {
            return applicationData;
        }

        public void setApplicationData(String applicationData) {
            this.applicationData = applicationData;
        }

        public ContentSpecification getContentSpecification() {
            return contentSpecification;
        }

        public void setContentSpecification(ContentSpecification contentSpecification) {
            this.contentSpecification = contentSpecification;
        }

        public DeviceSpecification getDeviceSpecification() {
            return deviceSpecification;
        }

        public void setDeviceSpecification(DeviceSpecification deviceSpecification) {
            this.deviceSpecification = deviceSpecification;
        }

        public DrmSpecification getDrmSpecification() {
            return drmSpecification;
        }

        public void setDrmSpecification(DrmSpecification drmSpecification) {
            this.drmSpecification = drmSpecification;
        }
    }
}
