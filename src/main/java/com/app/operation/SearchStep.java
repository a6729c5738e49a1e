/*
 * Finds where a pattern last occurs in a text before an end index. canApply accepts exactly four
 * operands in this order: a string text, an integer end index, a string pattern and an integer
 * offset. execute evaluates the operands in that order and stops at the first negative code. It
 * then fills the result: an end index of -2 is copied through, -1 searches the whole text, and any
 * other valid end index adds the offset to a found position.
 */
package com.app.operation;

import com.app.core.LongChecks;

final class SearchStep extends Operation {
    public SearchStep(Context2 token) {
        super(token);
    }

    @Override
    public final boolean canApply() {
        // Inside the do/while(false) block, each failed check breaks out while result is still
        // false.
        boolean result = false;
        do {
            if (this.operands.count != 4L) {
                break;
            }

            OperandList.OperandCursor cursor = this.operands.cursor();
            if (!cursor.hasNext()) {
                break;
            }

            if (!((Operation)cursor.next()).isStringValued()) {
                break;
            }

            if (!cursor.hasNext()) {
                break;
            }

            if (!((Operation)cursor.next()).isIntegerValued()) {
                break;
            }

            if (!cursor.hasNext()) {
                break;
            }

            if (!((Operation)cursor.next()).isStringValued()) {
                break;
            }

            if (!cursor.hasNext()) {
                break;
            }

            if (!((Operation)cursor.next()).isIntegerValued()) {
                break;
            }

            result = true;
        } while(false);

        return result;
    }

    @Override
    public final long execute(OperationResult[] result) {
        long resultCode = 0L;
        OperationResult[] resultParam1 = new OperationResult[1];
        OperationResult[] resultParam2 = new OperationResult[1];
        OperationResult[] resultParam3 = new OperationResult[1];
        OperationResult[] resultParam4 = new OperationResult[1];
        OperandList.OperandCursor cursor = this.operands.cursor();
        Operation operation = null;
        if (cursor.hasNext()) {
            operation = (Operation)cursor.next();
        }

        // The check on 0 always holds, so the first operand always runs; each later one runs only
        // while every earlier code is non-negative.
        if (LongChecks.isNonNegative(0L)) {
            resultCode = ResultTrace.check(operation.execute(resultParam1), "operation.run(ResultParam1)");
        }

        if (cursor.hasNext()) {
            operation = (Operation)cursor.next();
        }

        if (LongChecks.isNonNegative(resultCode)) {
            resultCode = ResultTrace.check(operation.execute(resultParam2), "operation.run(ResultParam2)");
        }

        if (cursor.hasNext()) {
            operation = (Operation)cursor.next();
        }

        if (LongChecks.isNonNegative(resultCode)) {
            resultCode = ResultTrace.check(operation.execute(resultParam3), "operation.run(ResultParam3)");
        }

        if (cursor.hasNext()) {
            operation = (Operation)cursor.next();
        }

        if (LongChecks.isNonNegative(resultCode)) {
            resultCode = ResultTrace.check(operation.execute(resultParam4), "operation.run(ResultParam4)");
        }

        // The result is created only when all four operands succeed, and the -43 path below leaves
        // its value untouched.
        if (LongChecks.isNonNegative(resultCode)) {
            result[0] = new OperationResult();
        }

        do {
            if (!LongChecks.isNonNegative(resultCode)) {
                break;
            }

            if (resultParam2[0].intValue == -2) {
                result[0].intValue = -2;
            } else if (resultParam2[0].intValue == -1) {
                // An end index of -1 searches the whole text and adds no offset.
                result[0].intValue = indexOf2(resultParam1[0], resultParam2[0].intValue, resultParam3[0]);
            } else {
                // An end index that is negative, or at or beyond the text length, fails with -43.
                if (resultParam2[0].intValue < 0 || resultParam2[0].intValue >= resultParam1[0].stringValue.length()) {
                    resultCode = -43L;
                    break;
                }

                int offset = resultParam4[0].intValue;
                int idx = indexOf2(resultParam1[0], resultParam2[0].intValue, resultParam3[0]);
                // Only a found position is shifted, so -2 stays -2; a match at 1 with offset 10
                // gives 11.
                if (idx >= 0) {
                    idx += offset;
                }

                result[0].intValue = idx;
            }
        } while (false);

        return resultCode;
    }

    // Start of the last occurrence of the pattern that lies before the end index
    // (-1 meaning the whole text), or -2 if there is none.
    private static int indexOf2(OperationResult array, int offset, OperationResult textFrame) {
        // The text must be strictly longer than the pattern, so text "ab" with pattern "ab" gives
        // -2.
        if (array.stringValue.length() - textFrame.stringValue.length() > 0) {
            if (offset == -1) {
                offset = array.stringValue.length();
            }

            int foundIndex = 0;
            int subOffset = -1;
            int searchStart = 0;
            // Trace for text "abcabc", pattern "bc", end 6: a hit at 1 resumes the search at 3, a
            // hit at 1 in "abc" records 4 and resumes at 6, and the empty slice ends the loop.
            while (foundIndex != -1) {
                foundIndex = array.stringValue.substring(searchStart, offset).indexOf(textFrame.stringValue);
                if (foundIndex != -1) {
                    subOffset = searchStart + foundIndex;
                    // Skipping past the whole match keeps matches from overlapping, so text "aaa"
                    // with pattern "aa" gives 0, not 1.
                    searchStart += textFrame.stringValue.length() + foundIndex;
                    // An empty pattern matches at once, so stop after that first hit at 0.
                    if (textFrame.stringValue.isEmpty()) {
                        break;
                    }
                }
            }

            if (subOffset != -1) {
                return subOffset;
            }
        }

        return -2;
    }

    @Override
    public final long getArity() {
        return 4L;
    }

    @Override
    public final int getResultCount() {
        return 2;
    }
}
