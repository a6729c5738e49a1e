/*
 * Adds name-based Cursor readers that return null when getColumnIndex reports -1 for a missing
 * column, otherwise reading the current row.
 */
package net.zensanix.database2

import android.database.Cursor

fun Cursor.getStringOrNull(column: String): String? {
	val index = getColumnIndex(column).takeIf { it != -1 }
	return index?.let { getString(index) }
}

fun Cursor.getIntOrNull(column: String): Int? {
	val index = getColumnIndex(column).takeIf { it != -1 }
	return index?.let { getInt(index) }
}

fun Cursor.getDoubleOrNull(column: String): Double? {
	val index = getColumnIndex(column).takeIf { it != -1 }
	return index?.let { getDouble(index) }
}

fun Cursor.longOrNull(column: String): Long? {
	val index = getColumnIndex(column).takeIf { it != -1 }
	return index?.let { getLong(index) }
}

fun Cursor.booleanOrNull(column: String): Boolean? {
	val index = getColumnIndex(column).takeIf { it != -1 }
	// Any positive stored integer reads as true; zero and negatives read as false.
	return index?.let { getInt(index) > 0 }
}
