package com.eltalia.barcode.decoder;

/**
 * Result of a reader service call. The service answers with the ordinal, so the order is the wire format.
 */
public enum ClResult {
    S_OK, S_ERR, Err_InvalidParameter
}
