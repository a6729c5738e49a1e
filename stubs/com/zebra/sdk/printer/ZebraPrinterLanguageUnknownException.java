/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves: the printer did not
 * say which control language it speaks.
 */
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
