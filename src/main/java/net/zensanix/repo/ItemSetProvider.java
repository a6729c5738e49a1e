/*
 * Supplies two SortOption arrays, a primary set and a secondary set.
 */
package net.zensanix.repo;

import net.zensanix.filter.SortOption;

public interface ItemSetProvider {
 SortOption[] getPrimaryItems();

 SortOption[] getSecondaryItems();
}
