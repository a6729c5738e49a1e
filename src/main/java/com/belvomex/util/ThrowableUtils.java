package com.belvomex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into text for the log.
 */
public final class ThrowableUtils {
    private ThrowableUtils() {
    }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
