/*
 * Base open helper that builds a greenDAO DaoMaster on the writable database and hands out new
 * sessions from it. One per-instance lock guards creating, checking and clearing the DaoMaster and
 * its session. Subclasses supply the schema callbacks and reuse executeAll and destroy.
 */
package net.zensanix.dao.impls;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.model.DaoMaster;
import net.zensanix.model.DaoSession;

/**
 * A database helper.
 *
 */

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private final Object lock = new Object();
    private DaoMaster daoMaster = null;

    public DatabaseHelper(String dbName, int appVersion) {
        super(ZensaNixApp.getAppContext(), dbName, null, appVersion);
        // Opening here runs the subclass's onCreate or onUpgrade before the subclass constructor
        // body, so those callbacks must not rely on subclass fields.
        openSession(getWritableDatabase());
    }

    /**
     * Recreates the DaoMaster if it is missing; every call returns a new session.
     */
    public final DaoSession getSession() {
        synchronized (lock) {
            if (daoMaster == null) {
                openSession(getWritableDatabase());
            }
            return daoMaster.newSession();
        }
    }

    public final File getDatabaseFile() {
        return new File(ZensaNixApp.getAppContext().getDatabasePath(this.getDatabaseName()).getAbsolutePath());
    }

    /**
     * Clears the entities cached in the DaoMaster's current session, when a DaoMaster exists.
     */
    @Override
    public void close() {

        synchronized (lock) {
            if (this.daoMaster != null) {
                this.daoMaster.currentSession().clear();
            }
        }
    }

    public final boolean isOpen() {
        synchronized (lock) {
            return daoMaster != null && daoMaster.currentSession() != null;
        }
    }

    private void openSession(SQLiteDatabase db) {
        synchronized (lock) {
            if (db != null) {
                this.daoMaster = new DaoMaster(db);
            }
        }
    }

    /**
     * Deletes the file before calling close, and a null helper is ignored.
     */
    protected static void destroy(DatabaseHelper d) {
        if (d != null) {
            d.getDatabaseFile().delete();
            d.close();
        }
    }

    protected static void executeAll(SQLiteDatabase db, String... queries) {
        for (String query : queries) {
            db.execSQL(query);
        }
    }

}
