/*
 * Int constants for MessageParser's checksumMode: no checksum, or a trailing checksum byte.
 */
package com.solvilio.dataman.sdk;

enum ChecksumType {
    ;
    public static final int NO_CHECKSUM = 1;
    public static final int CHECKSUM_PRESENT = 2;
    private static final int[] VALUES = new int[]{NO_CHECKSUM, CHECKSUM_PRESENT};
}
