/*
 * Pairs a node with a cell, each reached through its own accessor.
 */
package com.app.core;

public interface Handle {
    com.app.core.Node2 node();

    com.app.core.Cell cell();
}
