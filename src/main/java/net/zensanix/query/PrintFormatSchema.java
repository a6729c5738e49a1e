package net.zensanix.query;

/**
 * This class stores the information for interacting with the 
 * PrintingFormats database.
 *
 */
public final class PrintFormatSchema {

    // SQL to create the tables for the Remote Printing Formats
    public static final String[] createSql = {

            // Create the RemotePrintingFormats Table
            "CREATE TABLE IF NOT EXISTS PrintingFormatsTable(" +
                    "RemotePath  TEXT    PRIMARY KEY," +
                    "Contents    TEXT    NOT NULL, " +
                    "SequenceNumber INTEGER NOT NULL" +
            ")",

            // Create the PrintFormatsTable
            "CREATE TABLE print_order_formats(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "filename TEXT," +
                    "masterTemplate TEXT," +
                    "detailTemplate TEXT" +
            ")"
    };

    /**
     * SQL for upgrading the database to update the print order formats table.
     */
    public static final String[] migrationSql = {
            // Drop the print order formats table
            "DROP TABLE print_order_formats",
            // Create the table again
            "CREATE TABLE print_order_formats(" +
                    "id       \t\tINTEGER PRIMARY KEY AUTOINCREMENT," +
                    "filename \t\tTEXT," +
                    "masterTemplate \tTEXT," +
                    "detailTemplate \tTEXT" +
            ")"
    };
}
