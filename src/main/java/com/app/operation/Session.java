package com.app.operation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Synchronisation and storage parts the scanner API sessions share: events, locks, the data
 * folder where configuration files live, and the registry giving each device its file name.
 * Results are 0 on success, 1 for a wait that timed out, negative on failure
 * (-10 event not created, -19 not initialized, -18 bad parameter, -20 bad timeout).
 */
final class Session {
    /** Longest wait accepted, in milliseconds. */
    static final long MAX_TIMEOUT = 30000L;

    static final DataFolder dataFolder = new DataFolder();
    static final Links deviceRegistry = new Links();

    private Session() {
    }

    static boolean isValidTimeout(long timeout) {
        return timeout >= 0 && timeout <= MAX_TIMEOUT;
    }

    /**
     * An auto-reset event: set signals it, a wait consumes the signal, repeated sets do not count.
     */
    static final class Event {
        private final Object monitor = new Object();
        private boolean created;
        private boolean signaled;

        Event() {
        }

        final long create() {
            synchronized (monitor) {
                created = true;
                signaled = false;
            }
            return 0L;
        }

        /** A named event; within one process it behaves as create(). */
        final long createNamed() {
            return create();
        }

        final long set() {
            synchronized (monitor) {
                if (!created) {
                    return -10L;
                }
                signaled = true;
                monitor.notifyAll();
            }
            return 0L;
        }

        final long reset() {
            synchronized (monitor) {
                if (!created) {
                    return -10L;
                }
                signaled = false;
            }
            return 0L;
        }

        final boolean isSignaled() {
            synchronized (monitor) {
                return signaled;
            }
        }

