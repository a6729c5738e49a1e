/*
 * Builds an OrderItemRow from a single string; it declares only that method.
 */
package net.zensanix.repo;

import net.zensanix.OrderItemRow;

public interface ConfigResolver {
    OrderItemRow buildItemRow(String str);
}
