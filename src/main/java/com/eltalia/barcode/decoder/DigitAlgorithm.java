package com.eltalia.barcode.decoder;

/**
 * Check-digit algorithm applied to MSI-type codes.
 */
public enum DigitAlgorithm {
    DoubleModulo_10
}
