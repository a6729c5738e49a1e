/*
 * Computes a suffix of a string operand, where the start is the sum of two integer operands
 * clamped to the string's length and the end is the string's end. canApply checks that there are
 * exactly three operands, typed string, integer, integer in that order. execute runs them in the
 * same order, each into its own one-slot result array, and then slices the string. Status codes
 * from each step pass through ResultTrace.trace and are returned.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class SubstringFromIndex extends Operation {
    
    public SubstringFromIndex(Context2 context) {
        super(context);
    }
    
    
    @Override
    public boolean canApply() {
        // Types are checked only after the count matches, and a missing operand or a wrong type
        // along the cursor turns the result false.
        boolean result = operands.count == 3L;
        if (result) {
            OperandList.OperandCursor params = operands.cursor();
            if (params.hasNext()) {
                Operation operation1 = (Operation)params.next();
                result = operation1.isStringValued();

                if (result && params.hasNext()) {
                    operation1 = (Operation)params.next();
                    result = operation1.isIntegerValued();

                    if (result && params.hasNext()) {
                        operation1 = (Operation)params.next();
                        result = operation1.isIntegerValued();
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
    
        return result;
    }
    
    
    @Override
    public long execute(OperationResult[] result) {
        long stored = 0;
        
        OperationResult result1[] = new OperationResult[1];
        OperationResult result2[] = new OperationResult[1];
        OperationResult result3[] = new OperationResult[1];
        
        OperandList.OperandCursor params = operands.cursor();
        if (params.hasNext()) {
            Operation operation1 = (Operation)params.next();
            // Each later operand run replaces stored, so the check below sees only the status of
            // the last operand executed.
            stored =
                ResultTrace.trace(operation1.execute(result1),
                         "operation.run(ResultParam1)");
        }

        if (params.hasNext()) {
            Operation operation1 = (Operation)params.next();
            stored =
                ResultTrace.trace(operation1.execute(result2),
                         "operation.run(ResultParam2)");

            if (params.hasNext()) {
                operation1 = (Operation)params.next();
                stored =
                    ResultTrace.trace(operation1.execute(result3),
                             "operation.run(ResultParam3)");
            }
        }

        if ((LongChecks.isNonNegative(stored))) {
            // -2 and -1 leave the string unchanged
            if (result2[0].intValue == -2 ||
                result2[0].intValue == -1) {
                result[0] = new OperationResult();
                result[0].stringValue = result1[0].stringValue;
                stored = ResultTrace.trace(0, "result[0].WriteResult(ResultParam1[0].getResultString())");
            } else {
                int i = 0;
                // Other negative start values fall through with no result written, and stored is
                // returned as it was.
                if (result2[0].intValue >= 0) {
                    // For abcdef with operands 2 and 1, i is 3 and the result is def; a sum past 6
                    // is clamped to 6, which gives the empty string.
                    i = result2[0].intValue + result3[0].intValue;
   
                    int j = result1[0].stringValue.length();
                    if (i > result1[0].stringValue.length()) {
                        i = result1[0].stringValue.length();
                    }
   
                    String stringResult =
                        new String(result1[0].stringValue);
   
                    result[0] = new OperationResult();
                    // The end j is the string length, so the slice always runs to the end of the
                    // string.
                    result[0].stringValue = stringResult.substring(i, j);
   
                    stored = ResultTrace.trace(0, "result[0].WriteResult(stringResult.toString())");
                }
            }
        }

        return stored;
    }
    
    
    @Override
    public long getArity() {
        return 3;
    }
    
    
    @Override
    public int getResultCount() {
        return 1;
    }
    
}
