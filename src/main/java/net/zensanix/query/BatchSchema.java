package net.zensanix.query;

/**
 * The information for the batch database.
 *
 */
public final class BatchSchema {

    // SQL statements to create the database schema for the Batches database.
    public static String[] createSql = {
            // Batches Table
            "CREATE TABLE IF NOT EXISTS batches(" +
                    "id       INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name     TEXT" +
                    ")",
            // Label Table
            "CREATE TABLE IF NOT EXISTS labels(" +
                    "id       INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "batchID  INTEGER," +
                    "format   TEXT NOT NULL," +
                    "FOREIGN KEY(batchID) REFERENCES batches(id)" +
                    ")",
            // Label Fields Table
            "CREATE TABLE IF NOT EXISTS label_fields(" +
                    "id       INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "labelID  INTEGER NOT NULL," +
                    "key      TEXT," +
                    "value    TEXT," +
                    "FOREIGN KEY(labelID) REFERENCES labels(id)" +
                    ")",
            // Indexing
            "CREATE INDEX IF NOT EXISTS label_lookup ON labels(batchID)",
            "CREATE INDEX IF NOT EXISTS label_field_lookup ON label_fields(labelID, key)",
            "CREATE INDEX IF NOT EXISTS label_fields_lookup ON label_fields(labelID)"
    };
}
