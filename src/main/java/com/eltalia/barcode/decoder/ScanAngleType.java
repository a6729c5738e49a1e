package com.eltalia.barcode.decoder;

/**
 * Width of the scan beam.
 */
public enum ScanAngleType {
    Wide
}
