/*
 * Searches catalog items in the background in one of two ways. Without a SearchFilterDatabase it
 * calls CatalogDatabase's recent-items or general search and logs the match count. With one, it
 * builds a parameterized SQL query over that database's items, joined to the catalog and
 * recent-order tables, and runs it to get matching SKUs in the chosen order. Each SKU is then
 * resolved back to a Transaction through the catalog, and the resulting list goes to the
 * ResultListener via ListLoadTask.
 */
package net.zensanix.loading;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.data.Logger2;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortRequest;
import net.zensanix.filter.SortingField;
import net.zensanix.filter.SortingProperty;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.model.Transaction;
import net.zensanix.query.SqlBuilder;
import net.zensanix.enums.ItemFilter;

public class SearchTask extends ListLoadTask
{

    private static final String TAG = "j";

    private CatalogDatabase catalog;
    private SearchFilterDatabase dbHelper;
    /**
     * Serves both as the row limit for getRecentItems and as the input to recentOrdersSince for
     * the order-date window.
     */
    public final int lines;
    private final String text;
    private ItemFilter searchMode;
    private final SortingProperty sortSettings;

    @Override
    protected List<Transaction> doInBackground(Void... voids)
    {
        if (catalog == null && dbHelper ==null)
        {
            return Collections.emptyList();
        }

        // Only a null text returns nothing here; an empty string is still passed on.
        if(text == null)
        {
            return Collections.emptyList();
        }

        if (dbHelper == null)
        {
            List<Transaction> results;
            if (searchMode.equals(ItemFilter.RECENTLY_ORDERED))
            {
                results = catalog.getRecentItems(text, sortSettings, lines, null);
            }
            else
            {
                results = catalog.searchItems(text, searchMode, sortSettings, null);
            }

            Logger2.Holder.getInstance().logInfoWithException(TAG, "Catalog items found = " + results.size() + " for text search: " + text, null);

            return results;
        }

        // Builds the LIKE pattern that matches the text anywhere in sku or upc, so "12" becomes
        // "%12%". Any % or _ in the text also acts as a wildcard.
        String pattern = "%" + text + "%";
        SqlBuilder builder = new SqlBuilder();
        // The catalogDB and customerDB schema names have to be resolvable on dbHelper's connection
        // for this query to run.
        builder.append("SELECT F.sequencenumber, F.sku FROM items F JOIN catalogDB.items I ON F.sku = I.sku");
        if (searchMode.equals(ItemFilter.RECENTLY_ORDERED))
        {
            builder.append(" JOIN customerDB.recentorderhistory C ON I.sku = C.sku");
        }
        if (!text.isEmpty())
        {
            builder.append(" WHERE ((");
            builder = SearchFilterDatabase.addDescriptionFilter(builder, text);
            builder.append(") OR I.sku LIKE ? OR I.upc LIKE ?)");
            builder.addArgs(pattern, pattern);
        }
        if (searchMode.equals(ItemFilter.RECENTLY_ORDERED))
        {
            // Restricts results to orders dated from recentOrdersSince(lines) up to the current
            // time, with both ends inclusive.
            long since = DateUtils2.recentOrdersSince(lines);
            long now = System.currentTimeMillis();
            builder.append(" AND C.orderDate >= ? AND C.orderDate <= ?");
            builder.addArgs(Long.toString(since), Long.toString(now));
        }
        if (searchMode.equals(ItemFilter.DEALS_ONLY))
        {
            builder.append(" AND I.dealStart <= ? AND I.dealEnd >= ?");
            builder.addArgs(Long.toString(DateUtils2.latestDealStart()), Long.toString(DateUtils2.earliestDealEnd()));
        }
        // Leaves out one category taken from settings when one is set; null means nothing is
        // excluded.
        String excludedCategory = dbHelper.settings.getExcludedCategory();
        if (excludedCategory != null)
        {
            builder.append(" AND category != ").appendParam(excludedCategory);
        }

        SortRequest request = new SortRequest(sortSettings);
        StringBuilder orderBy = new StringBuilder(" ORDER BY ");
        SortingField field = request.getProperty().getSortingField();
        // The column stays null for an OrderField outside RECENTLY_ORDERED, where alias C is not
        // joined, and for any unlisted field type. A null column falls back to F.sequenceNumber
        // DESC whatever the direction.
        String column = null;
        if (field instanceof SortingField.ItemField)
        {
            column = "I." + ((SortingField.ItemField) field).getField();
        }
        else if (field instanceof SortingField.OrderField)
        {
            if (searchMode.equals(ItemFilter.RECENTLY_ORDERED))
            {
                column = "C." + ((SortingField.OrderField) field).getField();
            }
        }
        else if (field instanceof SortingField.CatalogField)
        {
            column = "C." + ((SortingField.CatalogField) field).getField();
        }
        else if (field instanceof SortingField.SequenceField)
        {
            column = "F." + ((SortingField.SequenceField) field).getField();
        }

        // Only DESCENDING and ASCENDING are mapped; any other direction aborts with Kotlin's
        // NoWhenBranchMatchedException.
        SortDirection direction = request.getProperty().getSortedBy();
        String order;
        switch (direction)
        {
            case DESCENDING:
                order = "DESC";
                break;
            case ASCENDING:
                order = "ASC";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // For example, an ItemField whose field is x, sorted ASCENDING, appends " ORDER BY I.x
        // ASC".
        builder.append(orderBy.append(column == null ? "F.sequenceNumber DESC" : column + " " + order).toString());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery(builder.sql.toString(), builder.getArgs());
        // readSkus turns the cursor rows into SKU strings, which toItems maps back to Transactions
        // in the same order.
        return toItems(SearchFilterDatabase.readSkus(c));
    }

    /**
     * Looks up each SKU in the catalog one at a time, keeping order and duplicates, and adds each
     * lookup result unchecked. This path therefore needs catalog to be set even when dbHelper
     * drives the query.
     */
    private List<Transaction> toItems(List<String> skus)
    {
        final List<Transaction> items = new ArrayList<>();
        for(String sku : skus)
        {
            final Transaction item = catalog.findItemBySku(sku);
            items.add(item);
        }
        return items;
    }

    public SearchTask(CatalogDatabase catalog, SearchFilterDatabase dbHelper, String text, ItemFilter searchMode,
                      int lines, SortingProperty sortSettings, ResultListener resultListener)
    {
        super(resultListener);
        this.catalog = catalog;
        this.dbHelper = dbHelper;
        this.text = text;
        this.searchMode = searchMode;
        this.lines = lines;
        this.sortSettings = sortSettings;
    }
}
