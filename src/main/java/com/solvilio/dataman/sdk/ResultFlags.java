/*
 * Bit values for result types; each is a distinct power of two, so they combine with OR, e.g.
 * READ_STRING | IMAGE is 9.
 */
package com.solvilio.dataman.sdk;

public enum ResultFlags {
    NONE(0),
    READ_STRING(1),
    READ_XML(2),
    XML_STATISTICS(4),
    IMAGE(8),
    IMAGE_GRAPHICS(16),
    TRAINING_RESULTS(32),
    CODE_QUALITY_DATA(64),
    XML_CONTENT(128);

    public int bits;

    ResultFlags(int bits) {
        this.bits = bits;
    }
}
