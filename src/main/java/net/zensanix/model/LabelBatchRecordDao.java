/*
 * Maps rows of the batches table, each an id and a name, to NamedId objects. New instances built
 * by readEntity are LabelBatchRecord, while binding and key handling accept any NamedId. The id in
 * column 0 is the Long key, and it is filled from the SQLite row id after an insert.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LabelBatchRecordDao extends AbstractDao<NamedId, Long> {

    public static final String TABLENAME = "batches";

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "name");
    }


    public LabelBatchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, NamedId obj) {
        NamedId entity = (NamedId) obj;
        // Clearing is what makes a skipped null id or name reach the statement as NULL rather than
        // as a stale value.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Both fields are optional here, and a null name is stored as NULL.
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NamedId obj) {
        NamedId entity = (NamedId) obj;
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

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final NamedId readEntity(Cursor cursor, int offset) {
        // The declared return type is NamedId, but the object is a LabelBatchRecord, so callers
        // that need that subtype must cast.
        NamedId entity = new LabelBatchRecord(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1) // name
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(NamedId obj, long rowId) {
        NamedId entity = (NamedId) obj;
        // Writes the new row id into the id field of NamedId. For example, rowId 7 gives id 7,
        // which getKey then returns.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(NamedId obj) {
        NamedId entity = (NamedId) obj;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(NamedId obj) {
        return ((NamedId) obj).id != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, NamedId entity, int offset) {
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        // A NULL name column comes back as a null name, matching how binding stored it.
        entity.name = cursor.isNull(1) ? null : cursor.getString(1);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
