/*
 * Keeps one SQLite catalog of items, UPCs and categories per assortment and order type, and
 * answers item lookups, barcode matches, text searches and category browsing against it.
 * openCatalog builds each instance once under a shared lock: it picks or copies the backing file,
 * attaches the customer's database as customerDB, then rewrites item rows from the order-type
 * settings before caching the instance. The query methods assemble SQL with SqlBuilder, bind
 * values as arguments and map rows through cursor readers into Transaction, Option or UPC lists.
 * deleteAllCatalogs and purgeCatalogs close every cached instance, empty the cache and remove
 * catalog files from the database directory.
 */
package net.zensanix.dao.impls;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.catalog.SellingMode;
import net.zensanix.data.ListUtils;
import net.zensanix.data.Logger2;
import net.zensanix.data.PlaceholderFormatter;
import net.zensanix.database.read.cursor.CatalogItemCursor;
import net.zensanix.database.read.cursor.CategoryCursor;
import net.zensanix.database.read.cursor.CursorUtils;
import net.zensanix.database.read.cursor.UpcMappingCursor;
import net.zensanix.repository.RemoteApi;
import net.zensanix.filter.ItemOrderBy;
import net.zensanix.filter.SortingProperty;
import net.zensanix.enums.ItemFilter;
import net.zensanix.helpers.BarcodeUtils;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.FileUtils;
import net.zensanix.helpers.ItemSummary;
import net.zensanix.helpers.QueryHelper;
import net.zensanix.helpers.StringUtils;
import net.zensanix.model.AssortmentListing;
import net.zensanix.model.AssortmentListingDao;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Option;
import net.zensanix.model.Transaction;
import net.zensanix.model.UpcMapping;
import net.zensanix.query.SqlBuilder;
import net.zensanix.query.CatalogSchema;
import net.zensanix.repo.AppSettings;

import org.greenrobot.greendao.query.QueryBuilder;

public class CatalogDatabase extends SQLiteOpenHelper implements RemoteApi {

    private static final String TAG = "b";
    private static final Object lock = new Object();
    /**
     * Cache keyed by normalize(assortment) + "." + normalize(orderType); it is read and changed
     * only while holding lock.
     */
    private static final HashMap<String, CatalogDatabase> instances = new HashMap<>();
    private final Logger2 logger = Logger2.Companion.getInstance();
    /**
     * Read once at construction; the query methods use it to apply selling mode, filters, excluded
     * category and search columns.
     */
    private AppSettings settings;

    private CatalogDatabase(String dbName) {
        // Schema version 14; opening a file with a lower stored version runs the stepwise
        // onUpgrade below.
        super(ZensaNixApp.getAppContext(), dbName, null, /*dbVersion*/14);
        settings = ZensaNixApp.Companion.getSettings();
    }

