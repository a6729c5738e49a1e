package net.zensanix.repo;

import net.zensanix.model.Order;

/**
 * One callback per order action: copy, send, delete and select.
 */
public interface NodeListener {
 void onCopyOrder(Order order);

 void onSendOrder(Order order);

 void onOrderDeleteRequested(Order order);

 void onOrderSelected(Order order);
}
