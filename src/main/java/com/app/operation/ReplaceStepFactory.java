package com.app.operation;

final class ReplaceStepFactory extends OperationFactory {
    ReplaceStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new ReplaceStep(token);
        return 0L;
    }
}
