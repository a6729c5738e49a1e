package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.e;

/**
 * Maps AssortmentListing to the assortment_listing table. No key column is read or assigned, so
 * the key methods below return null or false.
 */
public class AssortmentListingDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "assortment_listing";

    public static class Properties {
        public final static e customerId = new e(0, String.class, "customerId", false, "CustID");
        public final static e orderType = new e(1, String.class, "orderType", false, "OrderType");
        public final static e assortment = new e(2, String.class, "assortment", false, "assortment");
    }


    public AssortmentListingDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    /**
     * Bind indexes are 1-based and follow the Properties order, so label goes to index 3, which is
     * the assortment column.
     */
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        AssortmentListing entity = (AssortmentListing) obj;
        // Clearing first means a skipped label binds as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // bindString rejects null, so customerId and orderType must be set before binding.
        stmt.bindString(1, entity.customerId);
        stmt.bindString(2, entity.orderType);
 
        String label = entity.label;
        if (label != null) {
            stmt.bindString(3, label);
        }
    }

    /**
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        AssortmentListing entity = (AssortmentListing) obj;
        stmt.c();
 
        stmt.a(1, entity.customerId);
        stmt.a(2, entity.orderType);
 
        String label = entity.label;
        if (label != null) {
            stmt.a(3, label);
        }
    }

    @Override
    public final Object a(Cursor cursor) {
        return null;
    }    

    /**
     * Cursor columns are 0-based and follow the same order, so column 2 fills label.
     */
    @Override
    public final Object b(Cursor cursor) {
        AssortmentListing entity = new AssortmentListing(
            cursor.getString(0), // customerId
            cursor.getString(1), // orderType
            cursor.isNull(2) ? null : cursor.getString(2) // label
        );
        return entity;
    }
    
    @Override
    public final Object a(Object obj, long rowId) {
        return null;
    }
    
    @Override
    public final Object b(Object obj) {
        return null;
    }

    @Override    
    public final boolean a(Object obj) {
        return false;
    }

    
}
