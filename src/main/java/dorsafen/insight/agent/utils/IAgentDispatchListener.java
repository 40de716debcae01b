package dorsafen.insight.agent.utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Told by Dispatcher how each submission ended. type is "events" or "metrics"; body is the JSON
 * that was sent.
 */
public interface IAgentDispatchListener {
    void onSubmissionSuccess(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody);

    void onSubmissionFailure(String type, int statusCode, JSONObject body, Header[] headers, byte[] responseBody, Throwable error);
}
