/*
 * Puts a new ToUpperCase built from the context into result[0], then returns 0.
 */
package com.app.operation;

final class JoinStepFactory extends OperationFactory {
    JoinStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new ToUpperCase(token);
        return 0L;
    }
}
