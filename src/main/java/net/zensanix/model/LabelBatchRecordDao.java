package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps NamedId to the batches table, with id in column 0 and name in column 1. Both may be null.
 */
public class LabelBatchRecordDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "batches";

    public static class Properties {
        public final static e id = new e(0, Long.class, "id", true, "id");
        public final static e name = new e(1, String.class, "name", false, "name");
    }


    public LabelBatchRecordDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        NamedId entity = (NamedId) obj;
        // Clearing first means a null id or name binds as NULL instead of keeping the prior
        // binding.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /**
     * Uses the same indexes as the SQLiteStatement overload; keep the two in step.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        NamedId entity = (NamedId) obj;
        stmt.c();
 
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.a(2, name);
        }
    }

    /**
     * Returns the key from column 0, or null when that column is NULL.
     */
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final Object b(Cursor cursor) {
        NamedId entity = new NamedId(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1) // name
        );
        return entity;
    }
    
    /**
     * Stores the row id on the entity and returns it as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        NamedId entity = (NamedId) obj;
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Object b(Object obj) {
        NamedId entity = (NamedId) obj;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * An entity has a key only when its id is non-null.
     */
    @Override    
    public final boolean a(Object obj) {
        return ((NamedId) obj).id != null;
    }

    
}
