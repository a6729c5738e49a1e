/*
 * Stand-in for requery's sqlite-android SQLiteOpenHelper (io.requery:sqlite-android), which no
 * registry serves here and whose native SQLite library cannot load on the JVM. It opens the file
 * through the framework android.database.sqlite.SQLiteOpenHelper, with the same create, upgrade
 * and downgrade steps by PRAGMA user_version, and hands the subclass the requery-typed database.
 */
package io.requery.android.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper implements AutoCloseable {

    private final Helper helper;
    private SQLiteDatabase wrapper;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.helper = new Helper(context, name, version);
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** As in requery and the framework, a downgrade fails unless the subclass allows it. */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    public void onConfigure(SQLiteDatabase db) {
    }

    public void onOpen(SQLiteDatabase db) {
    }

    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    @Override
    public synchronized void close() {
        helper.close();
        wrapper = null;
    }

    /** One wrapper per open framework database, so callers may compare or cache it. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapper == null || wrapper.getDelegate() != db) {
            wrapper = new SQLiteDatabase(db);
        }
        return wrapper;
    }

    private final class Helper extends android.database.sqlite.SQLiteOpenHelper {

        Helper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onConfigure(wrap(db));
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onOpen(wrap(db));
        }
    }
}
