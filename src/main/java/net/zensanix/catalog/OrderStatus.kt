/*
 * Defines the four order status values.
 */
package net.zensanix.catalog

enum class OrderStatus {
    STANDARD,
    SUBSTITUTION_REQUIRED,
    FIELD_CONFIRMATION_REQUIRED,
    RECENTLY_ORDERED
}
