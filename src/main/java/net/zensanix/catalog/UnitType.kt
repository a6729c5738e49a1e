/*
 * Enumerates the two unit types, LINE and PIECE.
 */
package net.zensanix.catalog

@Suppress("EnumEntryName")
enum class UnitType {
	LINE,
	PIECE
}
