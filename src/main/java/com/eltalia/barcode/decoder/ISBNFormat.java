package com.eltalia.barcode.decoder;

/**
 * Form in which ISBN codes are transmitted.
 */
public enum ISBNFormat {
    ISBN_10
}
