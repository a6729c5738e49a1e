/*
 * Maps ReceiptFormatRecord objects to the print_order_formats table: a Long id key plus a filename
 * and two template texts, masterTemplate and detailTemplate. Binding writes only non-null fields,
 * so the rest become NULL, and after an insert the SQLite row id becomes the entity's id. Both
 * readers use the same fixed column positions, 0 to 3, and map every NULL to null.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ReceiptFormatRecordDao extends AbstractDao<ReceiptFormatRecord, Long> {

    public static final String TABLENAME = "print_order_formats";

    public static class Properties {
        /**
         * id is the only primary key, and the three text columns share their Java names.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property filename = new Property(1, String.class, "filename", false, "filename");
        public final static Property masterTemplate = new Property(2, String.class, "masterTemplate", false, "masterTemplate");
        public final static Property detailTemplate = new Property(3, String.class, "detailTemplate", false, "detailTemplate");
    }


    public ReceiptFormatRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, ReceiptFormatRecord obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        // Clearing is required for the null-skipping below; otherwise a missing template would
        // keep the previous record's text bound.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL for the insert, and updateKeyAfterInsert then stores
        // the returned row id.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filename = entity.filename;
        if (filename != null) {
            stmt.bindString(2, filename);
        }
 
        // Each template is optional, so a record may carry a master template, a detail template,
        // both or neither.
        String masterTemplate = entity.masterTemplate;
        if (masterTemplate != null) {
            stmt.bindString(3, masterTemplate);
        }
 
        String detailTemplate = entity.detailTemplate;
        if (detailTemplate != null) {
            stmt.bindString(4, detailTemplate);
        }
    }

    /**
     * Same four bindings as above, for greenDAO's DatabaseStatement type; keep it matching the
     * SQLiteStatement version.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ReceiptFormatRecord obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String filename = entity.filename;
        if (filename != null) {
            stmt.bindString(2, filename);
        }
 
        String masterTemplate = entity.masterTemplate;
        if (masterTemplate != null) {
            stmt.bindString(3, masterTemplate);
        }
 
        String detailTemplate = entity.detailTemplate;
        if (detailTemplate != null) {
            stmt.bindString(4, detailTemplate);
        }
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads the key from column 0, and a NULL there gives a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final ReceiptFormatRecord readEntity(Cursor cursor, int offset) {
        // Each column passes through an isNull check, so NULL filenames and templates come back as
        // null.
        ReceiptFormatRecord entity = new ReceiptFormatRecord(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // filename
            cursor.isNull(2) ? null : cursor.getString(2), // masterTemplate
            cursor.isNull(3) ? null : cursor.getString(3) // detailTemplate
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(ReceiptFormatRecord obj, long rowId) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        // For example, a record inserted with a null id and stored at row id 2 gets id 2, which
        // getKey then returns.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(ReceiptFormatRecord obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(ReceiptFormatRecord obj) {
        // True once the id is set, either by the caller or by updateKeyAfterInsert.
        return ((ReceiptFormatRecord) obj).id != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, ReceiptFormatRecord entity, int offset) {
        // In-place refresh with the same mapping as the constructor path.
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        entity.filename = cursor.isNull(1) ? null : cursor.getString(1);
        entity.masterTemplate = cursor.isNull(2) ? null : cursor.getString(2);
        entity.detailTemplate = cursor.isNull(3) ? null : cursor.getString(3);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
