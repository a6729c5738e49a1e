/*
 * A two-operand step whose string result is the first operand's text appended to itself as many
 * times as the second operand's integer says.
 */
package com.app.operation;

/**
 * A text repeated count times; a negative count fails with -18.
 */
final class RepeatStep extends Operation {
    RepeatStep(Context2 context) {
        super(context);
    }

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
            // Only intValue of the second operand is read; its text form is ignored.
            int count = p2[0].intValue;
            if (count < 0) {
                // A failing operand or a negative count leaves result[0] unset.
                res = -18L;
            } else {
                StringBuilder repeated = new StringBuilder();
                // For example "ab" with 3 gives "ababab"; a count of 0 gives an empty string.
                for (int i = 0; i < count; i++) {
                    repeated.append(p1[0].stringValue);
                }
                result[0] = stringResult(repeated.toString());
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
