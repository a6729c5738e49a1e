/*
 * A one-operand data-editing step: it evaluates its single string operand, takes that text's UTF-8
 * bytes and gives them back as a Base64 string result.
 */
package com.app.operation;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a text (as UTF-8) in Base64; DecodeStep reverses it.
 */
final class EncodeStep extends Operation {
    EncodeStep(Context2 context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return operandsMatch(RESULT_STRING);
    }

    @Override
    public long execute(OperationResult[] result) {
        OperationResult[] p1 = new OperationResult[1];
        // When the operand fails, its negative code is returned and result[0] is left unset; for
        // example "ab" gives "YWI=".
        long res = executeOperands(new OperationResult[][] {p1});
        if (res >= 0) {
            result[0] = stringResult(Base64.getEncoder().encodeToString(p1[0].stringValue.getBytes(StandardCharsets.UTF_8)));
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
