package com.eltalia.barcode.decoder;

/**
 * Which symbols are transmitted.
 */
public enum TransmitMode {
    PassthroughAllSymbols
}
