/*
 * A one-operand step that gives the length of its string operand as an integer result, whose text
 * form is that count as well.
 */
package com.app.operation;

/**
 * Number of characters of a text.
 */
final class LengthStep extends Operation {
    LengthStep(Context2 context) {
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
            // String.length counts UTF-16 units, so a character outside the Basic Multilingual
            // Plane counts as 2.
            result[0] = intResult(p1[0].stringValue.length());
        }
        return res;
    }

    @Override
    public long getArity() {
        return 1L;
    }

    @Override
    public int getResultCount() {
        return RESULT_INTEGER;
    }
}
