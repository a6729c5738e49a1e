package net.zensanix.repo;

import net.zensanix.model.Order;

/**
 * One callback per order event: added, updated, removed and selected.
 */
public interface NodeListener {
 void onAdded(Order order);

 void onUpdated(Order order);

 void onRemoved(Order order);

 void onSelected(Order order);
}
