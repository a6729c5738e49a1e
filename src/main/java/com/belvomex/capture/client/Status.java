/*
 * Session status codes chosen by Session.buildStatus, which tests Closed first, then Opening,
 * Initializing and Opened.
 */
package com.belvomex.capture.client;

public final class Status{
    public static final int Opening = 2;
    public static final int Initializing = 4;
    public static final int Opened = 8;
    public static final int Closed = 0;

    final int code;

    Status(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
