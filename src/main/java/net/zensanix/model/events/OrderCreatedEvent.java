/*
 * Event object carrying a created Order in a final field set at construction.
 */
package net.zensanix.model.events;

import net.zensanix.model.Order;

public final class OrderCreatedEvent {

    public final Order order;

    public OrderCreatedEvent(Order order) {
        this.order = order;
    }
}
