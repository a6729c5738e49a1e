/*
 * Maps NameCount objects to rows with a sku column and a sequencenumber column. The name field
 * goes to sku and the count field goes to sequencenumber. No key is defined, so the row id after
 * an insert is dropped and the key hooks return null or false.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SearchFilterItemDao extends AbstractDao<NameCount, Void> {

    public static final String TABLENAME = "searchfilters";

    public static class Properties {
        /**
         * Ordinal 0 is bound at parameter 1 and read from column 0; ordinal 1 is bound at
         * parameter 2 and read from column 1.
         */
        public final static Property sku = new Property(0, String.class, "sku", false, "sku");
        public final static Property sequenceNumber = new Property(1, int.class, "sequencenumber", false, "sequencenumber");
    }


    public SearchFilterItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, NameCount obj) {
        NameCount entity = (NameCount) obj;
        // Clearing ensures a null name becomes NULL rather than a leftover value.
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
        // count is always bound. For example, a NameCount with count 4 stores 4 in sequencenumber.
        stmt.bindLong(2, entity.count);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NameCount obj) {
        NameCount entity = (NameCount) obj;
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
        stmt.bindLong(2, entity.count);
    }

    @Override
    public final Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public final NameCount readEntity(Cursor cursor, int offset) {
        // The second column comes back through getInt into count, with no null check.
        NameCount entity = new NameCount(
            cursor.isNull(0) ? null : cursor.getString(0), // sku
            cursor.getInt(1) // sequenceNumber
        );
        return entity;
    }
    
    @Override
    protected final Void updateKeyAfterInsert(NameCount obj, long rowId) {
        return null;
    }
    
    @Override
    public final Void getKey(NameCount obj) {
        return null;
    }

    @Override    
    protected final boolean hasKey(NameCount obj) {
        // Always false, since no column is a key.
        return false;
    }

    @Override
    protected final void readEntity(Cursor cursor, NameCount entity, int offset) {
        // Same mapping as the constructor path above.
        entity.name = cursor.isNull(0) ? null : cursor.getString(0);
        entity.count = cursor.getInt(1);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
