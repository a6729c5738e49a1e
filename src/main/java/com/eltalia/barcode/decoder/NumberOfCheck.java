package com.eltalia.barcode.decoder;

/**
 * Number of check characters verified.
 */
public enum NumberOfCheck {
    None
}
