package com.app.operation;

/**
 * Position of the first occurrence of the second text in the first, or -1 when it does not occur.
 */
final class IndexStep extends Operation {
    IndexStep(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING, RESULT_STRING);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        OperationResult[] p2 = new OperationResult[1];
        long res = executeOperands(new OperationResult[][] {p1, p2});
        if (res >= 0) {
            result[0] = intResult(p1[0].stringValue.indexOf(p2[0].stringValue));
        }
        return res;
    }

    @Override
    public long getArity() {
        return 2L;
    }

    @Override
    public int getResultCount() {
        return RESULT_INTEGER;
    }
}
