/*
 * Reads the string in column 0 of each row.
 */
package net.zensanix.database.read.cursor

import android.database.Cursor

class StringCursor(cursor: Cursor) : CursorParser<String>(cursor, { it.getString(0) })
