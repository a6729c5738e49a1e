/*
 * Event type with no fields; only its class tells subscribers apart.
 */
package net.zensanix.model.events;

public final class PlaceholderEvent {

}
