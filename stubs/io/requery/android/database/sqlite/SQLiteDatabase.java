/*
 * Stand-in for requery's sqlite-android SQLiteDatabase (io.requery:sqlite-android), which no
 * registry serves here and whose native SQLite library cannot load on the JVM. It hands every call
 * on to the framework android.database.sqlite.SQLiteDatabase it wraps, and has only the members
 * the app calls.
 */
package io.requery.android.database.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import java.io.Closeable;

public final class SQLiteDatabase implements Closeable {

    /** Creates cursors for queries; the app always passes null, which gives the default cursor. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** The wrapped framework database. */
    public android.database.sqlite.SQLiteDatabase getDelegate() {
        return database;
    }

    public void execSQL(String sql) throws SQLException {
        database.execSQL(sql);
    }

    /** Binds the arguments in order; numbers, strings, blobs and null keep their type. */
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        database.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
    }

    /**
     * Like requery, takes any objects as selection arguments; the framework binds them as text,
     * which SQLite compares by the column's affinity.
     */
    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        String[] args = null;
        if (selectionArgs != null) {
            args = new String[selectionArgs.length];
            for (int i = 0; i < selectionArgs.length; i++) {
                args[i] = selectionArgs[i] == null ? null : String.valueOf(selectionArgs[i]);
            }
        }
        return database.rawQuery(sql, args);
    }

    public long queryNumEntries(String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public int getVersion() {
        return database.getVersion();
    }

    public String getPath() {
        return database.getPath();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    @Override
    public void close() {
        database.close();
    }
}
