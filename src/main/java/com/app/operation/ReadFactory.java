/*
 * Supplies a new ReadOperation bound to the given context through result[0], always returning 0L.
 */
package com.app.operation;

final class ReadFactory extends OperationFactory {

    @Override
    public final long createOperation(Context2 programContext, Operation[] result) {
        long res = 0L;
        result[0] = new ReadOperation(programContext);
        return res;
    }

}
