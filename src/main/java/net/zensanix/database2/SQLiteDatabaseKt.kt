/*
 * Runs each given SQL statement in order via execSQL; a throwing statement stops the rest.
 */
package net.zensanix.database2

import io.requery.android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.execute(vararg statements: String) {
	statements.forEach {
		execSQL(it)
	}
}
