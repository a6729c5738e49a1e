/*
 * Holds a name and a count that are fixed at construction, plus an ItemFilter and a SortOption
 * that can be reassigned afterwards.
 */
package net.zensanix.events2;

import net.zensanix.enums.ItemFilter;
import net.zensanix.filter.SortOption;

public final class ItemEntry {
 public final String name;
 public ItemFilter type;
 public SortOption item;
 public final int count;

 public ItemEntry(String str, ItemFilter filter, SortOption sortOption, int i) {
  this.name = str;
  this.type = filter;
  this.item = sortOption;
  this.count = i;
 }
}
