package com.app.core;

/**
 * Default values of the scanner API. A session's "timeout" field carries the device type it was
 * initialized with; TIMEOUT, its default, is 0 meaning no type.
 */
public final class Defaults {
    public static final long TIMEOUT = 0L;
    /** Device type of the SoftScan (camera) scanner. */
    public static final long DEVICE_TYPE_SOFTSCAN = 0x00050001L;

    private Defaults() {
    }
}
