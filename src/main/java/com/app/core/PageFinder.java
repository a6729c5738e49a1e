/*
 * Adds lookups over one handle or a whole handle array to the cursor's position queries.
 */
package com.app.core;

public interface PageFinder extends com.app.core.Cursor2 {
    long findIn(com.app.core.Handle handle);

    long findInAll(com.app.core.Handle[] handles);
}
