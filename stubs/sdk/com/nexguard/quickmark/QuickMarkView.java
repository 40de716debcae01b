/*
 * Stand-in for the QuickMark watermark SDK (com.nexguard.quickmark), which cannot be had here:
 * the view laid over the video that shows the watermark. This stand-in keeps its settings and
 * its started/stopped state and reports to its listeners; it contacts no server and draws
 * nothing. Starting without a token or a valid server URL reports the matching error.
 */
package com.nexguard.quickmark;

import android.content.Context;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuickMarkView extends View {

    private static final String VERSION = "1.0.0-standin";
    private static final String CORE_VERSION = "1.0.0-standin";

    private final List<ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private String token;
    private String url;
    private String tenant;
    private String apiKey;
    private boolean running;

    public QuickMarkView(Context context) {
        super(context);
    }

    public String getVersion() {
        return VERSION;
    }

    public String getCoreVersion() {
        return CORE_VERSION;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void addOnErrorListener(ErrorListener listener) {
        if (!errorListeners.contains(listener)) {
            errorListeners.add(listener);
        }
    }

    public void removeOnErrorListener(ErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addOnMessageListener(MessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeOnMessageListener(MessageListener listener) {
        messageListeners.remove(listener);
    }

    public void startWatermark() {
        if (token == null || token.isEmpty()) {
            reportError(ErrorID.INVALID_TOKEN, "No watermark token set");
            return;
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            reportError(ErrorID.INVALID_URL, "Invalid watermark server URL: " + url);
            return;
        }
        if (!running) {
            running = true;
            reportMessage("Watermark started for tenant " + tenant + (apiKey != null ? " with API key" : ""));
        }
    }

    public void stopWatermark() {
        if (running) {
            running = false;
            reportMessage("Watermark stopped");
        }
    }

    private void reportError(ErrorID id, String message) {
        for (ErrorListener listener : errorListeners) {
            listener.onQuickMarkError(this, id, message);
        }
    }

    private void reportMessage(String message) {
        for (MessageListener listener : messageListeners) {
            listener.onQuickMarkMessage(this, message);
        }
    }
}
