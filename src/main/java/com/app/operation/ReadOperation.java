/*
 * A leaf step with no operands: it copies the context's data into a string result and always
 * returns 0.
 */
package com.app.operation;

/**
 * Reads the decoded data of the program context.
 */
final class ReadOperation extends Operation {
    ReadOperation(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operands.count == 0;
    }

    @Override
    public long execute(OperationResult[] result) {
        result[0] = stringResult(context.data);
        return 0L;
    }

    @Override
    public long getArity() {
        return 0L;
    }

    @Override
    public int getResultCount() {
        return RESULT_STRING;
    }
}
