package com.eltalia.barcode.decoder;

/**
 * When mirrored matrix codes are read.
 */
public enum MatrixMirrorImage {
    Never
}
