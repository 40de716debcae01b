/*
 * Request model for fetching entitlements. The outer object wraps a single GetEntitlementsRequest,
 * which holds application data plus four nested parts: content, device and DRM specifications, and
 * private data. Each of the four nested parts is created when the request is constructed, so
 * callers can fill them in through the getters without creating them first.
 */
package il.net.sysazo.sharedvod.networking.models;

public class EntitlementsRequest {

    /**
     * Null until set; the outer object holds no default request.
     */
    GetEntitlementsRequest getEntitlementsRequest;

    public GetEntitlementsRequest getGetEntitlementsRequest() {
        return getEntitlementsRequest;
    }

    public void setGetEntitlementsRequest(GetEntitlementsRequest getEntitlementsRequest) {
        this.getEntitlementsRequest = getEntitlementsRequest;
    }

    /**
     * Static, so it can be created without an outer EntitlementsRequest instance.
     */
    public static class GetEntitlementsRequest {
        String applicationData;

        /**
         * These nested types are inner, not static, classes; each instance belongs to a
         * GetEntitlementsRequest, and code outside must create replacements with request.new
         * ContentSpecification() before passing them to a setter.
         */
        ContentSpecification contentSpecification = new ContentSpecification();
        DeviceSpecification deviceSpecification = new DeviceSpecification();
        DrmSpecification drmSpecification = new DrmSpecification();
        PrivateData privateData = new PrivateData();

        public String getApplicationData() {
            return applicationData;
        }

        public void setApplicationData(String applicationData) {
            this.applicationData = applicationData;
        }

        public ContentSpecification getContentSpecification() {
            return contentSpecification;
        }

        /**
         * Setters replace the pre-created part; passing null leaves the request without that part.
         */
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

        public PrivateData getPrivateData() {
            return privateData;
        }

        public void setPrivateData(PrivateData privateData) {
            this.privateData = privateData;
        }

        public class ContentSpecification {
            String contentId;

            public String getContentId() {
                return contentId;
            }

            public void setContentId(String contentId) {
                this.contentId = contentId;
            }
        }

        public class DeviceSpecification {
            /**
             * Held as an opaque string and only stored and returned here.
             */
            String opaqueData;

            public String getOpaqueData() {
                return opaqueData;
            }

            public void setOpaqueData(String opaqueData) {
                this.opaqueData = opaqueData;
            }
        }

        public class DrmSpecification {
            String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public class PrivateData {
            /**
             * Defaults to false until setDownload is called.
             */
            boolean isDownload;

            public boolean isDownload() {
                return isDownload;
            }

            public void setDownload(boolean download) {
                isDownload = download;
            }
        }
    }
}
