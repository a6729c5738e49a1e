/*
 * Runs its single string operand through executeOperands, decodes the text with the basic Base64
 * decoder and returns the decoded bytes read as UTF-8.
 */
package com.app.operation;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes a Base64 text into the text it carries (UTF-8); text that is not Base64 fails with -18.
 */
final class DecodeStep extends Operation {
    DecodeStep(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        long res = executeOperands(new OperationResult[][] {p1});
        if (res >= 0) {
            try {
                // trim removes only surrounding whitespace, so "aGk=\n" decodes to "hi", while a
                // line break inside the text is rejected by the basic decoder and ends in -18;
                // bytes that are not valid UTF-8 become replacement chars.
                result[0] = stringResult(new String(Base64.getDecoder().decode(p1[0].stringValue.trim()), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                res = -18L;
            }
        }
        return res;
    }

    @Override
    public long getArity() {
        return 1L;
    }

    @Override
    public int getResultCount() {
        return RESULT_STRING;
    }
}
