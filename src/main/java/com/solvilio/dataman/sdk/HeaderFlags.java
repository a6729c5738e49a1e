package com.solvilio.dataman.sdk;

/**
 * Header flags of a parsed message.
 */
final class HeaderFlags {
    public static final int DEFAULT = 0;

    private HeaderFlags() {
    }
}
