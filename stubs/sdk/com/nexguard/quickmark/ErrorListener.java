/*
 * Stand-in for the QuickMark watermark SDK (com.nexguard.quickmark): told when the watermark
 * view meets an error.
 */
package com.nexguard.quickmark;

public interface ErrorListener {
    void onQuickMarkError(QuickMarkView view, ErrorID id, String message);
}
