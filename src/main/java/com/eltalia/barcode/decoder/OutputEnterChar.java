package com.eltalia.barcode.decoder;

/**
 * Key sent after the data in keyboard emulation.
 */
public enum OutputEnterChar {
    None, Return
}
