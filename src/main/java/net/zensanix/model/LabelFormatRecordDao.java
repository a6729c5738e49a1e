package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps LabelFormatRecord to PrintingFormatsTable, keyed by the remotePath string rather than a
 * numeric id.
 */
public class LabelFormatRecordDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "PrintingFormatsTable";

    public static class Properties {
        public final static e remotePath = new e(0, String.class, "remotePath", true, "RemotePath");
        public final static e contents = new e(1, String.class, "contents", false, "Contents");
        public final static e sequenceNumber = new e(2, int.class, "sequenceNumber", false, "SequenceNumber");
    }


    public LabelFormatRecordDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        // Clearing first means a null remotePath or contents binds as NULL instead of keeping the
        // previous binding.
        stmt.clearBindings();
 
        String remotePath = entity.remotePath;
        if (remotePath != null) {
            stmt.bindString(1, remotePath);
        }
 
        String contents = entity.contents;
        if (contents != null) {
            stmt.bindString(2, contents);
        }
        // sequenceNumber is an int that is widened to long for binding and read back with getInt.
        stmt.bindLong(3, entity.sequenceNumber);
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        stmt.c();
 
        String remotePath = entity.remotePath;
        if (remotePath != null) {
            stmt.a(1, remotePath);
        }
 
        String contents = entity.contents;
        if (contents != null) {
            stmt.a(2, contents);
        }
        stmt.a(3, entity.sequenceNumber);
    }

    /**
     * The key is the remotePath text in column 0, or null when that column is NULL.
     */
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getString(0);
    }    

    @Override
    public final Object b(Cursor cursor) {
        LabelFormatRecord entity = new LabelFormatRecord(
            cursor.isNull(0) ? null : cursor.getString(0), // remotePath
            cursor.isNull(1) ? null : cursor.getString(1), // contents
            cursor.getInt(2) // sequenceNumber
        );
        return entity;
    }
    
    /**
     * The row id is ignored. The key stays remotePath, and the entity is left unchanged.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        return ((LabelFormatRecord) obj).remotePath;
    }
    
    @Override
    public final Object b(Object obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        if(entity != null) {
            return entity.remotePath;
        } else {
            return null;
        }
    }

    /**
     * An entity counts as keyed only when remotePath is non-null.
     */
    @Override    
    public final boolean a(Object obj) {
        return ((LabelFormatRecord) obj).remotePath != null;
    }

    
}
