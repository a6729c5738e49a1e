/*
 * Manages one SQLite database per template, in a file named "Searchfilter-" plus the template id,
 * each holding an items table of SKUs and sequence numbers. open returns a cached instance for the
 * template, or builds one and attaches the given catalog database as catalogDB and the customer's
 * database as customerDB, so queries can join across all three files. close detaches both before
 * closing, and deleteAll closes every cached instance and removes the files from disk. The static
 * helpers build description filters and read SKU lists for callers that write their own queries.
 */
package net.zensanix.dao.impls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.query.SqlBuilder;
import net.zensanix.repo.AppSettings;

public class SearchFilterDatabase extends DatabaseHelper {

    /**
     * Guards the instances map, which both open and deleteAll change.
     */
    private static final Object lock = new Object();
    private final static String TAG = SearchFilterDatabase.class.getSimpleName();
    private static HashMap<String, SearchFilterDatabase> instances =
            new HashMap<String, SearchFilterDatabase>();
    public final AppSettings settings = ZensaNixApp.appComponent.getSettings();
    private CatalogDatabase attachedCatalog;
    private CustomerDatabase attachedCustomer;

    public static SearchFilterDatabase open(Customer customer, SearchFilter filter, CatalogDatabase catalogDatabase) {
        synchronized (lock) {
            CustomerDatabase customerDatabase = CustomerDatabase.openCustomer(customer);
            String name = getDatabaseFileName(filter.templateId);
            SearchFilterDatabase db = instances.get(name);
            // A cached instance is reused only when it is attached to these exact catalog and
            // customer objects, compared by reference; otherwise a new one replaces it in the map.
            if (db == null || db.attachedCatalog != catalogDatabase || db.attachedCustomer != customerDatabase) {
                db = new SearchFilterDatabase(name);
                db.attachedCatalog = catalogDatabase;
                db.attachedCustomer = customerDatabase;
                // Attach catalog database
                String path = catalogDatabase.getDatabaseFile().getPath();
                // The file path is passed as a bound argument, so quotes or spaces in it need no
                // escaping.
                db.getWritableDatabase().execSQL("ATTACH DATABASE ? AS catalogDB", new String[]{path});

                // Attach customer database
                path = customerDatabase.getDatabaseFile().getPath();
                db.getWritableDatabase().execSQL("ATTACH DATABASE ? AS customerDB", new String[]{path});
                instances.put(name, db);
            }
            return db;
        }
    }

    private SearchFilterDatabase(String name) {
        super(name, 1);
    }

    @Override
    public void close() {
        // Detaching first releases the attached files before the helper itself closes.
        getWritableDatabase().execSQL("DETACH DATABASE 'catalogDB'");
        getWritableDatabase().execSQL("DETACH DATABASE 'customerDB'");
        super.close();
    }

    public static void deleteAll() {
        synchronized (lock) {
            for (String filter : instances.keySet()) {
                instances.get(filter).close();
            }
            instances.clear();
        }
        Context context = ZensaNixApp.getAppContext();
        File[] files = context.getDatabasePath("SearchFilter-Dummy").getParentFile()
                .listFiles(new FilenameFilter() {
                    @Override
                    public final boolean accept(File dir, String filename) {
                        // The prefix matches getDatabaseFileName, so only the per-template files
                        // are removed.
                        return filename.startsWith("Searchfilter-");
                    }
                });
        // listFiles returns null when the directory does not exist or cannot be read, and then
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeAll(db, "CREATE TABLE IF NOT EXISTS items"
                + "(sku               TEXT,"
                + "sequencenumber    NUMERIC"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final int countItems() {
        Cursor cur = null;
        // Counts the distinct SKUs in this template's items that also appear in the attached
        // catalog's items table.
        String query = "SELECT COUNT(DISTINCT F.sku)" +
                "FROM items F " +
                "INNER JOIN catalogDB.items C ON F.sku = C.sku ";

        cur = getWritableDatabase().rawQuery(query, null);
        cur.moveToFirst();
        Integer total = Integer.parseInt(cur.getString(0));
        cur.close();

        return total;
    }


    public static SqlBuilder addDescriptionFilter(SqlBuilder sql, String descriptionFilter) {
        // Splits on whitespace and requires every word: "red shirt" appends two "I.description
        // LIKE ?" clauses joined by AND, with arguments "%red%" and "%shirt%", while an empty or
        // blank filter appends nothing.
        for (final StringTokenizer tk = new StringTokenizer(descriptionFilter);
             tk.hasMoreTokens(); ) {
            String value = tk.nextToken();
            sql.append("I.description LIKE ? ");
            if (tk.hasMoreTokens()) {
                sql.append(" AND ");
            }
            sql.addArgs(new String[]{"%" + value + "%"});
        }

        return sql;
    }

    public static List<String> readSkus(Cursor c) {
        List<String> list = new ArrayList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                // Reads the second column of each row, and the cursor is closed before returning
                // whether or not it had rows.
                list.add(c.getString(1));
                c.moveToNext();
            }
        }
        c.close();

        return list;
    }

    public static File getFile(String templateId) {
        Context context = ZensaNixApp.getAppContext();
        return new File(context.getDatabasePath(getDatabaseFileName(templateId)).getAbsolutePath());
    }

    private static String getDatabaseFileName(String templateId) {
        return "Searchfilter-" + templateId;
    }
}
