package com.eltalia.barcode.decoder;

/**
 * Check-digit algorithm applied to Codabar.
 */
public enum CodabarDigitAlgorithm {
    None
}
