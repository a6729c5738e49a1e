package net.zensanix.database.read.cursor

import android.database.Cursor

/**
 * SQLite query cursor utility functions for reading and parsing data from a query.
 */
object CursorUtils {

    @JvmStatic
    fun <T> Cursor.parseRows(transform: Cursor.() -> T) = use {
        val results = mutableListOf<T>()
        while (it.moveToNext()) {
            results.add( transform(it) )
        }
        results
    }

    @JvmStatic
    fun <T> Cursor.parseFirst(transform: Cursor.() -> T?) = use {
        // Only the first row is read. An empty cursor gives null, and the cursor is closed either
        // way.
        if (it.moveToFirst()) {
            transform(it)
        }
        else null
    }

    @JvmStatic
    fun Cursor.countAndClose() = use { it.count }

}
