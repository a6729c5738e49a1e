package com.app.operation;

final class TrimStepFactory extends OperationFactory {
    TrimStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new TrimStep(token);
        return 0L;
    }
}
