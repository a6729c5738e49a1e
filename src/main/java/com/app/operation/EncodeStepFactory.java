/*
 * Puts a new EncodeStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class EncodeStepFactory extends OperationFactory {
    EncodeStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new EncodeStep(token);
        return 0L;
    }
}
