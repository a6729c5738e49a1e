package com.eltalia.barcode.decoder;

/**
 * Where the enter key goes in keyboard emulation.
 */
public enum OutputEnterWay {
    Disable, SuffixData
}
