/*
 * Maps OrderInfo objects to rows of the recentorderhistory table, which has no primary key. The
 * entity field names differ from the columns: name goes to sku, orderedDate to orderdate, sellPack
 * to sellingpack and cost to price. The order date is stored as a millisecond count and rebuilt as
 * a Date when read. The key hooks return null or false.
 */
package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class OrderHistoryDetailDao extends AbstractDao<OrderInfo, Void> {

    public static final String TABLENAME = "recentorderhistory";

    public static class Properties {
        public final static Property sku = new Property(0, String.class, "sku", false, "sku");
        /**
         * orderDate is a Date property, held in the column as the long returned by Date.getTime.
         */
        public final static Property orderDate = new Property(1, Date.class, "orderDate", false, "orderdate");
        /**
         * quantity is a primitive int and is therefore always bound.
         */
        public final static Property quantity = new Property(2, int.class, "quantity", false, "quantity");
        public final static Property sellingPack = new Property(3, String.class, "sellingPack", false, "sellingpack");
        public final static Property price = new Property(4, String.class, "price", false, "price");
    }


    public OrderHistoryDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    protected final void bindValues(SQLiteStatement stmt, OrderInfo obj) {
        OrderInfo entity = (OrderInfo) obj;
        // Clearing ensures that a null sku, date, pack or price becomes NULL instead of a value
        // left from the prior entity.
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
 
        // Stores milliseconds. For example, a Date whose getTime() is 5000 is written as 5000 and
        // read back as new Date(5000), an equal Date.
        Date orderDate = entity.orderedDate;
        if (orderDate != null) {
            stmt.bindLong(2, orderDate.getTime());
        }
        stmt.bindLong(3, entity.quantity);
 
        String sellingPack = entity.sellPack;
        if (sellingPack != null) {
            stmt.bindString(4, sellingPack);
        }
 
        String price = entity.cost;
        if (price != null) {
            stmt.bindString(5, price);
        }
    }

    /**
     * Mirror of the SQLiteStatement overload, and the field-to-column renaming must match in both.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OrderInfo obj) {
        OrderInfo entity = (OrderInfo) obj;
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
 
        Date orderDate = entity.orderedDate;
        if (orderDate != null) {
            stmt.bindLong(2, orderDate.getTime());
        }
        stmt.bindLong(3, entity.quantity);
 
        String sellingPack = entity.sellPack;
        if (sellingPack != null) {
            stmt.bindString(4, sellingPack);
        }
 
        String price = entity.cost;
        if (price != null) {
            stmt.bindString(5, price);
        }
    }

    @Override
    public final Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public final OrderInfo readEntity(Cursor cursor, int offset) {
        // A NULL orderdate gives a null Date; otherwise the stored milliseconds go straight into
        // new Date.
        OrderInfo entity = new OrderInfo(
            cursor.isNull(0) ? null : cursor.getString(0), // name
            cursor.isNull(1) ? null : new java.util.Date(cursor.getLong(1)), // orderDate
            cursor.getInt(2), // quantity
            cursor.isNull(3) ? null : cursor.getString(3), // sellPack
            cursor.isNull(4) ? null : cursor.getString(4) // price
        );
        return entity;
    }
    
    @Override
    protected final Void updateKeyAfterInsert(OrderInfo obj, long rowId) {
        // There is no key column, so the SQLite row id is discarded.
        return null;
    }
    
    @Override
    public final Void getKey(OrderInfo obj) {
        return null;
    }

    @Override    
    protected final boolean hasKey(OrderInfo obj) {
        // Always false, and getKey and readKey likewise return null, so rows of this table cannot
        // be addressed by key.
        return false;
    }

    @Override
    protected final void readEntity(Cursor cursor, OrderInfo entity, int offset) {
        entity.name = cursor.isNull(0) ? null : cursor.getString(0);
        entity.orderedDate = cursor.isNull(1) ? null : new java.util.Date(cursor.getLong(1));
        // quantity is a primitive int, read without a null check.
        entity.quantity = cursor.getInt(2);
        entity.sellPack = cursor.isNull(3) ? null : cursor.getString(3);
        entity.cost = cursor.isNull(4) ? null : cursor.getString(4);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
