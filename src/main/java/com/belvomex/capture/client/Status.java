package com.belvomex.capture.client;

/**
 * Codes are picked by Session.buildStatus; Closed is 0.
 */
public final class Status{
    static final int Opening = 2;
    static final int Initializing = 4;
    static final int Opened = 8;
    static final int Closed = 0;

    final int code;

    Status(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
