/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. a_2.a is the table of application (firmware) name prefixes of printers that
 * speak CPCL only; ZebraPrinter compares the printer's "appl.name" against it, ignoring case.
 */
package com.zebra.sdk.a.a;

public final class a_2 {
    /** Firmware name prefixes that mean "CPCL only". */
    public static String[] a = {"CPCL"};

    private a_2() {
    }
}
