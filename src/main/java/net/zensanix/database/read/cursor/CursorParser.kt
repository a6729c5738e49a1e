package net.zensanix.database.read.cursor

import android.database.Cursor

import net.zensanix.database.read.cursor.CursorUtils.parseFirst
import net.zensanix.database.read.cursor.CursorUtils.parseRows

/**
 * Abstract implementation for reading values from a SQLiteDatabase query cursor.
 */
abstract class CursorParser<T>(private val cursor: Cursor,
                               internal val transform: (Cursor) -> T) {

    /**
     * Both readAll and readFirst close the cursor, so an instance supports a single read.
     */
    fun readAll() = cursor.parseRows { transform(this) }

    fun readFirst() = cursor.parseFirst { transform(this) }

}
