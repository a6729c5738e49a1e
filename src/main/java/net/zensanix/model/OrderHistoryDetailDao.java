package net.zensanix.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import org.greenrobot.greendao.e;

/**
 * Maps OrderInfo to recentorderhistory. There is no key column, so the key methods return null or
 * false and the row id is not kept on the entity.
 */
public class OrderHistoryDetailDao extends org.greenrobot.greendao.a_2 {

    public static final String TABLENAME = "recentorderhistory";

    public static class Properties {
        public final static e sku = new e(0, String.class, "sku", false, "sku");
        public final static e orderDate = new e(1, Date.class, "orderDate", false, "orderdate");
        public final static e quantity = new e(2, int.class, "quantity", false, "quantity");
        public final static e sellingPack = new e(3, String.class, "sellingPack", false, "sellingpack");
        public final static e price = new e(4, String.class, "price", false, "price");
    }


    public OrderHistoryDetailDao(org.greenrobot.greendao.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

 
    @Override
    public final void a(SQLiteStatement stmt, Object obj) {
        // Entity fields map to differently named columns: name to sku, orderedDate to orderdate,
        // sellPack to sellingpack and cost to price.
        OrderInfo entity = (OrderInfo) obj;
        stmt.clearBindings();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.bindString(1, sku);
        }
 
        Date orderDate = entity.orderedDate;
        if (orderDate != null) {
            // Dates are stored as epoch milliseconds. For example, a Date one second after the
            // epoch is stored as 1000.
            stmt.bindLong(2, orderDate.getTime());
        }
        // quantity is always bound and read back with getInt, so it is never null.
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
     * Uses the same indexes and null handling as the SQLiteStatement overload; change both
     * together.
     */
    @Override
    public final void a(org.greenrobot.greendao.a.b_2 stmt, Object obj) {
        OrderInfo entity = (OrderInfo) obj;
        stmt.c();
 
        String sku = entity.name;
        if (sku != null) {
            stmt.a(1, sku);
        }
 
        Date orderDate = entity.orderedDate;
        if (orderDate != null) {
            stmt.a(2, orderDate.getTime());
        }
        stmt.a(3, entity.quantity);
 
        String sellingPack = entity.sellPack;
        if (sellingPack != null) {
            stmt.a(4, sellingPack);
        }
 
        String price = entity.cost;
        if (price != null) {
            stmt.a(5, price);
        }
    }

    @Override
    public final Object a(Cursor cursor) {
        return null;
    }    

    /**
     * Column 1 is rebuilt as a Date from its millisecond value, and NULL stays null.
     */
    @Override
    public final Object b(Cursor cursor) {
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
