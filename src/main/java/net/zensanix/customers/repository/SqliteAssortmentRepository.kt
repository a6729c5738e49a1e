/*
 * Reads and writes assortment records kept in two SQLite files. The listing lives in the user
 * database from UserDbHelper, while download times and ETags live in the separate
 * AssortmentDatesDatabase file. Queries attach that second file as schema extra and left-join the
 * two tables on the assortment column, so a listing with no saved dates still comes back. Writes
 * touch only the dates file. Each call opens and closes its own connection through use.
 */
package net.zensanix.customers.repository

import android.content.Context
import io.requery.android.database.sqlite.SQLiteDatabase
import net.zensanix.catalog.Assortment
import net.zensanix.data.db.AssortmentDatesDatabase
import net.zensanix.data.db.UserDbHelper
import net.zensanix.model.Customer
import net.zensanix.repository.AssortmentRepository

class SqliteAssortmentRepository(private val context: Context) : AssortmentRepository {

    /**
     * Opens the dates database once at construction only to learn its file path, which ATTACH
     * needs; use closes that connection straight away.
     */
    private val database: String = AssortmentDatesDatabase(context).writableDatabase.use { db -> db.path }

    override fun getAssortments(): List<Assortment> {
        UserDbHelper(context).writableDatabase.use { db ->
            db.execSQL("ATTACH '$database' AS extra")
            // Columns are read by position from SELECT *, so indexes 0 to 3 depend on the column
            // order of assortment_listing followed by the joined columns of assortment_dates.
            db.rawQuery("SELECT * FROM assortment_listing LEFT JOIN extra.assortment_dates USING (assortment)", arrayOf()).use { cursor ->
                val assortments = mutableListOf<Assortment>()
                while (cursor.moveToNext()) {
                    assortments.add(
                        Assortment(
                            customerId = cursor.getString(0),
                            orderType = cursor.getString(1),
                            assortmentId = cursor.getString(2),
                            lastDownloadedTime = cursor.getLong(3)
                        )
                    )
                }
                // Returning from inside both use blocks still closes the cursor and then the
                // database.
                return assortments
            }
        }
    }

    override fun findAssortment(customer: Customer, orderType: String): Assortment {
        UserDbHelper(context).writableDatabase.use { db ->
            db.execSQL("ATTACH '$database' AS extra")
            // Same join as getAssortments, narrowed to one customer by a bound CustID; the
            // customer id comes from the argument rather than column 0.
            db.rawQuery("SELECT * FROM assortment_listing LEFT JOIN extra.assortment_dates USING (assortment) WHERE CustID = ?", arrayOf(customer.getId())).use { cursor ->
                val assortments = mutableListOf<Assortment>()
                while (cursor.moveToNext()) {
                    assortments.add(
                        Assortment(
                            customerId = customer.getId(),
                            orderType = cursor.getString(1),
                            assortmentId = cursor.getString(2),
                            lastDownloadedTime = cursor.getLong(3)
                        )
                    )
                }
                // Falls back step by step: the row with the requested type, else the row typed
                // Order, else the first row, else a new Assortment built in memory and not stored.
                // For example, rows Credit and Order with a request for Return give the Order row;
                // no rows for customer C7 give id C7-Return with time 0.
                return findByOrderType(assortments, orderType) ?:
                        findByOrderType(assortments, "Order") ?:
                        assortments.firstOrNull() ?: Assortment(
                            customerId = customer.id,
                            orderType = orderType,
                            assortmentId = "${customer.id}-${orderType}",
                            lastDownloadedTime = 0
                        )
            }
        }
    }

    private fun findByOrderType(assortments: List<Assortment>, type: String): Assortment? {
        // Returns the first match, so duplicate order types resolve to whichever row the query
        // returned earlier.
        return assortments.find { assortment -> assortment.orderType == type }
    }

    override fun saveTimestamp(assortment: String, timestamp: Long) {
        AssortmentDatesDatabase(context).writableDatabase.use { db ->
            if (hasAssortmentDates(db, assortment)) {
                db.execSQL("UPDATE assortment_dates SET last_modified = ? WHERE assortment = ?", arrayOf(timestamp, assortment))
            } else {
                db.execSQL("INSERT INTO assortment_dates (assortment, last_modified) VALUES(?, ?)", arrayOf(assortment, timestamp))
            }
        }
    }

    override fun getEtag(assortment: String): String? {
        AssortmentDatesDatabase(context).writableDatabase.use { db ->
            db.rawQuery("SELECT etag FROM assortment_dates WHERE assortment = ?", arrayOf(assortment)).use { cursor ->
                return if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }
    }

    override fun saveEtag(assortment: String, etag: String) {
        AssortmentDatesDatabase(context).writableDatabase.use { db ->
            if (hasAssortmentDates(db, assortment)) {
                db.execSQL("UPDATE assortment_dates SET etag = ? WHERE assortment = ?", arrayOf(etag, assortment))
            } else {
                db.execSQL("INSERT INTO assortment_dates (assortment, etag) VALUES(?, ?)", arrayOf(assortment, etag))
            }
        }
    }

    private fun hasAssortmentDates(db: SQLiteDatabase, assortment: String): Boolean {
        return db.rawQuery("SELECT * FROM assortment_dates WHERE assortment = ?", arrayOf(assortment)).use { cursor ->
            cursor.count > 0
        }
    }

}
