/*
 * Read-only view of a node: its flags, offset, name, path, size, cursor and page.
 */
package com.app.core;

public interface Node2 {
    int flags();

    long offset();

    String name();

    String path();

    long size();

    com.app.core.Cursor2 cursor();

    com.app.core.Page page();
}
