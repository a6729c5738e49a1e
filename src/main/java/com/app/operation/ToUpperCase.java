/*
 * Upper-cases its single string operand. canApply accepts only one string-valued operand. execute
 * runs that operand and, if its status passes LongChecks.isNonNegative, stores the upper-cased
 * text in a fresh result at slot 0.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class ToUpperCase extends Operation {
    
    public ToUpperCase(Context2 context) {
        super(context);
    }
    
    
    @Override
    public boolean canApply() {
        boolean result = operands.count == 1L;
        if (result) {
            OperandList.OperandCursor params = operands.cursor();
            if (params.hasNext()) {
                Operation operation1 = (Operation)params.next();
                result = operation1.isStringValued();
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
        
        OperandList.OperandCursor params = operands.cursor();
        if (params.hasNext()) {
            Operation operation1 = (Operation)params.next();
            stored =
                ResultTrace.trace(operation1.execute(result1),
                         "operation.run(ResultParam1)");
        }
        
        // The allocation here and the write below share one condition on an unchanged stored, so
        // either both happen or result[0] is left as it was and the operand's status is returned.
        if ((LongChecks.isNonNegative(stored))) {
            result[0] = new OperationResult();
        }
        
        if ((LongChecks.isNonNegative(stored))) {
            // Without a locale argument, toUpperCase uses the JVM default locale, so results can
            // vary between environments.
            result[0].stringValue = result1[0].stringValue.toUpperCase();
            stored = ResultTrace.trace(0, "result[0].WriteResult(stringResult)");
        }
        
        return stored;
    }
    
    
    @Override
    public long getArity() {
        return 1;
    }
    
    
    @Override
    public int getResultCount() {
        return 1;
    }
    
}
