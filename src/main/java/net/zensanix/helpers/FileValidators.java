/*
 * Shared FileDownloader.FileProcessor checks that accept a downloaded file by returning true and
 * reject it by returning false, logging the reason through Logger2 when they reject. By kind, they
 * check for a non-zero length, check that SQLite can open the file read-write, check that the
 * top-level JSON value is an object or an array, and check that the required tables exist and hold
 * rows. The database checks close what they open and catch SQLiteException instead of letting it
 * escape.
 */
package net.zensanix.helpers;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import net.zensanix.data.Logger2;

@SuppressWarnings("WeakerAccess")
public final class FileValidators {

    public static FileDownloader.FileProcessor nonEmptyValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            // A zero-length file fails; a missing file also reports length 0, so it fails too.
            if (file.length() == 0) {
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed: The file is empty.");
            }
            return file.length() != 0;
        }
    };
    public static FileDownloader.FileProcessor sqliteValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            SQLiteDatabase database;
            try {
                // Only an open that succeeds, followed by a close, counts as valid; any
                // SQLiteException rejects the file.
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                database.close();
            } catch (SQLiteException e) {
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed to open sq3 file.");
                return false;
            }
            return true;
        }
    };

    public static FileDownloader.FileProcessor jsonValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            try (FileReader reader = new FileReader(file)) {
                new com.google.gson.JsonParser();
                // getAsJsonObject throws IllegalStateException unless the top level is an object,
                // so [1,2] fails here while {"a":1} passes.
                com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException | JsonIOException | JsonSyntaxException | IllegalStateException e) {
                e.printStackTrace();
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed to open json file.");
                return false;
            }
            return true;
        }
    };
    public static FileDownloader.FileProcessor customersTableValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            SQLiteDatabase database = null;
            long count;
            try {
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                // queryNumEntries counts the rows of customers and throws SQLiteException if the
                // table is missing; the catch logs that case as a table that does not exist.
                count = DatabaseUtils.queryNumEntries(database, "customers");
                database.close();
                // An empty table is only logged here; the false result comes from the count != 0
                // check below.
                if (count == 0) {
                    Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed: The customers table is empty.");
                }
            } catch (SQLiteException e) {
                // database is still null if openDatabase itself threw.
                if (database != null && database.isOpen()) {
                    database.close();
                }
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed: The customers table does not exist.");
                return false;
            }
            return count != 0;
        }
    };

    public static FileDownloader.FileProcessor categoryItemsValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            SQLiteDatabase database = null;
            long count1;
            long count2;
            try {
                database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                // Both categories and items must exist and each hold at least one row; for
                // example, counts of 5 and 0 fail.
                count1 = DatabaseUtils.queryNumEntries(database, "categories");
                count2 = DatabaseUtils.queryNumEntries(database, "items");
                database.close();
                if (count1 == 0 || count2 == 0) {
                    Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed: One or more tables are empty.");
                }
            } catch (SQLiteException e) {
                if (database != null && database.isOpen()) {
                    database.close();
                }
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed: One or more tables don't exist.");
                return false;
            }
            return count1 != 0 && count2 != 0;
        }
    };

    public static FileDownloader.FileProcessor jsonStreamValidator = new FileDownloader.FileProcessor() {
        @Override
        public boolean process(File file) {
            try (FileReader reader = new FileReader(file)) {
                new com.google.gson.JsonParser();
                // Works like jsonValidator except that the top level must be an array, so []
                // passes and {} fails.
                com.google.gson.JsonParser.parseReader(reader).getAsJsonArray();
            } catch (IOException | JsonIOException | JsonSyntaxException | IllegalStateException e) {
                e.printStackTrace();
                Logger2.getInstance().logInfo("FileValidators", file.getName() + " Failed to open json file.");
                return false;
            }
            return true;
        }
    };
}
