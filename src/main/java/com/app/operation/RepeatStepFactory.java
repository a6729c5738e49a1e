package com.app.operation;

final class RepeatStepFactory extends OperationFactory {
    RepeatStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new RepeatStep(token);
        return 0L;
    }
}
