package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps DocumentInfo to the documents table, keyed by the Long id in column 0.
 */
public class DocumentInfoDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "documents";

    public static class Properties {
        public final static e id = new e(0, Long.class, "id", true, "id");
        public final static e folder = new e(1, String.class, "folder", false, "folder");
        public final static e name = new e(2, String.class, "name", false, "name");
        public final static e identifier = new e(3, String.class, "identifier", false, "identifier");
        public final static e title = new e(4, String.class, "title", false, "title");
        public final static e mimeType = new e(5, String.class, "mimeType", false, "mimetype");
        public final static e fileSize = new e(6, String.class, "fileSize", false, "fileSize");
        public final static e dateCreated = new e(7, Long.class, "dateCreated", false, "dateCreated");
    }


    public DocumentInfoDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        // Clearing first means a null id stays unbound, so the slot holds NULL rather than the
        // last entity's id.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These six strings are bound without null checks, and bindString rejects null, so all of
        // them must be set.
        stmt.bindString(2, entity.folder);
        stmt.bindString(3, entity.name);
        stmt.bindString(4, entity.identifier);
        stmt.bindString(5, entity.title);
        stmt.bindString(6, entity.mimeType);
        stmt.bindString(7, entity.fileSize);
        // dateCreated is always bound and is read back with getLong, never as null.
        stmt.bindLong(8, entity.dateCreated);
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        stmt.c();
 
        Long id = entity.id;
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.folder);
        stmt.a(3, entity.name);
        stmt.a(4, entity.identifier);
        stmt.a(5, entity.title);
        stmt.a(6, entity.mimeType);
        stmt.a(7, entity.fileSize);
        stmt.a(8, entity.dateCreated);
    }

    /**
     * Returns the key from column 0, or null when that column is NULL.
     */
    @Override
    public final Object a(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    @Override
    public final Object b(Cursor cursor) {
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
    
    /**
     * Copies the new row id into the entity and returns it as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        DocumentInfo entity = (DocumentInfo) obj;
        entity.id = rowId;
        return rowId;
    }
    
    /**
     * A null entity yields a null key instead of an exception.
     */
    @Override
    public final Object b(Object obj) {
        DocumentInfo entity = (DocumentInfo) obj;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * True once the entity has an id, for example after the row id has been copied in above.
     */
    @Override    
    public final boolean a(Object obj) {
        return ((DocumentInfo) obj).id != null;
    }

    
}
