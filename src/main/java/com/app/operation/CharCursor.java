/*
 * Plain holder for a char array with an offset and length, all initially empty.
 */
package com.app.operation;

class CharCursor {
    
    public char[] text;
    public int offset;
    public int length;
    
    
    public CharCursor() {
        super();
        this.text = null;
        this.offset = 0;
        this.length = 0;
    }
    
    
}
