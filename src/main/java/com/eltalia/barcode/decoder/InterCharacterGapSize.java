package com.eltalia.barcode.decoder;

/**
 * Gap allowed between characters of a code.
 */
public enum InterCharacterGapSize {
    Normal
}
