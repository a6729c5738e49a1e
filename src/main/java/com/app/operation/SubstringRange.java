/*
 * Extracts the slice of a string operand between a start index and an end index given by two
 * integer operands; -1 or -2 in either position stands for the string's start or end. canApply
 * requires exactly three operands, typed string, integer, integer in that order. execute runs them
 * in that order, then clamps both indices before calling substring.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class SubstringRange extends Operation {
    
    public SubstringRange(Context2 context) {
        super(context);
    }
    
    
    @Override
    public boolean canApply() {
        // The operand count is compared first; the cursor walk then checks each operand's type in
        // order and fails on the first mismatch.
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
            // Each operand run overwrites stored, so only the last one's status decides whether a
            // slice is produced.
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
            int i = result2[0].intValue;
        
            int j = result3[0].intValue;
        
            // -2 and -1 select the default bound
            if (result2[0].intValue == -2 ||
                result2[0].intValue == -1) {
                i = 0;
            }
            
            // The end defaults to the full length, so abcdef with 2 and -2 gives cdef.
            if (result3[0].intValue == -2 ||
                result3[0].intValue == -1) {
                j = result1[0].stringValue.length();
            }
            
            // Clamping keeps both indices within the string's length; for abcdef with 9 and 12
            // both become 6 and the result is empty.
            if (i > result1[0].stringValue.length()) {
                i = result1[0].stringValue.length();
            }
            
            if (j > result1[0].stringValue.length()) {
                j = result1[0].stringValue.length();
            }
            
            // Setting i to j turns a reversed range into an empty string: abcdef with 4 and 2
            // gives j 2, then i 2, and the result is empty.
            if (i > j) {
                i = j;
            }
            
            String stringResult =
                new String(result1[0].stringValue);
            
            result[0] = new OperationResult();
            result[0].stringValue = stringResult.substring(i, j);

            stored = ResultTrace.trace(0, "result[0].WriteResult(stringResult.toString())");
        }
        
        // When the status check fails, result[0] is left untouched and the failing status is
        // returned.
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
