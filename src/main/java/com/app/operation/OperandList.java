package com.app.operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The operands of an Operation, in the order they were added.
 */
final class OperandList {
    private final List<Object> items = new ArrayList<>();
    /** Number of operands. */
    int count;

    /** Appends an operand; always succeeds with 0. */
    final long add(Object operand) {
        items.add(operand);
        count = items.size();
        return 0L;
    }

    final OperandCursor cursor() {
        return new OperandCursor();
    }

    /** Walks the operands from the first to the last. */
    final class OperandCursor {
        private int index;

        public final boolean hasNext() {
            return index < items.size();
        }

        public final Object next() {
            return items.get(index++);
        }
    }
}
