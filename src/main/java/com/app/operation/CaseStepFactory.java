/*
 * Puts a new CaseStep built from the context into result[0], then returns 0.
 */
package com.app.operation;

final class CaseStepFactory extends OperationFactory {
    CaseStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new CaseStep(token);
        return 0L;
    }
}
