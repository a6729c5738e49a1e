/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves: a printer found by a
 * discovery, with its address (MAC or IP address) and what it told about itself (key
 * "FRIENDLY_NAME" for its name).
 */
package com.zebra.sdk.printer.discovery;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DiscoveredPrinter {
    public final String address;
    private final Map<String, String> discoveryDataMap;

    public DiscoveredPrinter(String address, Map<String, String> discoveryData) {
        this.address = address;
        this.discoveryDataMap = Collections.unmodifiableMap(new HashMap<>(discoveryData));
    }

    public Map<String, String> getDiscoveryDataMap() {
        return discoveryDataMap;
    }

    @Override
    public String toString() {
        return "DiscoveredPrinter(" + address + ", " + discoveryDataMap + ")";
    }
}
