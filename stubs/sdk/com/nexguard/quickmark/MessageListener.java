/*
 * Stand-in for the QuickMark watermark SDK (com.nexguard.quickmark): told the watermark view's
 * informational messages.
 */
package com.nexguard.quickmark;

public interface MessageListener {
    void onQuickMarkMessage(QuickMarkView view, String message);
}
