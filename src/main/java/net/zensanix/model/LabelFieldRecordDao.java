package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps LabelField to label_fields. labelId is stored in the labelID column; key and value may be
 * null.
 */
public class LabelFieldRecordDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "label_fields";

    public static class Properties {
        public final static e id = new e(0, Long.class, "id", true, "id");
        public final static e labelId = new e(1, Long.class, "labelId", false, "labelID");
        public final static e key = new e(2, String.class, "key", false, "key");
        public final static e value = new e(3, String.class, "value", false, "value");
    }


    public LabelFieldRecordDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        LabelField entity = (LabelField) obj;
        // Clearing first means a null id, key or value binds as NULL instead of keeping the prior
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // labelId is bound unconditionally and read back with getLong, so it is never restored as
        // null.
        stmt.bindLong(2, entity.labelId);
 
        String key = entity.key;
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        String value = entity.value;
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        LabelField entity = (LabelField) obj;
        stmt.c();
 
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.labelId);
 
        String key = entity.key;
        if (key != null) {
            stmt.a(3, key);
        }
 
        String value = entity.value;
        if (value != null) {
            stmt.a(4, value);
        }
    }

    /**
     * Returns the key from column 0, or null when that column is NULL.
     */
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /**
     * Columns 0 to 3 follow the Properties order; only labelId is read without a NULL check.
     */
    @Override
    public final Object b(Cursor cursor) {
        LabelField entity = new LabelField(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // labelId
            cursor.isNull(2) ? null : cursor.getString(2), // key
            cursor.isNull(3) ? null : cursor.getString(3) // value
        );
        return entity;
    }
    
    /**
     * Stores the row id on the entity and returns it as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        LabelField entity = (LabelField) obj;
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Object b(Object obj) {
        LabelField entity = (LabelField) obj;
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
        return ((LabelField) obj).id != null;
    }

    
}
