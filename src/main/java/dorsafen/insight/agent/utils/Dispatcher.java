package dorsafen.insight.agent.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorsafen.nmp.sdk.NMPLog;

import org.json.JSONObject;

/**
 * The dispatcher is responsible for submitting data to the Playback API asynchronously
 *
 * Also, responds to submission success/failure events via an IAgentDispatchListener attached to it
 *
 */
public class Dispatcher {
    private final static String  TAG = "InsightAgentDispatcher";
    private static final String EVENTS_DESC = "events";
    private static final String METRICS_DESC = "metrics";

    // The context used to construct the Async Http Client
    private Context mContext = null;

    // The Playback API server that we send events to
    private String mServer = null;

    // The Async Http Client that will handle submission of events to the server
    private AsyncHttpClient mAsyncHttpClient = null;

    // The listeners that want to know about submission successes and failures
    private List<IAgentDispatchListener> mListeners = null;

    // The array of recent errors, can be queried by the app to check for network connectivity issues
    private ArrayList<String> mSubmissionErrors = new ArrayList<String>();

    private static final String CONTENT_TYPE = "application/json";
    private static final String CONTENT_ENCODING = "UTF-8";

    /**
     * Returns null if the entity cannot be built. Both send methods check for this and report a
     * failure instead of posting.
     */
    public StringEntity createBody(JSONObject jsonBody) {
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonBody.toString(), CONTENT_ENCODING);
            entity.setContentType(new BasicHeader("Content-Type", CONTENT_TYPE));
            entity.setContentEncoding(new BasicHeader("Content-Encoding", CONTENT_ENCODING));
        } catch (Exception ex) {
            NMPLog.e(TAG, "createBody exception:"+ex.getMessage());
        }
        return  entity;
    }

    /**
     * Construct a new Dispatcher to submit events and metrics to the Playback API server
     *
     * @param context a context used for the HTTP requests
     * @param server URL for the Playback API server
     * @param operatorId Operator for these events
     */
    public Dispatcher(Context context, String server, String operatorId) {
        // Each Dispatcher keeps its own context and server.
        mContext = context;
        mServer = server;
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.addHeader("X-Operator-Id", operatorId);
        // Up to 3 retries with a 2000 ms timeout; each retry shows up in onRetry.
        mAsyncHttpClient.setMaxRetriesAndTimeout(3, 2000);
        // The list is wrapped so that each single add or remove is synchronized on it.
        mListeners = Collections.synchronizedList(new ArrayList<IAgentDispatchListener>());
    }

    /**
     * Attach a listener for submission success and failure callbacks
     * @param listener
     */
    public void addAgentDispatchListener(IAgentDispatchListener listener) {
        mListeners.add(listener);
    }

    /**
     * Remove a listener for submission success and failure callbacks
     * @param listener
     */
    public void removeAgentDispatchListener(IAgentDispatchListener listener) {
        // remove drops only the first occurrence, so a listener added twice stays registered once.
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Remove all listeners for submission success and failure callbacks
     */
    public void removeAllAgentDispatchListeners() {
        // The list is replaced rather than cleared. Callbacks read the field when they fire, so
        // requests already in flight notify only listeners added after this call.
        mListeners = Collections.synchronizedList(new ArrayList<IAgentDispatchListener>());
    }

    /**
     * Get the number of submission errors
     */
    public int getNumberOfSubmissionErrors() {
        return mSubmissionErrors.size();
    }

    /**
     * Get the recent submission errors
     * @return an array of string where each entry represents a recent error that has occurred
     */
    public ArrayList<String> getSubmissionErrors() {
        // This is the live list, not a copy, so changes made by the caller affect the log.
        return mSubmissionErrors;
    }

    /**
     * Clear the submission error log
     */
    public void clearSubmissionErrors() {
        mSubmissionErrors.clear();
    }

    /**
     * Send a collection of playback events
     * @param jsonBody the JSON body to send
     */
    public void toPlaybackEvents(final JSONObject jsonBody) {
        // A null body means no request is sent. Listeners get status -1, null headers and body,
        // and an "Empty body" exception.
        StringEntity body = createBody(jsonBody);
        if (body == null) {
            NMPLog.e(TAG, "ignore this playbackEvent as entity is null ...");
            try {
                // The try wraps the whole loop, so a listener that throws stops the remaining
                // listeners from being notified.
                for (IAgentDispatchListener l : mListeners) {
                    Exception exception = new Exception("Empty body");
                    l.onSubmissionFailure("events", -1, jsonBody, null, null, exception);
                }
            } catch (Exception ex) {
                NMPLog.e(TAG,"Error calling AgentDispatchlistener: " + ex.getLocalizedMessage());
            }
            return;
        }

        // The path is appended directly, so a server URL ending in "/" produces "//api/...".
        mAsyncHttpClient.post(mContext,mServer + "/api/v1/playback_events", body, CONTENT_TYPE, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    for (IAgentDispatchListener l : mListeners) {
                        l.onSubmissionSuccess("events", statusCode, jsonBody, headers, responseBody);
                    }
                } catch (Exception ex) {
                    NMPLog.e(TAG,"Error calling AgentDispatchlistener: " + ex.getLocalizedMessage());
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                NMPLog.e(TAG, "Failed to post events (HTTP) ");
                try {
                    for (IAgentDispatchListener l : mListeners) {
                        // Event failures reach listeners only. They are not added to
                        // mSubmissionErrors, unlike metric failures.
                        l.onSubmissionFailure("events", statusCode, jsonBody, headers, responseBody, error);
                    }
                } catch (Exception ex) {
                    NMPLog.e(TAG,"Error calling AgentDispatchlistener: " + ex.getLocalizedMessage());
                    return;
                }
            }
            @Override
            public void onRetry(int retryNo) {
                NMPLog.e(TAG, "Retry: " + retryNo);
            }
        });
    }

    /**
     * Send playback metrics
     * @param jsonBody the JSON body to send
     */
    public void toPlaybackMetrics(final JSONObject jsonBody) {
        StringEntity body = createBody(jsonBody);
        if (body == null) {
            NMPLog.e(TAG, "ignore this toPlaybackMetrics as entity is null ...");
            try {
                for (IAgentDispatchListener l : mListeners) {
                    Exception exception = new Exception("Empty body");
                    l.onSubmissionFailure("metrics", -1, jsonBody, null, null, exception);
                }
            } catch (Exception ex) {
                NMPLog.e(TAG,"Error calling AgentDispatchlistener: " + ex.getLocalizedMessage());
            }
            return;
        }

        mAsyncHttpClient.post(mContext,mServer + "/api/v1/playback_metrics", body, CONTENT_TYPE, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    for (IAgentDispatchListener l : mListeners) {
                        l.onSubmissionSuccess("metrics", statusCode, jsonBody, headers, responseBody);
                    }
                } catch (Exception ex) {
                    NMPLog.e(TAG,"Error calling AgentDispatchlistener: " + ex.getLocalizedMessage());
                    return;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    for (IAgentDispatchListener l : mListeners) {
                        l.onSubmissionFailure("metrics", statusCode, jsonBody, headers, responseBody, error);
                    }
                } catch (Exception ex) {
                    NMPLog.e(TAG,"Error Sending AgentDispatchlistener: " + ex.getLocalizedMessage());
                }
                NMPLog.e(TAG, "Failed to post metrics (HTTP) ");
                // A response body means the server answered, so only the status is logged, e.g.
                // "503". No body means no HTTP reply, which is logged as e.g. "0 Network Error".
                if (responseBody != null) {
                    String errStr = String.valueOf(statusCode);
                    // Entries accumulate until clearSubmissionErrors is called.
                    mSubmissionErrors.add(errStr);
                } else {
                    mSubmissionErrors.add(String.valueOf(statusCode) + " Network Error");
                }
            }

            @Override
            public void onRetry(int retryNo) {
                NMPLog.e(TAG, "Retry: " + retryNo);
            }
        });
    }
}
