package com.app.operation;

/**
 * Checks the platform services the scanner API relies on: a clock that advances and sleeping.
 */
final class Support {
    private Support() {
    }

    static boolean selfTest() {
        long before = System.currentTimeMillis();
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        long elapsed = System.currentTimeMillis() - before;
        boolean ok = elapsed >= 10L;
        if (ok) {
            ResultTrace.log(1, "SktSupport Test pass");
        } else {
            ResultTrace.log(4, "The clock advanced " + elapsed + " ms during a 20 ms sleep");
        }
        return ok;
    }
}
