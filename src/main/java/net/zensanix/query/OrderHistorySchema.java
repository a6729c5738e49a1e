package net.zensanix.query;

/**
 * This class stores the information for the order history database.
 *
 */
public final class OrderHistorySchema {

    // SQL statements necessary to create the Order History database schema.
    public static final String[] createSql = {
            // Recent Order History Table
            "CREATE TABLE IF NOT EXISTS recentorderhistory(" +
                    "sku         TEXT NOT NULL," +
                    "sellingpack TEXT NOT NULL," +
                    "quantity    INT NOT NULL," +
                    "orderdate   DATE NOT NULL," +
                    "price       TEXT" +
                    ")",
            // Order Date Index
            "CREATE INDEX IF NOT EXISTS orderdateindex on recentorderhistory(orderdate)",
            // SKU Index
            "CREATE INDEX IF NOT EXISTS itemindex on recentorderhistory(sku)",
    };
}
