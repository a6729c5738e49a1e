package com.eltalia.barcode.decoder;

/**
 * Check-digit verification for Interleaved 2 of 5.
 */
public enum I20f5CheckDigitVerification {
    Disable
}
