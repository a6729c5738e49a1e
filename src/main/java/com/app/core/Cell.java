/*
 * Interface with getters for a cell's index and payload, and setters for its symbol, size and
 * count.
 */
package com.app.core;

public interface Cell {
    int getIndex();

    void setPayload(Object payload);

    void setSymbol(char symbol);

    void setIndex(int index);

    void setSize(long size);

    Object getPayload();

    void setCount(int count);
}
