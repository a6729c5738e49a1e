/*
 * Entry pairs a string key with an int start and length.
 */
package com.app.operation;

final class Entries {
    public static final class Entry {
        public Entry() {}

        String key;

        int start;

        int length;
    }
}
