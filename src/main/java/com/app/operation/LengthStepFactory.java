/*
 * Puts a new LengthStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class LengthStepFactory extends OperationFactory {
    LengthStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new LengthStep(token);
        return 0L;
    }
}
