/*
 * Puts a new SearchStep built from the context into result[0], then always returns 0.
 */
package com.app.operation;

final class SearchStepFactory extends OperationFactory {
    SearchStepFactory() {
    }

    @Override
    public final long createOperation(Context2 token, Operation[] result) {
        result[0] = new SearchStep(token);
        return 0L;
    }
}
