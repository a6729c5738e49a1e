/*
 * Puts a new SubstringFromIndex built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class PadStepFactory extends OperationFactory {
    PadStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new SubstringFromIndex(token);
        return 0L;
    }
}
