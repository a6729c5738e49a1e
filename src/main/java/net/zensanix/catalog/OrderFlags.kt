/*
 * Holds two read-only flags, isAvailable and isConnected, set at construction.
 */
package net.zensanix.catalog

class OrderFlags(val isAvailable: Boolean, val isConnected: Boolean)
