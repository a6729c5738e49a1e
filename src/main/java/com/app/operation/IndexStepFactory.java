/*
 * Puts a new IndexStep built from the context into result[0], then returns 0.
 */
package com.app.operation;

final class IndexStepFactory extends OperationFactory {
    IndexStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new IndexStep(token);
        return 0L;
    }
}
