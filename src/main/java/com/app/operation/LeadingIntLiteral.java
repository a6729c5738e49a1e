/*
 * A string literal that also parses the integer at the start of its text once, at construction,
 * and reports both the text and that integer when executed.
 */
package com.app.operation;

final class LeadingIntLiteral extends StringLiteral {
    
    private Integer parsedValue;
    
    
    public LeadingIntLiteral(Context2 context, TextRange text) {
        super(context, text);
        // Collect the leading run of digits and minus signs and parse it as an integer
        StringBuffer leading = new StringBuffer();
        char[] chars = text.toChars();
        int index = 0;
        while (index < text.length()) {
            char c = chars[index];
            // For the text 42px the loop stops at p, which leaves 42 in the buffer.
            if ((c >= '0' && c <= '9') || c == '-') {
                leading.append(chars[index++]);
            } else {
                break;
            }
        }
        
        parsedValue = Integer.valueOf(leading.toString());
    }
    
    
    @Override
    public long execute(OperationResult[] result) {
        // Slot 0 carries the full text in stringValue and the integer parsed at construction in
        // intValue.
        result[0] = new OperationResult();
        result[0].stringValue = text;

        long stored = ResultTrace.trace(0, "result[0].WriteResult(_string)");
        result[0].intValue = parsedValue;
        return stored;
    }

    
    @Override
    public boolean canApply() {
        return true;
    }

    
    @Override
    public int getResultCount() {
        return 3;
    }
    
}
