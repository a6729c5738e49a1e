/*
 * Maps LabelField key/value pairs to rows of the label_fields table. Each row has its own Long id
 * key in column 0 plus a labelID column holding a Long. On insert the id is bound only when
 * present, and SQLite's row id is then copied into the entity. The readers rebuild the four
 * columns in Properties order.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LabelFieldRecordDao extends AbstractDao<LabelField, Long> {

    public static final String TABLENAME = "label_fields";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        /**
         * The Java property is labelId, but the column is spelled labelID, and queries must use
         * the column name.
         */
        public final static Property labelId = new Property(1, Long.class, "labelId", false, "labelID");
        public final static Property key = new Property(2, String.class, "key", false, "key");
        public final static Property value = new Property(3, String.class, "value", false, "value");
    }


    public LabelFieldRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelField obj) {
        LabelField entity = (LabelField) obj;
        // Clearing before binding means a null id, key or value reaches SQLite as NULL instead of
        // the previous entity's binding.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // labelId is bound unconditionally, so it must always be set. Unlike key and value, it has
        // no NULL path.
        stmt.bindLong(2, entity.labelId);
 
        String key = entity.key;
        if (key != null) {
            stmt.bindString(3, key);
        }
 
        // key and value are both optional, and either may be stored as NULL.
        String value = entity.value;
        if (value != null) {
            stmt.bindString(4, value);
        }
    }

    /**
     * Mirror of the SQLiteStatement overload; keep the two in step when the columns change.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelField obj) {
        LabelField entity = (LabelField) obj;
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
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

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final LabelField readEntity(Cursor cursor, int offset) {
        // labelId is read with getLong and no null check, so a NULL in that column cannot come
        // back as null.
        LabelField entity = new LabelField(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // labelId
            cursor.isNull(2) ? null : cursor.getString(2), // key
            cursor.isNull(3) ? null : cursor.getString(3) // value
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(LabelField obj, long rowId) {
        LabelField entity = (LabelField) obj;
        // For example, after an insert with a null id where SQLite returns row id 15, the entity's
        // id becomes 15.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(LabelField obj) {
        LabelField entity = (LabelField) obj;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(LabelField obj) {
        return ((LabelField) obj).id != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, LabelField entity, int offset) {
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        // Matches the constructor path: labelId is the only column read without a null check.
        entity.labelId = cursor.getLong(1);
        entity.key = cursor.isNull(2) ? null : cursor.getString(2);
        entity.value = cursor.isNull(3) ? null : cursor.getString(3);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
