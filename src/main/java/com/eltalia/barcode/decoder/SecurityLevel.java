package com.eltalia.barcode.decoder;

/**
 * Decode security level.
 */
public enum SecurityLevel {
    Zero
}
