/*
 * Maps operation names to factories in a Hashtable; register returns 0L once stored, or -19L when
 * the table is null.
 */
package com.app.operation;

import java.util.Hashtable;

public final class OperationRegistry {

    Hashtable table;

    final long register(String operationName, OperationFactory operationFactory) {
        long res = -19L;
        if (table != null) {
            table.put(operationName, operationFactory);
            res = 0L;
        }
        return res;
    }

}
