package com.app.operation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug trace of the scanner API. Results are longs where negative means failure; check and trace
 * pass a result through and log the failing ones, expect compares a result with the expected one.
 * A message has a level: the low four bits are its kind (1 info, 2 warning, 4 error, 8 monitor),
 * the bits above name the channel it belongs to (for example 0x10). It is written when its kind is
 * in the debug level and, for a channel message, its channel is in the debug channel.
 */
final class ResultTrace {
    private static final Logger LOG = Logger.getLogger("com.app.scanapi");

    private static volatile int debugLevel = 4 | 2;
    private static volatile int debugChannel = -1;
    private static volatile int fileLineLevel = 0;
    private static volatile int currentMark = 0;

    private ResultTrace() {
    }

    /** Passes result through; a negative result is logged as an error with the failing call. */
    static long check(long result, String expression) {
        if (result < 0) {
            log(4, "Error " + result + " returned by " + expression);
        }
        return result;
    }

    /** Like check, for the results of the data-editing engine. */
    static long trace(long result, String expression) {
        return check(result, expression);
    }

    /** True when result equals expected; a mismatch is logged as an error. */
    static boolean expect(long result, String expression, long expected) {
        if (result != expected) {
            log(4, expression + " returned " + result + " where " + expected + " was expected");
            return false;
        }
        return true;
    }

    static void log(int level, String message) {
        int kind = level & 0xF;
        int channel = level & ~0xF;
        if ((kind & debugLevel) == 0 || (channel != 0 && (channel & debugChannel) == 0)) {
            return;
        }
        Level julLevel = (kind & 4) != 0 ? Level.SEVERE : (kind & 2) != 0 ? Level.WARNING : Level.INFO;
        String prefix = currentMark != 0 ? "[" + Integer.toHexString(currentMark) + "] " : "";
        if (fileLineLevel != 0 && (kind & fileLineLevel) != 0) {
            StackTraceElement[] stack = new Throwable().getStackTrace();
            int i = 1;
            while (i < stack.length && ResultTrace.class.getName().equals(stack[i].getClassName())) {
                i++;
            }
            if (i < stack.length) {
                prefix += stack[i].getFileName() + ":" + stack[i].getLineNumber() + " ";
            }
        }
        LOG.log(julLevel, prefix + message);
    }

    /** Tags the messages that follow with a section id (0 clears it). */
    static void mark(int section) {
        currentMark = section;
    }

    static void setDebugLevel(int level) {
        debugLevel = level;
    }

    static int getDebugLevel() {
        return debugLevel;
    }

    static void setDebugChannel(int channel) {
        debugChannel = channel;
    }

    static int getDebugChannel() {
        return debugChannel;
    }

    /** Which message kinds also carry the file and line they were written from. */
    static void setFileLineLevel(int level) {
        fileLineLevel = level;
    }

    static int getFileLineLevel() {
        return fileLineLevel;
    }

    /** The apply variants change a setting at run time (monitor property) and log the change. */
    static void applyDebugChannel(int channel) {
        setDebugChannel(channel);
        log(8, "Debug channel set to 0x" + Integer.toHexString(channel));
    }

    static void applyDebugLevel(int level) {
        setDebugLevel(level);
        log(8, "Debug level set to 0x" + Integer.toHexString(level));
    }

    static void applyFileLineLevel(int level) {
        setFileLineLevel(level);
        log(8, "File/line level set to 0x" + Integer.toHexString(level));
    }

    static boolean selfTest() {
        int savedLevel = debugLevel;
        debugLevel = 0; // keep the deliberate mismatches below out of the log
        boolean ok = check(-5L, "selfTest") == -5L && trace(3L, "selfTest") == 3L
                && expect(0L, "selfTest", 0L) && !expect(-1L, "selfTest", 0L);
        debugLevel = savedLevel;
        if (ok) {
            log(1, "SktDebug Test pass");
        }
        return ok;
    }
}
