/*
 * Puts a new ReplaceStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class ReplaceStepFactory extends OperationFactory {
    ReplaceStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new ReplaceStep(token);
        return 0L;
    }
}
