package com.eltalia.barcode.decoder;

/**
 * An on/off reader setting.
 */
public enum Enable_State {
    FALSE, TRUE
}
