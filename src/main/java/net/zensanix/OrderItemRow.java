package net.zensanix;

import java.util.List;

import net.zensanix.catalog.ItemFlag;
import net.zensanix.model.LabelItem;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;

/**
 * One line of a finished order as the review screens show it: the order line, its catalog item
 * (null when the catalog no longer has it), its order history, UPCs and flag values.
 */
public final class OrderItemRow {
    public final LabelItem item;
    public final Transaction transaction;
    public final OrderInfo orderInfo;
    public final List<String> upcs;
    public final List<ItemFlag> flags;

    public OrderItemRow(LabelItem item, Transaction transaction, OrderInfo orderInfo, List<String> upcs, List<ItemFlag> flags) {
        this.item = item;
        this.transaction = transaction;
        this.orderInfo = orderInfo;
        this.upcs = upcs;
        this.flags = flags;
    }
}
