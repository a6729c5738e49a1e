package com.app.operation;

/**
 * Replaces every occurrence of the second text in the first by the third; an empty search text leaves the text as it is.
 */
final class ReplaceStep extends Operation {
    ReplaceStep(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING, RESULT_STRING, RESULT_STRING);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        OperationResult[] p2 = new OperationResult[1];
        OperationResult[] p3 = new OperationResult[1];
        long res = executeOperands(new OperationResult[][] {p1, p2, p3});
        if (res >= 0) {
            String text = p1[0].stringValue;
            String search = p2[0].stringValue;
            result[0] = stringResult(search.isEmpty() ? text : text.replace(search, p3[0].stringValue));
        }
        return res;
    }

    @Override
    public long getArity() {
        return 3L;
    }

    @Override
    public int getResultCount() {
        return RESULT_STRING;
    }
}
