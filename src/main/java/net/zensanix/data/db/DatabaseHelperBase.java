/*
 * Base for this package's SQLite helpers: it passes the given database name, no cursor factory and
 * schema version 2.
 */
package net.zensanix.data.db;

import android.content.Context;

import io.requery.android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelperBase extends SQLiteOpenHelper {
 DatabaseHelperBase(Context context, String str) {
  super(context, str, null, 2);
 }
}
