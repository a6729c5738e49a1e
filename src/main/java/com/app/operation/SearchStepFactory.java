package com.app.operation;

final class SearchStepFactory extends OperationFactory {
    SearchStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new SearchStep(token);
        return 0L;
    }
}
