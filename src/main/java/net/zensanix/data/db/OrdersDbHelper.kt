/*
 * Opens the on-device "Orders" SQLite database through the requery SQLite wrapper and keeps its
 * schema at version 12. A fresh install runs createStatements once to build the current orders and
 * order_details tables and their lookup index. An older database instead passes through onUpgrade,
 * which walks every version from the stored one up to VERSION and applies that step's ALTER or
 * UPDATE statements in order. Each step takes the schema from version N to N+1, so the create SQL
 * and the chain of steps have to describe the same end result.
 */
package net.zensanix.data.db

import android.content.Context

import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper

import net.zensanix.database2.execute

/**
 * The base helper compares VERSION with the version stored in the file and calls onCreate for a
 * new file or onUpgrade for an older one.
 */
class OrdersDbHelper(context: Context) : SQLiteOpenHelper(context, "Orders", null, VERSION) {

    companion object {

        /**
         * Raising this needs a new when branch keyed by the old value; for example, going to 13
         * needs a branch for 12, or the loop reaches else and no columns are added.
         */
        private const val VERSION = 12

        /**
         * Fresh installs get this schema directly and never run the upgrade steps, so any column
         * added by a new step must also be added here. The index is created last because it needs
         * order_details to exist.
         */
        private val createStatements = arrayOf("CREATE TABLE orders (" +
                                                       "id       INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "custID   TEXT NOT NULL," +
                                                       "uuid     TEXT NOT NULL," +
                                                       "created  DATE NOT NULL," +
                                                       "updated  DATE NOT NULL," +
                                                       "type     TEXT NOT NULL," +
                                                       "status   TEXT NOT NULL," +
                                                       "name     TEXT," +
                                                       "comment  TEXT," +
                                                       "po       TEXT," +
                                                       "conf     TEXT," +
                                                       "sendAttempts INTEGER DEFAULT 0," +
                                                       "signature BLOB," +
                                                       "deliverydate DATE," +
                                                       "assortmentLastModifiedDate DATE," +
                                                       "pricingType TEXT)",
                                               "CREATE TABLE order_details (" +
                                                       "id       INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                       "orderID  INTEGER NOT NULL," +
                                                       "sku      TEXT NOT NULL," +
                                                       "sellingPack TEXT NOT NULL," +
                                                       "quantity INT NOT NULL," +
                                                       "reason   TEXT," + // added in v2
                                                       "flag1    BOOLEAN," +
                                                       "flag2    BOOLEAN," +
                                                       "flag3    BOOLEAN," +
                                                       "flag4    BOOLEAN," +
                                                       "price    NUMERIC," + // added in v3
                                                       "overridePrice NUMERIC," + // added in v5
                                                       "originalSku TEXT," + // added in v6
                                                       "originalDesc TEXT," + // added in v6
                                                       "substitutedReason TEXT," + // added in v6
                                                       "field_alert_confirmed INTEGER," + // added in v8
                                                       "weight   FLOAT," + // added in v9
                                                       "specialInstruction TEXT," +
                                                       "overrideSRP NUMERIC," +
                                                       "FOREIGN KEY (orderID) REFERENCES orders(id))",
                                               "CREATE INDEX IF NOT EXISTS order_detail_lookup ON order_details(orderID, sku)")
        /**
         * The UPDATE has to run after the ALTER that adds type, because the column must exist
         * before rows can be filled.
         */
        private val upgrade2Statements = arrayOf("ALTER TABLE orders ADD COLUMN type TEXT",
                                                 "ALTER TABLE order_details ADD COLUMN reason TEXT",
                                                 "UPDATE orders SET type='Order'") // default existing orders to "Order"


        /**
         * Step 4 adds two columns to orders in one pass.
         */
        private val upgrade4Statements = arrayOf("ALTER TABLE orders ADD COLUMN signature BLOB",
                                                 "ALTER TABLE orders ADD COLUMN deliverydate DATE")

        /**
         * Step 6 adds the three substitution columns to order_details.
         */
        private val upgrade6Statements = arrayOf("ALTER TABLE order_details ADD COLUMN originalSku TEXT",
                                                 "ALTER TABLE order_details ADD COLUMN originalDesc TEXT",
                                                 "ALTER TABLE order_details ADD COLUMN substitutedReason TEXT")

        /**
         * Step 9 declares specialInstruction with no type, so SQLite gives that column no declared
         * affinity.
         */
        private val upgrade9Statements = arrayOf("ALTER TABLE order_details ADD COLUMN weight FLOAT",
                                                 "ALTER TABLE order_details ADD COLUMN specialInstruction")
    }

    /**
     * Runs only when the file has no schema yet; the safe call does nothing if the database is
     * null.
     */
    override fun onCreate(database: SQLiteDatabase?) {
        database?.execute(*createStatements)
    }


    /**
     * Each loop value is the version being left, so oldVersion 9 and newVersion 12 runs branches
     * 9, 10 and 11, ending with pricingType and overrideSRP added.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) return
        // Steps run in ascending order because later steps assume the columns from earlier ones
        // are already in place.
        for (version in oldVersion until newVersion) {
            when (version) {
                1 -> { database.execute("ALTER TABLE orders ADD COLUMN sendAttempts INTEGER DEFAULT 0") }
                2 -> { database.execute(*upgrade2Statements) }
                3 -> { database.execute("ALTER TABLE order_details ADD COLUMN price numeric") }
                4 -> { database.execute(*upgrade4Statements) }
                5 -> { database.execute("ALTER TABLE order_details ADD COLUMN overridePrice NUMERIC") }
                6 -> { database.execute(*upgrade6Statements) }
                7 -> { database.execute("ALTER TABLE orders ADD COLUMN assortmentLastModifiedDate DATE") }
                8 -> { database.execute("ALTER TABLE order_details ADD COLUMN field_alert_confirmed INTEGER") }
                9 -> { database.execute(*upgrade9Statements) }
                10 -> { database.execute("ALTER TABLE orders ADD COLUMN pricingType TEXT") }
                11 -> { database.execute("ALTER TABLE order_details ADD COLUMN overrideSRP NUMERIC") }
                else -> { "No upgrade defined from v$oldVersion to v$newVersion" }
            }
        }
    }

}
