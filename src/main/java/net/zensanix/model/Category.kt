package net.zensanix.model

/**
 * A row of the categories table (id, name, parent), read by CategoryCursor; it is the Option the
 * category lists and searches use.
 */
typealias Category = Option
