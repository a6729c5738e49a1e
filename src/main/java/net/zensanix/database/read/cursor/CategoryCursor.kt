/*
 * Turns each query row into a Category from its first three string columns, taken in column order.
 */
package net.zensanix.database.read.cursor

import android.database.Cursor

import net.zensanix.model.Category

/**
 * SQLiteDatabase query cursor implementation for reading a category.
 */
class CategoryCursor(cursor: Cursor) : CursorParser<Category>(cursor, ::parseCategory) {

    companion object {

        /**
         * Column 0 becomes category, 1 becomes id and 2 becomes value.
         */
        fun parseCategory(cursor: Cursor): Category {
            val category = cursor.getString(0)
            val id = cursor.getString(1)
            val value = cursor.getString(2)
            return Category(category, id, value)
        }
    }
}
