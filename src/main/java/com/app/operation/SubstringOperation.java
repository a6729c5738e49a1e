/*
 * Extracts the text between a prefix and a suffix. Three operands are run to produce the source
 * string, the prefix and the suffix. The result is the part after the first prefix occurrence and
 * before the last suffix occurrence. canApply requires exactly three applicable operands. execute
 * returns a negative operand status unchanged, -43 when any string is empty, and otherwise a
 * one-element string result.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class SubstringOperation extends Operation {

    public SubstringOperation(Context2 programContext) {
        super(programContext);
    }

    @Override
    public final boolean canApply() {
        if (operands.count == 3) {
            OperandList.OperandCursor cursor = operands.cursor();
            return cursor.hasNext() && ((Operation) cursor.next()).canApply()
                    && cursor.hasNext() && ((Operation) cursor.next()).canApply()
                    && cursor.hasNext() && ((Operation) cursor.next()).canApply();
        }
        return false;
    }

    @Override
    public final long execute(OperationResult[] result) {
        long res = 0L;
        OperationResult[] stringParameterResult = new OperationResult[1];
        OperationResult[] prefixParameterResult = new OperationResult[1];
        OperationResult[] suffixParameterResult = new OperationResult[1];
        Operation operation;
        OperandList.OperandCursor cursor = operands.cursor();
        long callResult = 0L;
        // Each run replaces callResult, so the check below sees the status of the last operand
        // run.
        if(cursor.hasNext()) {
            operation = (Operation) cursor.next();
            callResult = ResultTrace.check(operation.execute(stringParameterResult), "operation.run(ResultParam1)");
        }
        if(cursor.hasNext()) {
            operation = (Operation) cursor.next();
            callResult = ResultTrace.check(operation.execute(prefixParameterResult), "operation.run(ResultParam2)");
        }
        if(cursor.hasNext()) {
            operation = (Operation) cursor.next();
            callResult = ResultTrace.check(operation.execute(suffixParameterResult), "operation.run(ResultParam3)");
        }

        if (LongChecks.isNonNegative(res = callResult)) {
            int startIndex = 0;
            int endIndex = stringParameterResult[0].stringValue.length();

            if(stringParameterResult[0].stringValue.length() > 0 && prefixParameterResult[0].stringValue.length() > 0 && suffixParameterResult[0].stringValue.length() > 0) {
                 // For "a[b]c[d]e" with prefix "[" and suffix "]", start is 1 + 1 = 2 and end is
                 // 7, giving "b]c[d".
                 startIndex = findIndex(stringParameterResult[0].stringValue, prefixParameterResult[0].stringValue, true);
                 // A missing prefix (findIndex gives -2) starts the cut at 0, and a missing suffix
                 // leaves endIndex at the full length.
                 if (startIndex < 0) startIndex = 0;
                 int suffixIndex = findIndex(stringParameterResult[0].stringValue,  suffixParameterResult[0].stringValue, false);
                 if (suffixIndex >= 0) endIndex = suffixIndex;
                 // When the prefix ends after the last suffix starts, the cut becomes empty: for
                 // "ab" with prefix "b" and suffix "a", start 2 and end 0 become 0 and 0.
                 if (startIndex  > endIndex) startIndex = endIndex;

                 String stringResult = new String(stringParameterResult[0].stringValue);

                 result[0] = new OperationResult();
                 result[0].stringValue = "" + stringResult.substring(startIndex, endIndex);
                 res = ResultTrace.check(0L, "result[0].WriteResult(stringResult.toString())");
            } else
                res = -43;
        }
        return res;
    }

    /**
     * Returns the index just past the first match when after is true, otherwise the start of the
     * last match; a miss becomes -2.
     */
    private static int findIndex(String strOrigin, String strToSearch, boolean after) {
        int index = -1;

        if (after){
            index = strOrigin.indexOf(strToSearch);
            if (index >= 0) index = index + strToSearch.length();
        } else {
            index = lastIndexOf(strOrigin, strToSearch);
        }

        if (index < 0) index = -2;

        return index;
    }

    /**
     * Finds the last match by repeatedly searching the tail after the previous hit, so overlapping
     * matches count: "abab" searched for "ab" hits 0, then 2, then stops. The search string must
     * be non-empty, which the length check in execute ensures.
     */
    private static int lastIndexOf(String strOrigin, String strToSearch) {
        int i = 0;
        int index = -1;
        while (i >= 0) {
            int start = index + 1;
            i = strOrigin.substring(start).indexOf(strToSearch);
            if (i >= 0) {
                index = i + start;
            }
        }
        return index;
    }

    @Override
    public final long getArity() { return 3; }

    @Override
    public final int getResultCount() { return 1; }

}
