/*
 * Event object carrying an updated Order in a final field set at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.Order;

public final class OrderUpdatedEvent {

    public final Order order;

    public OrderUpdatedEvent(Order order) {
        this.order = order;
    }
}
