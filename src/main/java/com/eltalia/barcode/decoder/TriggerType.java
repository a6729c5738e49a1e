package com.eltalia.barcode.decoder;

/**
 * How the trigger starts and ends a read.
 */
public enum TriggerType {
    LevelMode
}
