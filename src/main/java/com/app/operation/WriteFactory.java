/*
 * Supplies a new WriteOperation bound to the given context through result[0], always returning 0L.
 */
package com.app.operation;

final class WriteFactory extends OperationFactory {

    @Override
    public final long createOperation(Context2 programContext, Operation[] result) {
        long res = 0L;
        result[0] = new WriteOperation(programContext);
        return res;
    }

}