    /**
     * Returns the cached catalog for the customer's assortment and order type, building it on the
     * first request. All setup below runs only on that build, so settings changed later don't
     * reach a cached instance until deleteAllCatalogs or purgeCatalogs empties the cache.
     */
    public static CatalogDatabase openCatalog(Customer customer, String orderType) {
        synchronized (lock) {
            // The customer's database is opened first because its file path is attached to the
            // catalog further down.
            final CustomerDatabase c = CustomerDatabase.openCustomer(customer);
            final String assortment = customer.assortment;
            // For normalized values "north" and "weekly" the key is "north.weekly", and the
            // fallback file is then "Catalog-north.weekly".
            final String cacheKey = StringUtils.INSTANCE.normalize(assortment) + "." + StringUtils.INSTANCE.normalize(orderType);
            CatalogDatabase instance = instances.get(cacheKey);
            if (!instances.containsKey(cacheKey)) {
                final UserDatabase user = UserDatabase.getInstance();
                final String custId = customer.custId;

                final QueryBuilder<AssortmentListing> builder = user.getSession().assortmentListingDao.queryBuilder();
                final List<AssortmentListing> listings = builder.where(QueryHelper.combineAnd(builder,
                        AssortmentListingDao.Properties.customerId.eq(custId),
                        AssortmentListingDao.Properties.orderType.eq(orderType))).distinct().build().list();

                // Exactly one distinct listing for this customer and order type names a dedicated
                // catalog; zero or several listings fall back to a per-order-type copy of the base
                // assortment catalog.
                final String newAssortment = listings.size() == 1 ? listings.get(0).label : null;

                // before opening the combined catalog check the file
                // update the assortment copy if it's outdated
                if (newAssortment == null) {
                    final File oldCatalog = CatalogDatabase.catalogFile(assortment);
                    final File recentOrderCatalog = CatalogDatabase.catalogFile(cacheKey);
                    // The copy is refreshed whenever it is not newer than the base file; a copy
                    // that doesn't exist reports lastModified 0, so it is created on first use.
                    if (recentOrderCatalog.lastModified() <= oldCatalog.lastModified()) {
                        FileUtils.copyFile(oldCatalog, recentOrderCatalog);
                    }
                }

                // The file name is "Catalog-" plus either the listing label or the cache key,
                // while the cache entry always uses the cache key.
                instance = new CatalogDatabase(catalogName(newAssortment != null ? newAssortment : cacheKey));

                // attach customer database to this catalog
                final String customerDbPath = c.getDatabaseFile().getPath();
                // Attaching under the alias customerDB lets getRecentItems join
                // customerDB.recentorderhistory; this runs once per cached instance, on the
                // writable connection.
                instance.getWritableDatabase().execSQL("ATTACH DATABASE ? AS customerDB",
                        new String[]{customerDbPath});

                // if there is a summary item for this ordertype,
                // insert virtual items for it
                final String summaryText = instance.settings.getSummaryText(orderType);
                // A summary is configured per order type; with none, the items table is left
                // untouched here.
                if (summaryText != null) {
                    final ItemSummary summary = new ItemSummary();
                    summary.setText(summaryText);
                    summary.setStart(instance.settings.getSummaryStart(orderType));
                    summary.setEnd(instance.settings.getSummaryEnd(orderType));
                    summary.setItems(instance.settings.getSummaryItems(orderType));

                    // Copies each row at sellingPackIndex = end into a new single-unit row with
                    // sellingPack = text and sellingPackIndex = start, skipping skus that already
                    // have a row at start. The price becomes price per unit: prc 12 with pac 6
                    // gives 2.0, and the CAST keeps 13/6 from truncating to 2. The bound values
                    // fill, in order, the new sellingPack, the new sellingPackIndex, the NOT IN
                    // subquery and the source filter. formatItems() extends both the column list
                    // and the select list.
                    instance.getWritableDatabase().execSQL("INSERT INTO items " +
                                    "(sku, upc, description, pac, wgt, uom, srp,                      prc,     noi, dealStart, dealEnd, category, sellingPack, sellingPackIndex, displaySequence, qoh, minQuantity " + summary.formatItems() + ")            " +
                                    "SELECT sku, upc, description,   1, wgt, uom, srp, CAST(prc AS FLOAT) / pac, noi/pac, dealStart, dealEnd, category,           ?,                ?, displaySequence, qoh,           1 " + summary.formatItems() +
                                    " FROM items WHERE sku NOT IN (SELECT sku FROM items WHERE sellingPackIndex = ?) AND sellingPackIndex = ?",
                            new Object[]{summary.getText(),
                                    summary.getStart(), summary.getStart(),
                                    summary.getEnd(),
                            });

                }

                // Set the minimum order quantity for all items, for this ordertype
                Integer minQuantity = instance.settings.getMinQuantity(orderType);
                // Runs after the summary insert, so the value also replaces the minQuantity of 1
                // given to the new summary rows.
                if (minQuantity != null) {
                    instance.getWritableDatabase().execSQL("UPDATE items set minQuantity=?", new Object[] { minQuantity });
                }

                // Cached only after every setup step has run; if one throws, the next call builds
                // a fresh instance.
                instances.put(cacheKey, instance);
            }
            return instance;
        }
    }

