package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps SearchFilter to searchfilters as three nullable text columns, with no key column.
 */
public class SearchFilterDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "searchfilters";

    public static class Properties {
        public final static e custId = new e(0, String.class, "custID", false, "CustID");
        public final static e templateName = new e(1, String.class, "templateName", false, "TemplateName");
        public final static e templateId = new e(2, String.class, "templateID", false, "TemplateID");
    }


    public SearchFilterDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        SearchFilter entity = (SearchFilter) obj;
        // Clearing first means a null field binds as NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        String custId = entity.custId;
        if (custId != null) {
            stmt.bindString(1, custId);
        }
 
        String templateName = entity.templateName;
        if (templateName != null) {
            stmt.bindString(2, templateName);
        }
 
        String templateId = entity.templateId;
        if (templateId != null) {
            stmt.bindString(3, templateId);
        }
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        SearchFilter entity = (SearchFilter) obj;
        stmt.c();
 
        String custId = entity.custId;
        if (custId != null) {
            stmt.a(1, custId);
        }
 
        String templateName = entity.templateName;
        if (templateName != null) {
            stmt.a(2, templateName);
        }
 
        String templateId = entity.templateId;
        if (templateId != null) {
            stmt.a(3, templateId);
        }
    }

    /**
     * There is no key column, so no key is read from a row.
     */
    @Override
    public final Object a(Cursor cursor) {
        return null;
    }    

    /**
     * Columns 0 to 2 follow the Properties order, and each may be NULL.
     */
    @Override
    public final Object b(Cursor cursor) {
        SearchFilter entity = new SearchFilter(
            cursor.isNull(0) ? null : cursor.getString(0), // custId
            cursor.isNull(1) ? null : cursor.getString(1), // templateName
            cursor.isNull(2) ? null : cursor.getString(2) // templateId
        );
        return entity;
    }
    
    /**
     * The row id is not stored on the entity, and null is returned as the key.
     */
    @Override
    public final Object a(Object obj, long rowId) {
        return null;
    }
    
    @Override
    public final Object b(Object obj) {
        return null;
    }

    /**
     * Always false, so entities of this type never report a key.
     */
    @Override    
    public final boolean a(Object obj) {
        return false;
    }

    
}
