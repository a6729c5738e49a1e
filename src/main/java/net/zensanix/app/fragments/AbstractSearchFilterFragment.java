/*
 * Base fragment for a search tab that lists the catalog items belonging to one saved search
 * filter. onCreate opens the catalog, filter and customer stores when a customer is passed.
 * onCreateView reads the filter's SKUs that also exist in the catalog, looks each one up as a
 * Transaction and shows them in that order; when none match, it shows a warning instead of the
 * list. startSearch cancels any running SearchTask and starts a new one over both stores with a
 * descending sort, and results reach the adapter through onResult. Search bar settings are saved
 * to and replayed from the instance bundle, and the fragment listens on MainThreadBus only between
 * onStart and onStop.
 */
package net.zensanix.app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.adapters.ItemAdapterBase;
import net.zensanix.app.holders.CatalogSearchBar;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.enums.ItemFilter;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.loading.ListLoadTask;
import net.zensanix.loading.SearchTask;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.Transaction;
import net.zensanix.repo.ItemSetProvider;

public abstract class AbstractSearchFilterFragment
        extends Fragment
        implements ItemSetProvider, ListLoadTask.ResultListener {

    public static final String TAG = "n";

    public ItemAdapterBase adapter;

    public CatalogDatabase orderItemRepository;
    public CustomerDatabase customerInfo;
    public SearchFilterDatabase searchFilterRepository;
    public OrderDaoHelper orderRepository;
    public ListView listView;

    public Order order;
    public Customer customer;
    public SearchFilter searchFilter;

    public List<String> skus;
    private CatalogSearchBar searchBar;
    private SearchTask searchTask = null;
    public List<Transaction> results = new ArrayList<>();
    private TextView emptyWarning;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        orderRepository = OrderDaoHelper.Companion.getInstance();
        // The order arrives as a parcelable under the "orderID" key and may be null, in which case
        // the catalog opens with the "Order" type.
        order = args.getParcelable("orderID");
        customer = args.getParcelable("customer");
        searchFilter = args.getParcelable("searchFilter");
        if (customer != null) {
            orderItemRepository = CatalogDatabase.openCatalog(customer, order == null ? "Order" : order.type);
            // The SKU query in onCreateView reads catalogDB.items through this store's connection,
            // so the catalog schema has to be reachable from it.
            searchFilterRepository = SearchFilterDatabase.open(customer, searchFilter, orderItemRepository);
            customerInfo = CustomerDatabase.openCustomer(customer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_edit_activity_search_tab, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        searchBar = new CatalogSearchBar(v.findViewById(R.id.layout_textSearch), getContext(), this);

        emptyWarning = (TextView) v.findViewById(R.id.empty_search_filter_warning);

        // Everything below needs the filter store; without a customer the bare layout is returned
        // with no adapter attached.
        if (searchFilterRepository != null) {
            setupSearchTab();
            // SKUs of the search filter that are also in the catalog, in sequence order
            ArrayList<String> skuList = new ArrayList<>();
            // The inner join drops filter SKUs missing from the catalog, GROUP BY collapses
            // duplicate SKUs, and rows come in sequence order; for filter rows A at 1, C at 2 and
            // B at 3 with C absent from the catalog, skuList becomes [A, B].
            Cursor skuCursor = searchFilterRepository.getWritableDatabase()
                    .rawQuery("SELECT F.sequencenumber, F.sku FROM items F INNER JOIN catalogDB.items C ON F.sku = C.sku GROUP BY F.sku ORDER BY F.sequencenumber",
                    null);
            // moveToFirst returns false on an empty result, leaving skuList empty.
            if (skuCursor.moveToFirst()) {
                while (!skuCursor.isAfterLast()) {
                    skuList.add(skuCursor.getString(1));
                    skuCursor.moveToNext();
                }
            }
            skuCursor.close();
            skus = skuList;
            // Turns each SKU into its catalog Transaction, keeping the sequence order from the
            // query.
            results = toResults(skus);
            adapter.setItems(results);
            listView.setAdapter(adapter);
        }
        // A second check is needed because the block above falls through on null, and the counts
        // below would fail without the store.
        if (searchFilterRepository == null) {
            return v;
        }
        // Counts every filter row, including SKUs absent from the catalog, to choose which warning
        // to show.
        Cursor cursor = searchFilterRepository.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM items", null);
        cursor.moveToFirst();
        // SQLite returns COUNT(*) as a number; it is read as text here and parsed back.
        Integer filterItemCount = Integer.parseInt(cursor.getString(0));
        cursor.close();

        int itemsInCatalogCount = searchFilterRepository.countItems();
        // The warning replaces the list whenever none of the filter's items is in the catalog.
        if (itemsInCatalogCount == 0) {
            listView.setVisibility(View.GONE);
            emptyWarning.setVisibility(View.VISIBLE);
            // An empty filter and a filter whose items are all missing from the catalog get
            // different messages.
            String warning = filterItemCount == 0 ? getString(R.string.warning_search_filter_empty)
                    : getString(R.string.warning_search_filter_no_items_found);
            emptyWarning.setText(warning);
        }

        return v;
    }

    public abstract void setupSearchTab();

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Only search bar settings are restored here; this fragment does not save a scroll
        // position.
        if (savedInstanceState != null) {
            // restore the editText query
            ItemFilter searchFilterType = (ItemFilter) savedInstanceState.getSerializable("SEARCH_OPTION");
            SortOption searchSortType = (SortOption) savedInstanceState.getSerializable("SORT_OPTION");
            String searchText = savedInstanceState.getString("SEARCH_TEXT");
            int days = savedInstanceState.getInt("SEARCH_DAYS");

            searchBar.filterMode = searchFilterType;
            searchBar.sortOrder = searchSortType;
            searchBar.setQuery(searchText);

            // Reruns the saved search so the list matches the restored query rather than the
            // filter's full item list.
            startSearch(searchText, searchFilterType, searchSortType, days);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SEARCH_TEXT", searchBar.getQuery());
        outState.putSerializable("SEARCH_OPTION", searchBar.filterMode);
        outState.putSerializable("SORT_OPTION", searchBar.sortOrder);
        outState.putSerializable("SEARCH_DAYS", searchBar.getSelectedDays());
    }

    @Override
    public final void onStart() {
        super.onStart();
        MainThreadBus.register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        MainThreadBus.unregister(this);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cancelSearch();
    }

    protected final void startSearch(String query, ItemFilter itemFilter, SortOption option, int days) {
        String searchText = stripLeadingZeros(query);

        cancelSearch();
        // Unlike the initial list, search results come from SearchTask over both stores, always
        // sorted in descending direction.
        searchTask = new SearchTask(
                orderItemRepository,
                searchFilterRepository,
                searchText,
                itemFilter,
                days,
                SortOption.Companion.toSortingProperty(option, SortDirection.DESCENDING),
                this);
        searchTask.execute();
    }

    /**
     * One catalog lookup per SKU, in list order, so the result has exactly as many entries as
     * skus.
     */
    private List<Transaction> toResults(List<String> skus) {
        List<Transaction> results = new ArrayList<>();
        for (String sku : skus) {
            results.add(orderItemRepository.findItemBySku(sku));
        }
        return results;
    }

    /**
     * @param input input string
     * @return string without leading zeros
     */
    private static String stripLeadingZeros(String input) {

        // The lookahead (?!$) keeps one zero when the input is only zeros: "0042" becomes "42",
        // "000" becomes "0".
        input = input.replaceFirst("^0+(?!$)", "");
        return input;
    }

    private void cancelSearch() {
        // Does nothing when no search was started or the last one is already cancelled.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
    }

    @Override
    public final void onResult(List<Transaction> result) {
        // Search results replace the filter's initial items in the adapter.
        adapter.setItems(result);
    }

    @Override
    public final SortOption[] getPrimaryItems() {
        // Sequence-based sort options for the search bar's primary choice, supplied through
        // ItemSetProvider.
        return SortOption.Companion.getSequenceOptions();
    }

    @Override
    public final SortOption[] getSecondaryItems() {
        return SortOption.Companion.getFullOptions();
    }
}
