package com.eltalia.barcode.decoder;

/**
 * Number of matching reads needed before a code is accepted.
 */
public enum RedundancyLevel {
    One
}
