/*
 * A page exposes its index and the source of its text content.
 */
package com.app.core;

public interface Page {
    int index();

    com.app.core.TextSource content();
}
