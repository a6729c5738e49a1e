/*
 * Carries one operation's output in slot 0 of a result array; the string and int fields are read
 * by sibling operations, and the copy constructor duplicates all four fields.
 */
package com.app.operation;

public final class OperationResult {
    
    private int kind;
    int intValue;
    private long longValue;
    String stringValue;
    
    
    public OperationResult() {
        kind = 2;
        intValue = 0;
        longValue = 0;
        stringValue = "";
    }
    
    
    public OperationResult(OperationResult data) {
        this.kind = data.kind;
        this.intValue = data.intValue;
        this.longValue = data.longValue;
        this.stringValue = data.stringValue;
    }
}
