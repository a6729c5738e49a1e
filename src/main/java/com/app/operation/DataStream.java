package com.app.operation;

/**
 * A receive buffer: data is written at buffer[dataSize] and committed with
 * moveWriteDataPointer, then read from the front with extract or dropped with discard, which move
 * the rest to the front and clear the freed chars.
 */
final class DataStream {
    char[] buffer;
    int dataSize;

    final long initialize(int capacity) {
        if (capacity <= 0) {
            return -18L;
        }
        buffer = new char[capacity];
        dataSize = 0;
        return 0L;
    }

    final long moveWriteDataPointer(int count) {
        if (buffer == null) {
            return -19L;
        }
        if (count < 0 || dataSize + count > buffer.length) {
            return -18L;
        }
        dataSize += count;
        return 0L;
    }

    /** Takes out.length chars from the front; -18 when fewer are there. */
    final long extract(char[] out) {
        if (buffer == null) {
            return -19L;
        }
        if (out == null || out.length > dataSize) {
            return -18L;
        }
        System.arraycopy(buffer, 0, out, 0, out.length);
        return discard(out.length);
    }

    final long discard(int count) {
        if (buffer == null) {
            return -19L;
        }
        if (count < 0 || count > dataSize) {
            return -18L;
        }
        System.arraycopy(buffer, count, buffer, 0, dataSize - count);
        java.util.Arrays.fill(buffer, dataSize - count, dataSize, '\0');
        dataSize -= count;
        return 0L;
    }
}
