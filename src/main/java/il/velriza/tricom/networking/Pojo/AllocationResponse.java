package il.velriza.tricom.networking.Pojo;

/**
 * The playable address of a VOD or live stream, from the allocation answer (XML) or the CDN
 * answer (JSON). Empty when the server gave none.
 */
public class AllocationResponse {

    private String url;

    public AllocationResponse() {
    }

    public AllocationResponse(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
