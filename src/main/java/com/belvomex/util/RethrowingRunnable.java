package com.belvomex.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a task for an executor, logging anything it throws before passing it on (a scheduled
 * executor otherwise swallows it silently and stops the later runs).
 */
public final class RethrowingRunnable implements Runnable {
    private static final Logger LOG = Logger.getLogger(RethrowingRunnable.class.getName());
    private final Runnable task;

    public RethrowingRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            LOG.log(Level.SEVERE, "Task failed: " + ThrowableUtils.stackTraceToString(e));
            throw e;
        }
    }
}
