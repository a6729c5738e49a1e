package com.eltalia.barcode.decoder;

/**
 * Concatenation of ISBT 128 pairs.
 */
public enum ISBTConcatenationType {
    Auto
}
