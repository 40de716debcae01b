/*
 * Stand-in for the QuickMark watermark SDK (com.nexguard.quickmark), which cannot be had here:
 * the error ids the watermark view reports, with the integer values the player SDK's
 * WatermarkErrorId maps them by.
 */
package com.nexguard.quickmark;

public enum ErrorID {
    NO_ERROR(0),
    INVALID_TOKEN(1),
    INVALID_URL(2),
    CANNOT_CONTACT_SERVER(3),
    INVALID_SERVER_ANSWER(4);

    private final int value;

    ErrorID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
