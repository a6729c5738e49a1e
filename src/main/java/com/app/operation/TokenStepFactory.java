/*
 * Puts a new SubstringRange built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class TokenStepFactory extends OperationFactory {
    TokenStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new SubstringRange(token);
        return 0L;
    }
}
