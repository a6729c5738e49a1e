package com.eltalia.barcode.decoder;

/**
 * How UPC and EAN codes are linked.
 */
public enum UpcMode {
    AlwaysLinksUPC
}
