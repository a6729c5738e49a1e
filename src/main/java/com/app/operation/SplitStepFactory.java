/*
 * Puts a new ToLowerCase built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class SplitStepFactory extends OperationFactory {
    SplitStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new ToLowerCase(token);
        return 0L;
    }
}
