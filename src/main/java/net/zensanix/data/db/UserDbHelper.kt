/*
 * Opens the "User" SQLite database at schema version 7, building fresh installs from
 * CustomerSchema.createSql. Older files move forward one version at a time in onUpgrade, and
 * downgrades make no schema changes.
 */
package net.zensanix.data.db

import android.content.Context

import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper

import net.zensanix.database2.execute
import net.zensanix.query.CustomerSchema

class UserDbHelper(context: Context) : SQLiteOpenHelper(context, "User", null, VERSION) {

    companion object {

        /**
         * Fresh installs use CustomerSchema.createSql, so this number and that schema must change together.
         */
        private const val VERSION = 7
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execute(*CustomerSchema.createSql)
    }

    /**
     * Called when the stored version is above VERSION; the empty body replaces the base class's
     * default downgrade handling.
     */
    override fun onDowngrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // downgrades are ignored
    }

    /**
     * Branch N moves the schema from N to N+1, so upgrading from 4 to 7 runs branches 4, 5 and 6,
     * ending with the email column.
     */
    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) return
        for (version in oldVersion until newVersion) {
            when (version) {
                1 -> { database.execute(*CustomerSchema.assortmentListingSql) }
                2 -> { database.execute(*CustomerSchema.addColumnsSql) }
                // IF NOT EXISTS lets this step pass if searchfilters is already present.
                3 -> { database.execute("CREATE TABLE IF NOT EXISTS searchfilters(CustID            TEXT NOT NULL," +
                                                "TemplateName      TEXT NOT NULL," +
                                                "TemplateID        NUMERIC NOT NULL)") }
                4 -> { database.execute("ALTER TABLE customers ADD COLUMN substitutionenabled INT") }
                5 -> { database.execute(*CustomerSchema.addPricingColumnsSql) }
                6 -> { database.execute("ALTER TABLE customers ADD COLUMN email TEXT") }
                else -> { "No upgrade defined from v$oldVersion to v$newVersion" }
            }
        }
    }
}
