package com.solvilio.dataman.sdk;

/**
 * Response mode flag of a DMCC command header (";0" or ";1"): whether the reader answers it.
 */
final class ResponseMode {
    public static final int OFF = 0;
    public static final int ON = 1;

    private ResponseMode() {
    }
}
