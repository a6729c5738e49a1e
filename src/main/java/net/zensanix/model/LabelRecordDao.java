/*
 * Maps LabelRecord objects to rows of the labels table: a Long id key, an optional batchID and a
 * format string. Binding skips null fields so that they land as NULL, and updateKeyAfterInsert
 * writes the SQLite row id into a newly inserted entity. Both readers turn NULL columns back into
 * null fields.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LabelRecordDao extends AbstractDao<LabelRecord, Long> {

    public static final String TABLENAME = "labels";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        /**
         * batchId's column is batchID and formatId's column is format, and query code must use
         * these column names.
         */
        public final static Property batchId = new Property(1, Long.class, "batchId", false, "batchID");
        public final static Property formatId = new Property(2, String.class, "formatId", false, "format");
    }


    public LabelRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelRecord obj) {
        LabelRecord entity = (LabelRecord) obj;
        // A reused statement keeps earlier bindings, so clearing ensures each null field skipped
        // below becomes NULL.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // batchId is a nullable Long, so a label can be stored with no batch.
        Long batchId = entity.batchId;
        if (batchId != null) {
            stmt.bindLong(2, batchId);
        }
 
        // formatId holds text and is stored as NULL when unset.
        String formatId = entity.formatId;
        if (formatId != null) {
            stmt.bindString(3, formatId);
        }
    }

    /**
     * Same bindings as the overload above, for greenDAO's DatabaseStatement type.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelRecord obj) {
        LabelRecord entity = (LabelRecord) obj;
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

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final LabelRecord readEntity(Cursor cursor, int offset) {
        // Every column is null-checked, so any NULL in the row maps to a null field.
        LabelRecord entity = new LabelRecord(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getLong(1), // batchId
            cursor.isNull(2) ? null : cursor.getString(2) // formatId
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(LabelRecord obj, long rowId) {
        LabelRecord entity = (LabelRecord) obj;
        // For example, a label inserted with a null id that SQLite stores at row id 3 ends up with
        // entity.id equal to 3.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(LabelRecord obj) {
        LabelRecord entity = (LabelRecord) obj;
        // A null entity yields a null key.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(LabelRecord obj) {
        return ((LabelRecord) obj).id != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, LabelRecord entity, int offset) {
        // Refresh path with the same null handling as the constructor above.
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        entity.batchId = cursor.isNull(1) ? null : cursor.getLong(1);
        entity.formatId = cursor.isNull(2) ? null : cursor.getString(2);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
