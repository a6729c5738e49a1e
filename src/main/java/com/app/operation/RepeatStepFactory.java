/*
 * Puts a new RepeatStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class RepeatStepFactory extends OperationFactory {
    RepeatStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new RepeatStep(token);
        return 0L;
    }
}
