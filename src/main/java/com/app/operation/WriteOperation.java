package com.app.operation;

/**
 * Replaces the decoded data of the program context with its operand's text, which is also the result.
 */
final class WriteOperation extends Operation {
    WriteOperation(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        long res = executeOperands(new OperationResult[][] {p1});
        if (res >= 0) {
            context.data = p1[0].stringValue;
            result[0] = stringResult(context.data);
        }
        return res;
    }

    @Override
    public long getArity() {
        return 1L;
    }

    @Override
    public int getResultCount() {
        return RESULT_STRING;
    }
}
