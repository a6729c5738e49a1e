package com.eltalia.barcode.decoder;

/**
 * Number of MSI check digits.
 */
public enum MsiDigitOption {
    OneDigit
}
