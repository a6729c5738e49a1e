/*
 * Maps LabelFormatRecord objects to PrintingFormatsTable, keyed by the RemotePath string rather
 * than a number. Because the caller supplies that key, updateKeyAfterInsert ignores the SQLite row
 * id and returns the path already on the entity. A Contents text and an int SequenceNumber
 * complete each row, and both are read back in Properties order.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LabelFormatRecordDao extends AbstractDao<LabelFormatRecord, String> {

    public static final String TABLENAME = "PrintingFormatsTable";

    public static class Properties {
        /**
         * This is a String primary key, and hasKey, getKey and readKey all use remotePath.
         */
        public final static Property remotePath = new Property(0, String.class, "remotePath", true, "RemotePath");
        public final static Property contents = new Property(1, String.class, "contents", false, "Contents");
        public final static Property sequenceNumber = new Property(2, int.class, "sequenceNumber", false, "SequenceNumber");
    }


    public LabelFormatRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelFormatRecord obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        // Clearing means a null remotePath or contents is sent as NULL rather than left over from
        // the previous bind.
        stmt.clearBindings();
 
        String remotePath = entity.remotePath;
        if (remotePath != null) {
            stmt.bindString(1, remotePath);
        }
 
        String contents = entity.contents;
        if (contents != null) {
            stmt.bindString(2, contents);
        }
        // sequenceNumber is a primitive int, so it is always bound. It is widened to long here and
        // narrowed back by getInt when read.
        stmt.bindLong(3, entity.sequenceNumber);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelFormatRecord obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        stmt.clearBindings();
 
        String remotePath = entity.remotePath;
        if (remotePath != null) {
            stmt.bindString(1, remotePath);
        }
 
        String contents = entity.contents;
        if (contents != null) {
            stmt.bindString(2, contents);
        }
        stmt.bindLong(3, entity.sequenceNumber);
    }

    @Override
    public final String readKey(Cursor cursor, int offset) {
        // A NULL path column gives a null key.
        return cursor.isNull(0) ? null : cursor.getString(0);
    }    

    @Override
    public final LabelFormatRecord readEntity(Cursor cursor, int offset) {
        LabelFormatRecord entity = new LabelFormatRecord(
            cursor.isNull(0) ? null : cursor.getString(0), // remotePath
            cursor.isNull(1) ? null : cursor.getString(1), // contents
            cursor.getInt(2) // sequenceNumber
        );
        return entity;
    }
    
    @Override
    protected final String updateKeyAfterInsert(LabelFormatRecord obj, long rowId) {
        // The row id is not used. For example, inserting a record whose remotePath is set returns
        // that same path as its key, and a record without a path returns null.
        return ((LabelFormatRecord) obj).remotePath;
    }
    
    @Override
    public final String getKey(LabelFormatRecord obj) {
        LabelFormatRecord entity = (LabelFormatRecord) obj;
        if(entity != null) {
            return entity.remotePath;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(LabelFormatRecord obj) {
        // Only a non-null path counts as a key, so a record with no path has none.
        return ((LabelFormatRecord) obj).remotePath != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, LabelFormatRecord entity, int offset) {
        entity.remotePath = cursor.isNull(0) ? null : cursor.getString(0);
        entity.contents = cursor.isNull(1) ? null : cursor.getString(1);
        // A primitive int cannot hold null, so this column gets no isNull check.
        entity.sequenceNumber = cursor.getInt(2);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
