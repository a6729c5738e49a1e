package com.eltalia.barcode.decoder;

/**
 * Sound the reader makes on a good read.
 */
public enum BeepType {
    Default, MsgBox
}
