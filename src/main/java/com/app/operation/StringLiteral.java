/*
 * A constant operation that turns a text range into a string once and writes that string unchanged
 * into the first result slot on every execute.
 */
package com.app.operation;

class StringLiteral extends Operation {
    
    protected String text;
    
    
    public StringLiteral(Context2 context, TextRange text) {
        super(context);
        // A null or empty range yields the empty string, so execute writes an empty string rather
        // than null.
        if (text == null || text.isEmpty()) {
            this.text = "";
        } else {
            this.text = String.valueOf(text.toChars());
        }
    }
    
    
    @Override
    public long execute(OperationResult[] result) {
        result[0] = new OperationResult();
        result[0].stringValue = this.text;
        return ResultTrace.trace(0, "result[0].WriteResult(_string)");
    }
    
    
    @Override
    public boolean canApply() {
        return true;
    }
    
    
    @Override
    public int getResultCount() {
        return 1;
    }
    
}
