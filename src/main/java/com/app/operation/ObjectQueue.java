package com.app.operation;

/**
 * A first-in first-out queue of objects (the messages of the scanner API) that a reader can wait
 * on. Usable between initialize and deinitialize; otherwise calls give -19.
 */
final class ObjectQueue {
    private LinkedDeque items;

    final synchronized long initialize() {
        if (items == null) {
            items = new LinkedDeque();
        }
        return 0L;
    }

    final synchronized long deinitialize() {
        items = null;
        notifyAll();
        return 0L;
    }

    final synchronized long addTail(Object item) {
        if (items == null) {
            return -19L;
        }
        long result = items.addLast(item);
        notifyAll();
        return result;
    }

    /** Takes the oldest item into item[0]; -6 when the queue is empty. */
    final synchronized long removeHead(Object[] item) {
        if (items == null) {
            return -19L;
        }
        return items.removeFirst(item);
    }

    final synchronized boolean isEmpty() {
        return items == null || items.size == 0;
    }

    /** 0 when an item is there, 1 when none came within timeout ms. */
    final synchronized long waitForNotEmpty(long timeout) {
        if (items == null) {
            return -19L;
        }
        if (!Session.isValidTimeout(timeout)) {
            return -20L;
        }
        long deadline = System.currentTimeMillis() + timeout;
        while (items != null && items.size == 0) {
            long remaining = deadline - System.currentTimeMillis();
            if (remaining <= 0) {
                return 1L;
            }
            try {
                wait(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return 1L;
            }
        }
        return items == null ? -19L : 0L;
    }
}
