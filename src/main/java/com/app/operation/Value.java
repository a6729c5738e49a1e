package com.app.operation;

import com.app.core.Cell;
import com.app.core.Handle;
import com.app.core.Node2;

/**
 * A scan object: what the application sends (a property to set or get) and what it receives
 * from the queue (a message with its property or event). As a Handle, node() is the message and
 * cell() the property.
 */
public final class Value implements Handle {
    final Block.Header header = new Block.Header();
    final Block.Message message = new Block.Message();
    final Block.Property property = new Block.Property();

    public Value() {
    }

    @Override
    public Node2 node() {
        return message;
    }

    @Override
    public Cell cell() {
        return property;
    }
}
