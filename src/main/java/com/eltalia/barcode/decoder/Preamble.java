package com.eltalia.barcode.decoder;

/**
 * What is sent ahead of a UPC-E/UPC-A code.
 */
public enum Preamble {
    SysNumOnly
}
