package com.app.operation;

/**
 * One background thread running a Task. Results: 0 done, 1 still running after the wait,
 * -11 no thread, -13 a thread was already created, -14 the thread is still running,
 * -20 invalid timeout.
 */
final class WorkerThread {
    private Thread thread;

    /**
     * Work done on the thread: runOnce is called again and again until stop is set or it returns
     * false. The base task only idles until stopped.
     */
    static class Task implements Runnable {
        volatile boolean stop;

        Task() {
        }

        @Override
        public final void run() {
            while (!stop && runOnce()) {
                // repeat
            }
        }

        /** One round of work; false ends the thread. */
        protected boolean runOnce() {
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                return false;
            }
            return true;
        }
    }

    final synchronized long createThread(Task task) {
        if (task == null) {
            return -18L;
        }
        if (thread != null) {
            return -13L;
        }
        thread = new Thread(task, "ScanAPI worker");
        thread.setDaemon(true);
        thread.start();
        return 0L;
    }

    final long waitForTermination(long timeout) {
        Thread current;
        synchronized (this) {
            current = thread;
        }
        if (current == null) {
            return -11L;
        }
        if (!Session.isValidTimeout(timeout)) {
            return -20L;
        }
        try {
            current.join(Math.max(timeout, 1L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return current.isAlive() ? 1L : 0L;
    }

    /** Forgets a finished thread so another can be created; a running thread is kept (-14). */
    final synchronized long deleteThread() {
        if (thread != null) {
            if (thread.isAlive()) {
                return -14L;
            }
            thread = null;
        }
        return 0L;
    }
}
