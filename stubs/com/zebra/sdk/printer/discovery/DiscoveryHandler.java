/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves: told of each printer
 * a discovery finds, of its end, or of its failure.
 */
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
