/*
 * Lists the four selling modes: normal, blind, random and packaged.
 */
package net.zensanix.catalog

enum class SellingMode {
    NORMAL,
    BLIND,
    RANDOM,
    PACKAGED
}
