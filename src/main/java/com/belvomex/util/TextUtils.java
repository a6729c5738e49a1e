package com.belvomex.util;

/**
 * Plain-Java text helpers (the library does not depend on android.text.TextUtils).
 */
public final class TextUtils {
    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
