/*
 * Decodes hexadecimal text into characters. The single operand is run to produce a string, whose
 * digits are paired into character codes and returned as a one-element string result. execute
 * expects the one operand that canApply checks for. A negative status from that operand is passed
 * back unchanged, and an empty input string yields -43.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class HexDecodeOperation extends Operation {

    public HexDecodeOperation(Context2 programContext) {
        super(programContext);
    }

    @Override
    public final boolean canApply() {
        // Accepts only a single operand, and only when that operand can itself be applied.
        if (operands.count == 1) {
            OperandList.OperandCursor cursor = operands.cursor();
            while (cursor.hasNext())
                if (!((Operation) cursor.next()).canApply())
                    return false;
            return true;
        }
        return false;
    }

    @Override
    public final long execute(OperationResult[] result) {
        long res = 0L;
        OperationResult[] stringParameterResult = new OperationResult[1];
        OperandList.OperandCursor cursor = operands.cursor();
        Operation operation = cursor.hasNext() ? (Operation) cursor.next() : null;

        long callResult = 0L;
        if (LongChecks.isNonNegative(callResult)) {
              callResult = ResultTrace.check(operation.execute(stringParameterResult), "operation.run(ResultParam1)");
        }

        if (LongChecks.isNonNegative(res = callResult))
            if (stringParameterResult[0].stringValue.length() > 0) {
                char[] chars = stringParameterResult[0].stringValue.toCharArray();
                int length = stringParameterResult[0].stringValue.length();
                StringBuffer stringResult = new StringBuffer();
                char value = 0;
                int counter = 0;
                // Every two hex digits form one character; a non-hex character restarts the pair.
                for (int i = 0; i < length; i ++) {
                    // Shifting before adding builds each code from the high digit down: for "4a"
                    // value becomes 0x4, then 0x40 + 10 = 0x4a, which is appended as 'J' once
                    // counter reaches 2.
                    value = (char) (value << 4);
                    counter ++;
                    if (chars[i] >= 'a' && chars[i] <= 'f')
                        value += chars[i] - 'a' + 10;
                    else if (chars[i] >= 'A' && chars[i] <= 'F')
                        value += chars[i] - 'A' + 10;
                    else if (chars[i] >= '0' && chars[i] <= '9')
                        value += chars[i] - '0';
                    else { counter = 0; value = 0; }
                    if (counter == 2) {
                        stringResult.append(value);
                        value = 0;
                        counter = 0;
                    }
                }
                // A trailing unpaired nonzero digit is kept as its own character, so "414" gives
                // 'A' followed by the code 4; a trailing lone '0' is dropped because its value is
                // 0.
                if (value > 0) {
                    stringResult.append(value);
                }
                if(LongChecks.isNonNegative(res)) {
                    result[0] = new OperationResult();
                    result[0].stringValue = stringResult.toString();
                    res = ResultTrace.check(0L, "result[0].WriteResult(stringResult.toString())");
                }
            } else
                res = -43;
        return res;
    }

    @Override
    public final long getArity() { return 1; }

    @Override
    public final int getResultCount() { return 1; }

}
