package com.eltalia.barcode.decoder;

/**
 * How add-on digits after a UPC/EAN code are handled.
 */
public enum AddonsType {
    IgnoresAddons
}