    /**
     * Closes and deletes each cached catalog, then removes every file in the database directory
     * whose name starts with "Catalog-", including files for catalogs that were never opened in
     * this process.
     */
    public static void deleteAllCatalogs() {
        synchronized (lock) {
            for (String instance : instances.keySet()) {
                final CatalogDatabase c = instances.get(instance);
                if (c != null) {
                    c.close();
                    c.getDatabaseFile().delete();
                }
            }
            instances.clear();
            // The parent of a placeholder database path is the app's database directory.
            final File[] files = ZensaNixApp.getAppContext().getDatabasePath("Catalog-Dummy").getParentFile().listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith("Catalog-");
                }
            });
            for (File sqLiteFile : files) {
                sqLiteFile.delete();
            }
        }
    }

    private static String catalogName(String assortment) {
        return "Catalog-" + assortment;
    }

    /**
     * Resolves the on-disk path for an assortment or cache key, using the same "Catalog-" prefix
     * as the open helper.
     */
    public static File catalogFile(String assortment) {
        return new File(ZensaNixApp.getAppContext().getDatabasePath(CatalogDatabase.catalogName(assortment)).getAbsolutePath());
    }

    /**
     * The query yields one row per distinct sku, and that cursor is handed to
     * CursorUtils.countAndClose.
     */
    public final int countSkus() {
        return CursorUtils.countAndClose(getReadableDatabase().rawQuery("SELECT DISTINCT sku FROM items", null));
    }

    public final Transaction findItemForOrder(LabelItem item, String assortmentId) {
        return findItem(item.sku, item.sellPack, assortmentId);
    }

    /**
     * In BLIND selling mode the database isn't read and a placeholder carrying only the sku is
     * returned; otherwise the first row for the sku and selling pack is read.
     */
    public final Transaction findItem(String sku, String sellingPack, String orderType) {
        if (settings.getSellingMode(orderType) == SellingMode.BLIND) {
            return emptyItem(sku);
        }
        Cursor items = getReadableDatabase().rawQuery("SELECT * FROM items WHERE sku = ? AND sellingPack = ?",
                new String[]{sku, sellingPack});
        return new CatalogItemCursor(items).readFirst();
    }

    /**
     * Placeholder item: only the sku is set, both Date fields hold the current time and every
     * other field is an empty string.
     */
    public static Transaction emptyItem(String sku) {
        return new Transaction(sku, "", "", "", "", new Date(), new Date(), "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /**
     * Any selling pack of the sku may be returned, since the query has no ORDER BY.
     */
    public final Transaction findItemBySku(String sku) {
        Cursor items = getReadableDatabase().rawQuery("SELECT * FROM items WHERE sku = ?", new String[]{sku});
        return new CatalogItemCursor(items).readFirst();
    }

    @Override
    public final Transaction fetchAssortment(String sku, String sellingPack) {
        Cursor items = getReadableDatabase().rawQuery("SELECT * FROM items WHERE sku = ? AND sellingPack = ?",
                new String[]{sku, sellingPack});
        return new CatalogItemCursor(items).readFirst();
    }

    @Override
    public final List<Transaction> fetchCustomerAssortments(String sku) {
        Cursor items = getReadableDatabase().rawQuery("SELECT * FROM items I WHERE sku = ? ORDER BY sellingPackIndex ASC",
                new String[]{sku});
        return new CatalogItemCursor(items).readAll();
    }

    @Override
    public final List<Transaction> fetchAssortments(String c, String symbology, String orderType) {
        if (settings.getSellingMode(orderType) == SellingMode.BLIND) {
            return Collections.singletonList(emptyItem(c));
        }
        final boolean isSpeedEntry = Objects.equals(symbology, "speedentry");
        final boolean isSkuCode = BarcodeUtils.INSTANCE.matchesSpeedEntry(c, symbology);
        // Matching the symbology switches off the UPC fallback below, so an enabled symbology is
        // looked up by sku only.
        final boolean matchSymbology = settings.isSymbologyEnabled(symbology) || isSpeedEntry && settings.isSpeedEntryEnabled();

        List<String> skus = BarcodeUtils.INSTANCE.leadingZeroVariants(c);
        // Speed entry with sku variations also tries the code followed by a period, again with
        // leading-zero variants.
        if (isSpeedEntry && settings.usesSkuVariations()) {
            skus = ListUtils.INSTANCE.plusList(skus, BarcodeUtils.INSTANCE.leadingZeroVariants(c + "."));
        }
        List<String> skuVariants = ListUtils.INSTANCE.prefixEach(settings.getOrderTypeFilter(orderType), skus);

        logger.logInfoWithException(TAG, "Get alternates for code: ", null);
        logger.logInfoWithException(TAG, "Symbology = " + symbology, null);
        logger.logInfoWithException(TAG, "Sku variations = " + TextUtils.join(",", skuVariants), null);

        final SqlBuilder sql = new SqlBuilder()
                .append("SELECT *")
                .append("FROM items")
                .append("WHERE (sku IN")
                .appendList(skuVariants);

        // The UPC subquery is ORed inside the same parenthesis as the sku list, so the
        // excluded-category test further down limits both kinds of match.
        if (isSkuCode && !matchSymbology) {
            String[] upcVariants = BarcodeUtils.INSTANCE.barcodeVariants(c);

            logger.logInfoWithException(TAG, "Code is also a UPC:", null);
            logger.logInfoWithException(TAG, "UPC variations = " + TextUtils.join(",", upcVariants), null);

            sql.append("OR sku IN").appendGroup(new SqlBuilder()
                    .append("SELECT sku")
                    .append("FROM upcs")
                    .append("WHERE upc IN")
                    .appendList(Arrays.asList(upcVariants))
            );
        }

        // Closes the group opened by "WHERE (sku IN"; without it the AND below would bind only to
        // the last OR branch.
        sql.append(")");
        String category = settings.getExcludedCategory();
        if (category != null) {
            sql.append("AND category !=").appendParam(category);
        }

        // Orders the result by sellingPackIndex, so callers receive the pack sizes in a fixed
        // sequence.
        sql.append("ORDER BY sellingPackIndex ASC");

        Cursor items = getReadableDatabase().rawQuery(sql.sql.toString(), sql.getArgs());
        return new CatalogItemCursor(items).readAll();
    }

    /**
     * Full item search. Each optional condition (search text, deals window, category) becomes a
     * block, and the blocks are joined with AND. GROUP BY sku keeps one row per sku, and
     * ItemOrderBy supplies the sort.
     */
    public final List<Transaction> searchItems(String search, ItemFilter filter, SortingProperty sorting, Option category) {
        Logger2.Companion.getInstance().logInfoWithException(TAG, "Searching for items with search parameters: ", null);
        Logger2.Companion.getInstance().logInfoWithException(TAG, "Search string " + search, null);
        Logger2.Companion.getInstance().logInfoWithException(TAG, "Search option = " + filter, null);
        Logger2.Companion.getInstance().logInfoWithException(TAG, "Category = " + ((category == null) ? "NONE" : category.value), null);

        final SqlBuilder sql = new SqlBuilder();

        sql.append("SELECT *")
                .append("FROM items I");

        List<SqlBuilder> blocks = new ArrayList<>();

        // if search is present, add a subquery
        if (search != null && !search.trim().isEmpty()) {
            // Wrapped in a group so the ORs inside the search clause don't escape the surrounding
            // ANDs.
            SqlBuilder nested = new SqlBuilder()
                    .appendGroup(buildSearchClause(search));
            blocks.add(nested);
        }
        // if the filter is deals only, limit the time frame
        if (filter.equals(ItemFilter.DEALS_ONLY)) {
            blocks.add(new SqlBuilder("dealStart <=")
                    .appendParam(Long.toString(DateUtils2.endOfTodayMillis())));
            blocks.add(new SqlBuilder("dealEnd >=")
                    .appendParam(Long.toString(DateUtils2.startOfTodayMillis())));
        }

        // append the category
        String excludedCategory = settings.getExcludedCategory();
        // An explicit category takes precedence, and the excluded category is applied only when
        // none is chosen.
        if (category != null) {
            blocks.add(new SqlBuilder("category =").appendParam(category.name));
        } else if (excludedCategory != null) {
            blocks.add(new SqlBuilder("category !=").appendParam(excludedCategory));
        }

        // WHERE is written only when at least one block exists, and AND only between blocks, so an
        // empty block list selects every item.
        Iterator<SqlBuilder> parts = blocks.iterator();
        if (parts.hasNext()) sql.append("WHERE");
        while (parts.hasNext()) {
            sql.appendSql(parts.next());
            if (parts.hasNext()) sql.append("AND");
        }

        ItemOrderBy orderBy = new ItemOrderBy(settings, sorting, false);
        sql.append("GROUP BY sku ORDER BY").append(orderBy.toSql());
        Cursor items = getReadableDatabase().rawQuery(sql.sql.toString(), sql.getArgs());
        return new CatalogItemCursor(items).readAll();
    }

    /**
     * Joins the comma-separated sort fields from settings with ascending order:
     * "category,description" becomes "category ASC,description ASC " with a trailing space.
     */
    private static String buildSortClause() {
        AppSettings settings = ZensaNixApp.Companion.getSettings();
        StringBuilder order = new StringBuilder();
        StringTokenizer st = new StringTokenizer(settings.getSortFields(), ",");
        while (st.hasMoreTokens()) {
            order.append(st.nextToken()).append(" ASC");
            if (st.hasMoreTokens()) {
                order.append(",");
            }
        }
        order.append(' ');
        return order.toString();
    }

    /**
     * Lists items ordered within the last orderHistoryDays days, from the start of that day until
     * now. It joins the customerDB alias that openCatalog attaches, and GROUP BY I.sku collapses
     * several orders of one sku into one row.
     */
    public final List<Transaction> getRecentItems(String search, SortingProperty sortOrderProperty, int orderHistoryDays, Option category) {
        long start = DateUtils2.startOfDaysAgoMillis(orderHistoryDays);
        long end = System.currentTimeMillis();

        final SqlBuilder sql = new SqlBuilder()
                .append("SELECT *")
                .append("FROM items I JOIN customerDB.recentorderhistory C")
                .append("ON I.sku = C.sku")
                .append("WHERE C.orderDate >=").appendParam(Long.toString(start))
                .append("AND C.orderDate <=").appendParam(Long.toString(end));

        // The search group follows AND, which keeps its ORs from widening the date window.
        if (search != null && !search.trim().isEmpty()) {
            sql
                    .append("AND")
                    .appendGroup(buildSearchClause(search));
        }

        String excludedCategory = settings.getExcludedCategory();
        // As in searchItems, a chosen category takes precedence over the excluded category.
        if (category != null) {
            sql.append("AND I.category =").appendParam(category.name);
        } else if (excludedCategory != null) {
            sql.append("AND I.category != ").appendParam(excludedCategory);
        }
        ItemOrderBy orderBy = new ItemOrderBy(settings, sortOrderProperty, true);

        sql.append("GROUP BY I.sku")
                .append("ORDER BY " + orderBy.toSql());
        Cursor items = getReadableDatabase().rawQuery(sql.sql.toString(), sql.getArgs());
        return new CatalogItemCursor(items).readAll();
    }

    /**
     * Builds "(every word in description) OR each configured column OR sku OR any UPC contains the
     * whole text". For "red apple" the first group is description LIKE %red% AND description LIKE
     * %apple%, and the other tests look for "red apple" as a whole. The search must hold at least
     * one non-blank token, or nextToken throws.
     */
    private SqlBuilder buildSearchClause(String search) {
        final SqlBuilder outer = new SqlBuilder();

        final SqlBuilder inner = new SqlBuilder();
        final StringTokenizer st = new StringTokenizer(search);
        // Tokens are split on whitespace, and each must appear somewhere in the description, in
        // any order.
        inner.append("description LIKE").appendParam("%" + st.nextToken() + "%");
        while (st.hasMoreTokens()) {
            inner.append("AND description LIKE").appendParam("%" + st.nextToken() + "%");
        }

        // (desc LIKE ? AND? DESC LIKE ? ... )
        outer.appendGroup(inner);

        // ... OR (column LIKE ?) ... OR (column LIKE ?)
        if (settings.getSearchColumns().size() > 0) {
            for (String searchColumn : settings.getSearchColumns()) {
                // Configured column names are written into the SQL text, while the pattern is
                // bound as an argument.
                outer.append("OR I." + searchColumn + " LIKE").appendParam("%" + search + "%");
            }
        }

        // ... OR (sku LIKE '%search%')
        outer.append("OR I.sku LIKE").appendParam("%" + search + "%");

        // ... OR (sku IN (SELECT sku FROM upcs WHERE upc LIKE '%search%'))
        outer.append("OR I.sku IN")
                .appendGroup(new SqlBuilder("SELECT sku FROM upcs WHERE upc LIKE")
                        .appendParam("%" + search + "%"));

        return outer;
    }

    /**
     * Returns the UPC of each mapping row for the sku, in table order; a sku with no mappings
     * gives an empty list.
     */
    public final List<String> getUpcsBySku(String sku) {
        Cursor upcs = getReadableDatabase().rawQuery("SELECT * FROM upcs WHERE sku = ?",
                new String[]{sku});
        List<String> codes = new ArrayList<>();
        for (UpcMapping mapping : new UpcMappingCursor(upcs).readAll()) {
            codes.add(mapping.getUpc());
        }
        return codes;
    }

    public final List<Transaction> getAllItems() {
        Cursor items = getReadableDatabase().rawQuery("SELECT * FROM items", null);
        return new CatalogItemCursor(items).readAll();
    }

    /**
     * Lists child categories of the parent, or root categories when the parent is null, sorted by
     * name. A category is kept only if items reference it directly or another category names it as
     * its parent.
     */
    public final List<Option> getCategories(Option parent) {
        final SqlBuilder sql = new SqlBuilder()
                .append("SELECT *")
                .append("FROM categories");
        sql.appendSql(parent == null ?
                new SqlBuilder("WHERE parent IS NULL") :
                new SqlBuilder("WHERE PARENT =").appendParam(parent.name));

        // The parenthesis holds the two IN tests together, so the OR doesn't bypass the parent
        // condition above.
        sql.append("AND (id IN (SELECT category FROM items)")
                .append("OR id IN (SELECT parent FROM categories))")
                .append("ORDER BY name ASC");

        Cursor items = getReadableDatabase().rawQuery(sql.sql.toString(), sql.getArgs());
        return new CategoryCursor(items).readAll();
    }

    /**
     * A null category lists uncategorized items. Rows are grouped by sku and sorted by the
     * configured sort fields through buildSortClause.
     */
    public final List<Transaction> getItemsByCategory(Option category) {
        final SqlBuilder sql = new SqlBuilder()
                .append("SELECT *")
                .append("FROM items I")
                .appendSql(category == null ?
                        new SqlBuilder("WHERE category IS NULL") :
                        new SqlBuilder("WHERE category =").appendParam(category.name))
                .append("GROUP BY sku")
                .append("ORDER BY").append(buildSortClause())
        ;

        Cursor items = getReadableDatabase().rawQuery(sql.sql.toString(), sql.getArgs());
        return new CatalogItemCursor(items).readAll();
    }

    /**
     * An empty sku list returns an empty list without running a query. Otherwise each chunk from
     * ListUtils.chunkList is queried separately and the results are appended in chunk order, with
     * one row per sku inside each chunk.
     */
    public final List<Transaction> getItemsBySkus(List<String> skus) {
        if (skus.isEmpty()) {
            return Collections.emptyList();
        }

        List<List<String>> chunks = ListUtils.INSTANCE.chunkList(skus);
        List<Transaction> allItems = new ArrayList<>();
        for (List<String> chunk : chunks) {
            allItems.addAll(queryItemsBySkus(chunk));
        }
        return allItems;
    }

    private List<Transaction> queryItemsBySkus(List<String> skus) throws RuntimeException {
        // Builds one placeholder for each sku in the chunk, so every value is bound as an
        // argument.
        String placeholders = PlaceholderFormatter.INSTANCE.placeholders(skus.size());
        String sql = "SELECT * FROM items WHERE SKU in " + placeholders + " GROUP BY SKU";

        Cursor items = getReadableDatabase().rawQuery(sql, skus.toArray(new String[0]));
        return new CatalogItemCursor(items).readAll();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file receives the full current schema from CatalogSchema.createSql, so no upgrade
        // steps run for it.
        executeAll(db, CatalogSchema.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {

        // Each pass upgrades from version to version + 1; 10 to 14 runs steps 10, 11, 12 and 13.
        // Steps 10 and 11 have no case, 12 adds the assortment schema and 13 adds imageurl.
        for (int version = fromVersion; version < toVersion; version++) {
            // A SQLiteException in one step, for example a column that already exists, is
            // swallowed so the later steps still run.
            try {
                switch (version) { // add new upgrade queries in ascending order (3 = v3->v4, etc)
                    case 3:
                        executeAll(db, "ALTER TABLE items ADD COLUMN minQuantity NUMERIC DEFAULT 1");
                        break;
                    case 4:
                        executeAll(db, CatalogSchema.addArticleExtrasSql);
                        break;
                    case 5:
                        executeAll(db, "ALTER TABLE items ADD COLUMN substituteitem TEXT");
                        break;
                    case 6:
                        executeAll(db, "ALTER TABLE items ADD COLUMN substitute_reason TEXT");
                        break;
                    case 7:
                        executeAll(db, CatalogSchema.addCustPriceSql);
                        break;
                    case 8:
                        executeAll(db, "ALTER TABLE items ADD COLUMN maxQuantity INT");
                        break;
                    case 9:
                        executeAll(db, CatalogSchema.addOrderingSql);
                        break;
                    case 12:
                        executeAll(db, CatalogSchema.addAssortmentSql);
                        break;
                    case 13:
                        executeAll(db, "ALTER TABLE items ADD COLUMN imageurl TEXT");
                        break;
                    default:
                        new StringBuilder("No upgrade defined from v").append(fromVersion).append(" to v").append(toVersion);
                        break;
                }
            } catch (SQLiteException e) {
                // continue anyway
            }
        }
    }

    /**
     * The empty override lets a file with a higher stored version open with its schema unchanged,
     * instead of failing as the default downgrade handling does.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int targetVersion) {

    }

    /**
     * Closes every cached catalog and empties the cache, then deletes catalog files not named by
     * any listing. With labels "A1" and "B2", "Catalog-A1" is kept and "Catalog-C3" is deleted;
     * with no listings at all, every file containing "Catalog" is deleted.
     */
    public static void purgeCatalogs(final Iterable<AssortmentListing> listings) {
        synchronized (lock) {
            for (String instance : instances.keySet()) {
                CatalogDatabase db = instances.get(instance);
                try {
                    // The attached customer database is detached before closing; the error from
                    // one that isn't attached is ignored.
                    db.getWritableDatabase().execSQL("DETACH DATABASE 'customerDB'");
                } catch (Exception e) {
                    // already detached
                }
                db.close();
            }
            instances.clear();
        }
        // The file scan and deletion run outside the lock.
        final File[] oldCatalogs = FileUtils.getDatabaseDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Any listing label found in the name keeps the file. Files without "Catalog" in
                // the name are always kept.
                for (AssortmentListing l : listings) {
                    if (filename.contains("Catalog") && !filename.contains(l.label)) {
                        continue;
                    }
                    return false;
                }
                return filename.contains("Catalog");
            }
        });
        final Context c = ZensaNixApp.getAppContext();
        for (File oldCatalog : oldCatalogs) {
            // Context.deleteDatabase removes the database file along with its journal and related
            // files.
            c.deleteDatabase(oldCatalog.getName());
        }
    }

    /**
     * Runs each statement in order; the first one that fails throws, and the statements after it
     * don't run.
     */
    private static void executeAll(SQLiteDatabase db, String... queries) {
        for (String query : queries) {
            db.execSQL(query);
        }
    }

    /**
     * Resolves the path from the name this helper was opened with, which may be a listing label or
     * a cache key.
     */
    public final File getDatabaseFile() {
        return new File(ZensaNixApp.getAppContext().getDatabasePath(this.getDatabaseName()).getAbsolutePath());
    }
}
