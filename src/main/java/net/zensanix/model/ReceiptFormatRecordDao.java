package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps ReceiptFormatRecord to print_order_formats, keyed by the Long id. filename and both
 * templates are text that may be null.
 */
public class ReceiptFormatRecordDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "print_order_formats";

    public static class Properties {
        public final static e id = new e(0, Long.class, "id", true, "id");
        public final static e filename = new e(1, String.class, "filename", false, "filename");
        public final static e masterTemplate = new e(2, String.class, "masterTemplate", false, "masterTemplate");
        public final static e detailTemplate = new e(3, String.class, "detailTemplate", false, "detailTemplate");
    }


    public ReceiptFormatRecordDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        // Clearing first means any null field binds as NULL instead of keeping the previous
        // entity's value.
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

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        stmt.c();
 
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
 
        String filename = entity.filename;
        if (filename != null) {
            stmt.a(2, filename);
        }
 
        String masterTemplate = entity.masterTemplate;
        if (masterTemplate != null) {
            stmt.a(3, masterTemplate);
        }
 
        String detailTemplate = entity.detailTemplate;
        if (detailTemplate != null) {
            stmt.a(4, detailTemplate);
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
     * Columns 0 to 3 follow the Properties order, and every one may be NULL.
     */
    @Override
    public final Object b(Cursor cursor) {
        ReceiptFormatRecord entity = new ReceiptFormatRecord(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.isNull(1) ? null : cursor.getString(1), // filename
            cursor.isNull(2) ? null : cursor.getString(2), // masterTemplate
            cursor.isNull(3) ? null : cursor.getString(3) // detailTemplate
        );
        return entity;
    }
    
    /**
     * Stores the row id on the entity and returns it as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public final Object b(Object obj) {
        ReceiptFormatRecord entity = (ReceiptFormatRecord) obj;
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
        return ((ReceiptFormatRecord) obj).id != null;
    }

    
}
