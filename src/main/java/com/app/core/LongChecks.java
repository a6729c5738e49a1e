/*
 * Holds one helper that tests whether a long is zero or greater.
 */
package com.app.core;

public final class LongChecks {
    public static final boolean isNonNegative(long value) {
        return value >= 0L;
    }
}
