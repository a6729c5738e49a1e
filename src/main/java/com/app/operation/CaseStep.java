/*
 * Runs both operands through executeOperands and reads their results from p1[0] and p2[0] only
 * when that call returns a non-negative code; otherwise the code is passed back and result[0]
 * stays unset.
 */
package com.app.operation;

/**
 * Changes the case of a text: mode 0 gives lower case, mode 1 upper case; other modes fail with -18.
 */
final class CaseStep extends Operation {
    CaseStep(Context2 context) {
        super(context);
    }

    /**
     * Applies only when the first operand yields a string and the second an integer, the order
     * execute reads them in.
     */
    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING, RESULT_INTEGER);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        OperationResult[] p2 = new OperationResult[1];
        long res = executeOperands(new OperationResult[][] {p1, p2});
        if (res >= 0) {
            int mode = p2[0].intValue;
            // For example, "Abc" with mode 1 gives "ABC", while mode 2 sets -18 and leaves
            // result[0] unset.
            if (mode == 0) {
                // toLowerCase and toUpperCase without arguments follow the default locale.
                result[0] = stringResult(p1[0].stringValue.toLowerCase());
            } else if (mode == 1) {
                result[0] = stringResult(p1[0].stringValue.toUpperCase());
            } else {
                res = -18L;
            }
        }
        return res;
    }

    @Override
    public long getArity() {
        return 2L;
    }

    @Override
    public int getResultCount() {
        return RESULT_STRING;
    }
}
