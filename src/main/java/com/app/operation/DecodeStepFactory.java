/*
 * Puts a new DecodeStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class DecodeStepFactory extends OperationFactory {
    DecodeStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new DecodeStep(token);
        return 0L;
    }
}
