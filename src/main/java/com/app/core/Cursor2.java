/*
 * Position queries that return a long: the current position, a seek by string, and a handle's
 * start and end.
 */
package com.app.core;

public interface Cursor2 {
    long position();

    long seek(String target);

    long start(com.app.core.Handle handle);

    long end(com.app.core.Handle handle);
}
