/*
 * Puts a new ConcatStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class ConcatStepFactory extends OperationFactory {
    ConcatStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new ConcatStep(token);
        return 0L;
    }
}
