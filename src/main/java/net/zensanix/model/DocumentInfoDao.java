/*
 * Maps DocumentInfo objects to rows of the documents table, keyed by a Long id in column 0. On
 * insert the id is bound only when it is set. updateKeyAfterInsert then copies the row id SQLite
 * returned back into the entity. The readers rebuild entities from cursor columns 0 to 7 in
 * Properties order, and readKey, getKey and hasKey all work from that same id.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DocumentInfoDao extends AbstractDao<DocumentInfo, Long> {

    public static final String TABLENAME = "documents";

    public static class Properties {
        /**
         * id is the only property whose fourth argument marks it as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property folder = new Property(1, String.class, "folder", false, "folder");
        public final static Property name = new Property(2, String.class, "name", false, "name");
        public final static Property identifier = new Property(3, String.class, "identifier", false, "identifier");
        public final static Property title = new Property(4, String.class, "title", false, "title");
        public final static Property mimeType = new Property(5, String.class, "mimeType", false, "mimetype");
        public final static Property fileSize = new Property(6, String.class, "fileSize", false, "fileSize");
        /**
         * dateCreated is a Long stored in an integer column. The other non-key fields are text,
         * fileSize included.
         */
        public final static Property dateCreated = new Property(7, Long.class, "dateCreated", false, "dateCreated");
    }


    public DocumentInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, DocumentInfo obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        // A reused statement keeps its old bindings. Clearing ensures that a new entity with a
        // null id reaches SQLite as NULL, not as the previous entity's id.
        stmt.clearBindings();
 
        Long id = entity.id;
        // Skipping a null id leaves parameter 1 NULL. updateKeyAfterInsert later fills the entity
        // from the returned row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The six text fields and dateCreated are bound without null checks, so each must be set
        // before binding. bindString rejects null.
        stmt.bindString(2, entity.folder);
        stmt.bindString(3, entity.name);
        stmt.bindString(4, entity.identifier);
        stmt.bindString(5, entity.title);
        stmt.bindString(6, entity.mimeType);
        stmt.bindString(7, entity.fileSize);
        stmt.bindLong(8, entity.dateCreated);
    }

    /**
     * Must stay in step with the SQLiteStatement overload above, since both write the same eight
     * parameters.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DocumentInfo obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.folder);
        stmt.bindString(3, entity.name);
        stmt.bindString(4, entity.identifier);
        stmt.bindString(5, entity.title);
        stmt.bindString(6, entity.mimeType);
        stmt.bindString(7, entity.fileSize);
        stmt.bindLong(8, entity.dateCreated);
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The isNull check turns a NULL key column into null rather than a number.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final DocumentInfo readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked. The remaining columns are read directly, and dateCreated
        // comes back through getLong.
        DocumentInfo entity = new DocumentInfo(
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getString(1), // folder
            cursor.getString(2), // name
            cursor.getString(3), // identifier
            cursor.getString(4), // title
            cursor.getString(5), // mimeType
            cursor.getString(6), // fileSize
            cursor.getLong(7) // dateCreated
        );
        return entity;
    }
    
    @Override
    protected final Long updateKeyAfterInsert(DocumentInfo obj, long rowId) {
        // For example, an entity inserted with a null id that SQLite stores at row id 42 gets
        // entity.id set to 42, and 42 is returned as its key.
        DocumentInfo entity = (DocumentInfo) obj;
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(DocumentInfo obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override    
    protected final boolean hasKey(DocumentInfo obj) {
        return ((DocumentInfo) obj).id != null;
    }

    @Override
    protected final void readEntity(Cursor cursor, DocumentInfo entity, int offset) {
        // Refreshes an existing instance in place, using the same column mapping as the
        // constructor path above.
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        entity.folder = cursor.getString(1);
        entity.name = cursor.getString(2);
        entity.identifier = cursor.getString(3);
        entity.title = cursor.getString(4);
        entity.mimeType = cursor.getString(5);
        entity.fileSize = cursor.getString(6);
        entity.dateCreated = cursor.getLong(7);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
