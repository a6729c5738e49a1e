package com.belvomex.util;

import java.util.Locale;

/**
 * String.format with a fixed locale, so log texts do not change with the device language.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
