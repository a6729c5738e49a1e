package net.zensanix.events;

/**
 * The customer details section should be expanded (posted when its cell is tapped).
 */
public final class ExpandCustomerDetailsEvent {
}
