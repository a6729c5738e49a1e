package com.app.operation;

final class CaseStepFactory extends OperationFactory {
    CaseStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new CaseStep(token);
        return 0L;
    }
}