        /** Waits up to timeout ms for the signal: 0 when it came, 1 on timeout. */
        final long waitFor(long timeout) {
            synchronized (monitor) {
                if (!created) {
                    return -10L;
                }
                if (!isValidTimeout(timeout)) {
                    return -20L;
                }
                long deadline = System.currentTimeMillis() + timeout;
                while (!signaled) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        return 1L;
                    }
                    try {
                        monitor.wait(remaining);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return 1L;
                    }
                }
                signaled = false;
                return 0L;
            }
        }
    }

    /**
     * Two events signalled in turn to tell other listeners that the configuration changed: the
     * state names the event to signal on the next change.
     */
    static final class FlipFlopEvent {
        final Event flipEvent = new Event();
        final Event flopEvent = new Event();
        boolean created;

        static final class State {
            Event event;
        }

        /** Finds which event is next: the one not signalled now. */
        final long waitState(State state) {
            if (!created) {
                return -19L;
            }
            if (state == null) {
                return -18L;
            }
            state.event = flipEvent.isSignaled() ? flopEvent : flipEvent;
            return 0L;
        }

        final long retrieveEventFromState(State state, Event[] event) {
            if (state == null || state.event == null || event == null) {
                return -18L;
            }
            event[0] = state.event;
            return 0L;
        }
    }

    /**
     * A plain (not re-entrant) mutual exclusion: one holder at a time, released by anyone.
     */
    static final class Mutex {
        private final Semaphore permit = new Semaphore(1);

        /** Takes the mutex within timeout ms: 0 taken, 1 timed out. */
        final long lock(long timeout) {
            if (!isValidTimeout(timeout)) {
                return -20L;
            }
            try {
                return permit.tryAcquire(timeout, TimeUnit.MILLISECONDS) ? 0L : 1L;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 1L;
            }
        }

        final long unlock() {
            if (permit.availablePermits() > 0) {
                return -18L;
            }
            permit.release();
            return 0L;
        }

        static boolean selfTest() {
            Mutex mutex = new Mutex();
            boolean ok = ResultTrace.expect(mutex.lock(10L), "Mutex.Lock(10)", 0L)
                    && ResultTrace.expect(mutex.lock(10L), "Mutex.Lock(10)", 1L)
                    && ResultTrace.expect(mutex.unlock(), "Mutex.Unlock()", 0L)
                    && ResultTrace.expect(mutex.unlock(), "Mutex.Unlock()", -18L)
                    && ResultTrace.expect(mutex.lock(-1L), "Mutex.Lock(-1)", -20L);
            if (ok) {
                ResultTrace.log(1, "SktMutex Test pass");
            }
            return ok;
        }
    }

    /**
     * The lock of a device object or of a shared list: re-entrant for its holder, usable once
     * initialized.
     */
    static final class LockImpl {
        private ReentrantLock lock;

        LockImpl() {
        }

        final long initialize() {
            if (lock == null) {
                lock = new ReentrantLock();
            }
            return 0L;
        }

        final long reset() {
            lock = null;
            return 0L;
        }

        final long lock() {
            ReentrantLock current = lock;
            if (current == null) {
                return -19L;
            }
            current.lock();
            return 0L;
        }

        final long unlock() {
            ReentrantLock current = lock;
            if (current == null) {
                return -19L;
            }
            if (!current.isHeldByCurrentThread()) {
                return -18L;
            }
            current.unlock();
            return 0L;
        }

        static boolean selfTest() {
            LockImpl lock = new LockImpl();
            boolean ok = ResultTrace.expect(lock.lock(), "Lock.Lock()", -19L)
                    && ResultTrace.expect(lock.initialize(), "Lock.Initialize()", 0L)
                    && ResultTrace.expect(lock.lock(), "Lock.Lock()", 0L)
                    && ResultTrace.expect(lock.lock(), "Lock.Lock()", 0L)
                    && ResultTrace.expect(lock.unlock(), "Lock.Unlock()", 0L)
                    && ResultTrace.expect(lock.unlock(), "Lock.Unlock()", 0L)
                    && ResultTrace.expect(lock.unlock(), "Lock.Unlock()", -18L)
                    && ResultTrace.expect(lock.reset(), "Lock.Reset()", 0L);
            if (ok) {
                ResultTrace.log(1, "SktLock Test pass");
            }
            return ok;
        }
    }

    /**
     * Links names (device names) to the file names their configuration is kept under. A file name
     * keeps letters, digits, '-' and '_' of the name and replaces anything else with '_'.
     */
    static final class Links {
        private final Map<String, String> links = new HashMap<>();

        /** Gives in path[0] the file name linked to name, linking a new one on first use. */
        final synchronized long resolvePath(String[] path, String name) {
            if (path == null || name == null || name.length() == 0) {
                return -18L;
            }
            String target = links.get(name);
            if (target == null) {
                target = name.replaceAll("[^A-Za-z0-9_-]", "_") + ".xml";
                links.put(name, target);
            }
            path[0] = target;
            return 0L;
        }

        static boolean selfTest() {
            Links links = new Links();
            String[] path = new String[1];
            boolean ok = ResultTrace.expect(links.resolvePath(path, "Socket CHS [A1B2]"), "ResolvePath", 0L)
                    && "Socket_CHS__A1B2_.xml".equals(path[0])
                    && ResultTrace.expect(links.resolvePath(path, ""), "ResolvePath(\"\")", -18L);
            if (ok) {
                ResultTrace.log(1, "SktLinks Test pass");
            }
            return ok;
        }
    }

    /**
     * The folder holding the configuration files: the "scanapi" folder under java.io.tmpdir (the
     * app's cache folder on Android) unless set otherwise.
     */
    static final class DataFolder {
        private volatile String path =
                new File(System.getProperty("java.io.tmpdir", "."), "scanapi").getPath() + File.separator;

        /** Gives the folder path, ending with a separator, creating the folder when needed. */
        final long getPath(String[] out) {
            if (out == null) {
                return -18L;
            }
            File folder = new File(path);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return -43L;
            }
            out[0] = path;
            return 0L;
        }

        final void setPath(String folder) {
            path = folder.endsWith(File.separator) ? folder : folder + File.separator;
        }
    }
}
