/*
 * Empty event class; an instance signals by type alone.
 */
package net.zensanix.events2;

public final class ItemRemovedEvent {
}
