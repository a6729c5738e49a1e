package com.app.operation;

/**
 * One node of a data-editing program. execute evaluates the operands and writes the value into
 * result[0]; results are 0 or positive on success, negative on failure.
 */
abstract class Operation {
    /** Result type flags of getResultCount(). */
    static final int RESULT_STRING = 1;
    static final int RESULT_INTEGER = 2;

    protected final Context2 context;
    protected final OperandList operands = new OperandList();

    protected Operation(Context2 context) {
        this.context = context;
    }

    /** True when the operands are all there and of the kinds this operation needs. */
    public abstract boolean canApply();

    public abstract long execute(OperationResult[] result);

    /** Number of operands the operation takes; literals take none. */
    public long getArity() {
        return 0L;
    }

    /** Which values the result carries: RESULT_STRING, RESULT_INTEGER or both. */
    public abstract int getResultCount();

    public final boolean isStringValued() {
        return (getResultCount() & RESULT_STRING) != 0;
    }

    public final boolean isIntegerValued() {
        return (getResultCount() & RESULT_INTEGER) != 0;
    }

    /** Adds the next operand; -18 for null. */
    public final long addOperand(Operation operand) {
        return operand == null ? -18L : operands.add(operand);
    }

    /**
     * Evaluates the operands in order into results; stops at the first failure and returns it.
     */
    protected final long executeOperands(OperationResult[][] results) {
        long res = 0L;
        OperandList.OperandCursor cursor = operands.cursor();
        for (int i = 0; i < results.length && cursor.hasNext() && res >= 0; i++) {
            res = ResultTrace.check(((Operation) cursor.next()).execute(results[i]), "operation.run(ResultParam" + (i + 1) + ")");
        }
        return res;
    }

    /**
     * canApply for operations whose operands must each give a string (STRING) or an int.
     */
    protected final boolean operandsMatch(int... kinds) {
        if (operands.count != kinds.length) {
            return false;
        }
        OperandList.OperandCursor cursor = operands.cursor();
        for (int kind : kinds) {
            Operation operand = (Operation) cursor.next();
            if (kind == RESULT_STRING ? !operand.isStringValued() : !operand.isIntegerValued()) {
                return false;
            }
        }
        return true;
    }

    protected static OperationResult stringResult(String value) {
        OperationResult r = new OperationResult();
        r.stringValue = value;
        return r;
    }

    protected static OperationResult intResult(int value) {
        OperationResult r = new OperationResult();
        r.intValue = value;
        r.stringValue = String.valueOf(value);
        return r;
    }
}
