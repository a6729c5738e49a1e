/*
 * Enumerates three item filters; ItemEntry keeps one of them in its type field.
 */
package net.zensanix.enums;

public enum ItemFilter {
 ALL_ITEMS,
 DEALS_ONLY,
 RECENTLY_ORDERED
}
