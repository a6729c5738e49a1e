/*
 * Single callback that hands over one chosen SortOption.
 */
package net.zensanix.repo;

import net.zensanix.filter.SortOption;

public interface ItemListener {
 void onSortSelected(SortOption sortOption);
}
