/*
 * Turns each query row into a UpcMapping for CursorParser to use.
 */
package net.zensanix.database.read.cursor

import android.database.Cursor

import net.zensanix.model.UpcMapping

class UpcMappingCursor(cursor: Cursor) : CursorParser<UpcMapping>(cursor, ::parseUpcMapping) {

    companion object {

        fun parseUpcMapping(cursor: Cursor): UpcMapping {
            // The sku is in column 1 and the upc in column 0, the reverse of the order in which
            // UpcMapping takes them.
            val sku = cursor.getString(1)
            val upc = cursor.getString(0)
            return UpcMapping(sku, upc)
        }

    }

}
