/*
 * Maps SearchFilter objects to rows of the searchfilters table, each holding three text columns:
 * CustID, TemplateName and TemplateID. The table has no primary key, so the key hooks return null
 * or false and the row id after an insert is dropped. Binding and reading use the same fixed
 * order, converting between NULL and null in both directions.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchFilterDao extends AbstractDao<SearchFilter, Void> {

    public static final String TABLENAME = "searchfilters";

    public static class Properties {
        /**
         * The Java property name is custID but the entity field is custId, and the column is
         * CustID.
         */
        public final static Property custId = new Property(0, String.class, "custID", false, "CustID");
        /**
         * Column names here are capitalized, as TemplateName and TemplateID, and differ from the
         * Java names.
         */
        public final static Property templateName = new Property(1, String.class, "templateName", false, "TemplateName");
        public final static Property templateId = new Property(2, String.class, "templateID", false, "TemplateID");
    }


    public SearchFilterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchFilter obj) {
        SearchFilter entity = (SearchFilter) obj;
        // Clearing keeps a null field from inheriting the previous row's binding.
        stmt.clearBindings();
 
        String custId = entity.custId;
        if (custId != null) {
            stmt.bindString(1, custId);
        }
 
        String templateName = entity.templateName;
        if (templateName != null) {
            stmt.bindString(2, templateName);
        }
 
        // All three fields are optional strings, stored as NULL when null.
        String templateId = entity.templateId;
        if (templateId != null) {
            stmt.bindString(3, templateId);
        }
    }

    /**
     * Must match the SQLiteStatement overload parameter for parameter.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchFilter obj) {
        SearchFilter entity = (SearchFilter) obj;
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

    @Override
    public final Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public final SearchFilter readEntity(Cursor cursor, int offset) {
        // Reads columns 0 to 2 in Properties order, each with its own null check.
        SearchFilter entity = new SearchFilter(
            cursor.isNull(0) ? null : cursor.getString(0), // custId
            cursor.isNull(1) ? null : cursor.getString(1), // templateName
            cursor.isNull(2) ? null : cursor.getString(2) // templateId
        );
        return entity;
    }
    
    @Override
    protected final Void updateKeyAfterInsert(SearchFilter obj, long rowId) {
        return null;
    }
    
    @Override
    public final Void getKey(SearchFilter obj) {
        return null;
    }

    @Override    
    protected final boolean hasKey(SearchFilter obj) {
        // Always false, since no column is declared as a key; getKey and readKey also return null.
        return false;
    }

    @Override
    protected final void readEntity(Cursor cursor, SearchFilter entity, int offset) {
        // Fills an existing instance using the same mapping as the constructor path.
        entity.custId = cursor.isNull(0) ? null : cursor.getString(0);
        entity.templateName = cursor.isNull(1) ? null : cursor.getString(1);
        entity.templateId = cursor.isNull(2) ? null : cursor.getString(2);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
