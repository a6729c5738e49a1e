package com.eltalia.barcode.decoder;

/**
 * How the reader hands decoded data to the foreground app; None leaves it to the broadcast only.
 */
public enum KeyboardEmulationType {
    None, InputMethod
}
