package com.eltalia.barcode.decoder;

/**
 * Code identifier put ahead of the data; AimCodeId gives the ]Xm AIM prefix.
 */
public enum TransmitCodeIDType {
    None, AimCodeId
}
