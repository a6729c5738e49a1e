package com.eltalia.barcode.decoder;

/**
 * NOTIS editing of Codabar start/stop characters.
 */
public enum NOTISEditingType {
    None
}
