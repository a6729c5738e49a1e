package com.app.operation;

final class TokenStepFactory extends OperationFactory {
    TokenStepFactory() {
    }

    @Override
    public final long createOperation(Token token, Operation[] result) {
        result[0] = new SubstringRange(token);
        return 0L;
    }
}
