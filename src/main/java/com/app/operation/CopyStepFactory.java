/*
 * Puts a new SubstringOperation built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class CopyStepFactory extends OperationFactory {
    CopyStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new SubstringOperation(token);
        return 0L;
    }
}
