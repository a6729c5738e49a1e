package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps LabelRecord to the labels table. batchId goes to the batchID column and formatId to the
 * format column; both may be null.
 */
public class LabelRecordDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "labels";

    public static class Properties {
        public final static e id = new e(0, Long.class, "id", true, "id");
        public final static e batchId = new e(1, Long.class, "batchId", false, "batchID");
        public final static e formatId = new e(2, String.class, "formatId", false, "format");
    }


    public LabelRecordDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        LabelRecord entity = (LabelRecord) obj;
        // Clearing first means a null id, batchId or formatId binds as NULL instead of the prior
        // entity's value.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long batchId = entity.batchId;
        if (batchId != null) {
            stmt.bindLong(2, batchId);
        }
 
        String formatId = entity.formatId;
        if (formatId != null) {
            stmt.bindString(3, formatId);
        }
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        LabelRecord entity = (LabelRecord) obj;
        stmt.c();
 
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
 
        Long batchId = entity.batchId;
        if (batchId != null) {
            stmt.a(2, batchId);
        }
 
        String formatId = entity.formatId;
        if (formatId != null) {
            stmt.a(3, formatId);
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
     * Columns follow the Properties order: 0 is id, 1 is batchId and 2 is formatId, and each may
     * be NULL.
     */
    @Override
    public final Object b(Cursor cursor) {
        LabelRecord entity = new LabelRecord(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getLong(1), // batchId
            cursor.isNull(2) ? null : cursor.getString(2) // formatId
        );
        return entity;
    }
    
    /**
     * Stores the row id on the entity and returns it as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        LabelRecord entity = (LabelRecord) obj;
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Object b(Object obj) {
        LabelRecord entity = (LabelRecord) obj;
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
        return ((LabelRecord) obj).id != null;
    }

    
}
