/*
 * Runs one catalog query off the main thread and returns the matching Transactions to the
 * ResultListener through ListLoadTask. It returns an empty list when there is no catalog or
 * nothing to search for. RECENTLY_ORDERED uses the recent-items query, the only one that takes the
 * limit, and every other filter uses the general search.
 */
package net.zensanix.loading;

import java.util.Collections;
import java.util.List;

import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.filter.SortingProperty;
import net.zensanix.model.Option;
import net.zensanix.model.Transaction;
import net.zensanix.enums.ItemFilter;

public final class CatalogSearchTask extends ListLoadTask
{
    private CatalogDatabase catalog;
    private final Option criteria;
    private final String text;
    private ItemFilter searchMode;
    private final int limit;
    private final SortingProperty sortSettings;

    @Override
    protected final List<Transaction> doInBackground(Void... voids)
    {
        // A missing catalog still completes the task, and the listener receives an empty list.
        if(catalog == null)
        {
            return Collections.emptyList();
        }

        // Without search text, a filter other than all items, or criteria there is nothing to search for.
        if ((text == null || text.trim().isEmpty()) &&
                (searchMode.equals(ItemFilter.ALL_ITEMS) && criteria == null))
        {
           // For example, text "  " with ALL_ITEMS and no criteria ends here, while the same text
           // with DEALS_ONLY goes on to searchItems.
           return Collections.emptyList();
        }

        if (searchMode.equals(ItemFilter.RECENTLY_ORDERED))
        {
            return catalog.getRecentItems(text, sortSettings, limit, criteria);
        }
        else
        {
            return catalog.searchItems(text, searchMode, sortSettings, criteria);
        }
    }

    public CatalogSearchTask(CatalogDatabase catalog, String text, ItemFilter searchMode,
                             Option criteria, int limit, SortingProperty sortSettings,
                             ResultListener resultListener)
    {
        super(resultListener);
        this.catalog = catalog;
        this.text = text;
        this.searchMode = searchMode;
        this.criteria = criteria;
        this.limit = limit;
        this.sortSettings = sortSettings;
    }
}
