package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps NameCount to searchfilters, with name stored in the sku column and count in the
 * sequencenumber column.
 */
public class SearchFilterItemDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "searchfilters";

    public static class Properties {
        public final static e sku = new e(0, String.class, "sku", false, "sku");
        public final static e sequenceNumber = new e(1, int.class, "sequencenumber", false, "sequencenumber");
    }


    public SearchFilterItemDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        NameCount entity = (NameCount) obj;
        // Clearing first means a null name binds as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
        // count is an int that is bound as a long and read back with getInt.
        stmt.bindLong(2, entity.count);
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        NameCount entity = (NameCount) obj;
        stmt.c();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.a(1, sku);
        }
        stmt.a(2, entity.count);
    }

    /**
     * There is no key column, so no key is read and row ids are not stored.
     */
    @Override
    public final Object a(Cursor cursor) {
        return null;
    }    

    @Override
    public final Object b(Cursor cursor) {
        NameCount entity = new NameCount(
            cursor.isNull(0) ? null : cursor.getString(0), // sku
            cursor.getInt(1) // sequenceNumber
        );
        return entity;
    }
    
    @Override
    public final Object a(Object obj, long rowId) {
        return null;
    }
    
    @Override
    public final Object b(Object obj) {
        return null;
    }

    @Override    
    public final boolean a(Object obj) {
        return false;
    }

    
}
