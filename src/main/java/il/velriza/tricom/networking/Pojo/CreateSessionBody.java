/*
 * Callers fill the request through the Content setters on the object getContent() returns, and
 * Gson then writes the nested tree.
 */
package il.velriza.tricom.networking.Pojo;

/**
 * Body of POST srm/sessions, sent through Gson: {"content":{"contentID":..,"contentType":..}}.
 */
public class CreateSessionBody {

    /**
     * Built up front, so getContent() is never null.
     */
    private Content content = new Content();

    public Content getContent() {
        return content;
    }

    public static class Content {
        private String contentID;
        private String contentType;

        public void setContentID(String contentID) {
            this.contentID = contentID;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }
    }
}
