/*
 * Turns one query row into a CatalogItem by reading columns by position. CursorParser calls
 * parseCatalogItem once for each row, or only for the first row, so the query's SELECT list must
 * put every column at the exact index read here.
 */
package net.zensanix.database.read.cursor

import android.database.Cursor

import java.util.Date

import net.zensanix.model.CatalogItem

/**
 * Hands parseCatalogItem to CursorParser, which applies it to each row in readAll or to the first
 * row in readFirst.
 */
class CatalogItemCursor(cursor: Cursor) : CursorParser<CatalogItem>(cursor, ::parseCatalogItem) {

    companion object {

        /**
         * Reads only the row the cursor is on and never moves it. Moving the cursor and closing it
         * are left to CursorUtils.
         */
        fun parseCatalogItem(cursor: Cursor): CatalogItem {

            val catalogItem = CatalogItem()
            catalogItem.number = cursor.getString(0)
            catalogItem.reference = cursor.getString(1)
            catalogItem.description = cursor.getString(2)
            catalogItem.quantity = cursor.getInt(3)
            catalogItem.status = cursor.getString(4)
            catalogItem.type = cursor.getString(5)
            catalogItem.tax = cursor.getDouble(6)
            catalogItem.amount = cursor.getDouble(7)
            catalogItem.discount = cursor.getDouble(8)
            // Both dates are rebuilt from long values taken as milliseconds since the epoch.
            catalogItem.startDate = Date(cursor.getLong(9))
            catalogItem.endDate = Date(cursor.getLong(10))
            catalogItem.method = cursor.getString(11)
            catalogItem.note = cursor.getString(12)
            catalogItem.syncState = cursor.getInt(13)
            catalogItem.revision = cursor.getInt(14)
            catalogItem.code = cursor.getString(15)
            catalogItem.count = cursor.getInt(16)
            catalogItem.tag = cursor.getString(17)
            catalogItem.channel = cursor.getString(18)
            catalogItem.region = cursor.getString(19)
            catalogItem.zone = cursor.getString(20)
            catalogItem.group = cursor.getString(21)
            catalogItem.sku = cursor.getString(22)
            catalogItem.barcode = cursor.getString(23)
            catalogItem.unit = cursor.getString(24)
            catalogItem.locale = cursor.getString(25)
            catalogItem.batch = cursor.getString(26)
            catalogItem.extra1 = cursor.getString(27)
            catalogItem.extra2 = cursor.getString(28)
            catalogItem.extra3 = cursor.getString(29)
            catalogItem.extra4 = cursor.getString(30)
            catalogItem.sequence = cursor.getInt(31)
            // Indexes 32 to 35 are skipped, but the row must still contain them, because line1 to
            // line12 are read from 36 to 47.
            catalogItem.line1 = cursor.getString(36)
            catalogItem.line2 = cursor.getString(37)
            catalogItem.line3 = cursor.getString(38)
            catalogItem.line4 = cursor.getString(39)
            catalogItem.line5 = cursor.getString(40)
            catalogItem.line6 = cursor.getString(41)
            catalogItem.line7 = cursor.getString(42)
            catalogItem.line8 = cursor.getString(43)
            catalogItem.line9 = cursor.getString(44)
            catalogItem.line10 = cursor.getString(45)
            catalogItem.line11 = cursor.getString(46)
            catalogItem.line12 = cursor.getString(47)
            // path is read at index 48, so every row needs at least 49 columns.
            catalogItem.path = cursor.getString(48)

            return catalogItem

        }

    }

}
