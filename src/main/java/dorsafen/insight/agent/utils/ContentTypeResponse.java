package dorsafen.insight.agent.utils;

/**
 * Receives the content type ContentTypeHelper found: UNKNOWN, HLS or DASH.
 */
public interface ContentTypeResponse {
    void onReponse(int contentType);
}
