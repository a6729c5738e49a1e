package com.solvilio.dataman.sdk;

/**
 * State of a DataManClient's link to the reader.
 */
public enum ConnectionState {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting
}
