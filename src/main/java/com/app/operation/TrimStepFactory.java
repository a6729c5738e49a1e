/*
 * Puts a new TrimStep built from the context into result[0], then returns 0.
 */
package com.app.operation;

final class TrimStepFactory extends OperationFactory {
    TrimStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new TrimStep(token);
        return 0L;
    }
}
