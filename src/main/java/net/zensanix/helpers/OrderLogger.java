/*
 * Writes one info line for an Order, showing its id, customer id and type, through the shared
 * Logger2 under the caller's tag, with no exception attached.
 */
package net.zensanix.helpers;

import net.zensanix.data.Logger2;
import net.zensanix.model.Order;

public final class OrderLogger
{

    public static void logOrder(String TAG, Order order)
    {
        Logger2.Holder.getInstance().logInfoWithException(
                TAG,
                "Order (ID: " + order.id + ") "
                + " (CUSTID: " + order.customerId + ") "
                + " (TYPE: " + order.type + ")",
                null);
    }
}
