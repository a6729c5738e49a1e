/*
 * Maps AssortmentListing objects to and from rows of the assortment_listing table for greenDAO.
 * The Properties order sets the column layout. The bind methods use it as 1-based statement
 * parameters, and the cursor readers use it as 0-based column indexes. The table declares no
 * primary key, so every key hook returns null or false.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AssortmentListingDao extends AbstractDao<AssortmentListing, Void> {

    public static final String TABLENAME = "assortment_listing";

    /**
     * Ordinal n here is statement parameter n+1 and cursor column n. For example, the assortment
     * column has ordinal 2, so it is bound at parameter 3 from the entity's label and read from
     * cursor column 2.
     */
    public static class Properties {
        public final static Property customerId = new Property(0, String.class, "customerId", false, "CustID");
        public final static Property orderType = new Property(1, String.class, "orderType", false, "OrderType");
        public final static Property assortment = new Property(2, String.class, "assortment", false, "assortment");
    }


    public AssortmentListingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, AssortmentListing obj) {
        AssortmentListing entity = (AssortmentListing) obj;
        // Clearing first matters because a compiled statement can be reused. Without it, a null
        // label would leave the previous entity's value bound instead of NULL.
        stmt.clearBindings();
 
        // customerId and orderType are bound without a null check, so callers must set both.
        // Android's bindString rejects null.
        stmt.bindString(1, entity.customerId);
        stmt.bindString(2, entity.orderType);
 
        // label is the only optional field; when it is null, parameter 3 stays NULL after the
        // clear above.
        String label = entity.label;
        if (label != null) {
            stmt.bindString(3, label);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AssortmentListing obj) {
        AssortmentListing entity = (AssortmentListing) obj;
        stmt.clearBindings();
 
        stmt.bindString(1, entity.customerId);
        stmt.bindString(2, entity.orderType);
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(3, label);
        }
    }

    @Override
    public final Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public final AssortmentListing readEntity(Cursor cursor, int offset) {
        // Columns are read from fixed indexes 0 to 2, so the cursor must put these three columns
        // first. Only the label column goes through an isNull check.
        AssortmentListing entity = new AssortmentListing(
            cursor.getString(0), // customerId
            cursor.getString(1), // orderType
            cursor.isNull(2) ? null : cursor.getString(2) // label
        );
        return entity;
    }
    
    @Override
    protected final Void updateKeyAfterInsert(AssortmentListing obj, long rowId) {
        return null;
    }
    
    @Override
    public final Void getKey(AssortmentListing obj) {
        return null;
    }

    @Override    
    protected final boolean hasKey(AssortmentListing obj) {
        // Always false, since no column is declared as a key. getKey, readKey and
        // updateKeyAfterInsert likewise return null.
        return false;
    }

    @Override
    protected final void readEntity(Cursor cursor, AssortmentListing entity, int offset) {
        entity.customerId = cursor.getString(0);
        entity.orderType = cursor.getString(1);
        entity.label = cursor.isNull(2) ? null : cursor.getString(2);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
