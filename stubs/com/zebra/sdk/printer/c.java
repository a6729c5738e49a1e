/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. c is the SDK's PrinterLanguage: the control languages a printer may speak.
 */
package com.zebra.sdk.printer;

public enum c {
    ZPL,
    CPCL,
    LINE_PRINT
}
