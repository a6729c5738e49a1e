/*
 * Removes leading and trailing characters at or below U+0020 from its one string operand. The
 * result slot is set only when evaluating the operand gave a non-negative status, and that status
 * is returned either way.
 */
package com.app.operation;

/**
 * A text without its leading and trailing white space and control characters.
 */
final class TrimStep extends Operation {
    TrimStep(Context2 context) {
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
            // p1[0] is read only on success, since a failed operand may leave it unset.
            result[0] = stringResult(p1[0].stringValue.trim());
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
