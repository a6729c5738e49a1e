package com.solvilio.dataman.sdk;

/**
 * SDK-wide defaults.
 */
final class Constants {
    /** Session flags a new client starts with: none. */
    public static final int DEFAULT_SESSION_FLAGS = 0;

    private Constants() {
    }
}
