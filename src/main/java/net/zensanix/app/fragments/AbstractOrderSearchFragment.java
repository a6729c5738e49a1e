/*
 * Base fragment for a search tab that lists catalog transactions for an order and can rerun a
 * catalog search on demand. onCreate reads the order ID, customer and category from the arguments
 * and opens the catalog and customer stores. onCreateView inflates the list, gives the subclass
 * setupSearchTab to prepare the adapter, and fills it with the category's items. startSearch
 * cancels any running task before launching a new CatalogSearchTask, whose results come back
 * through onResult into the same adapter. Search bar state and scroll position go into the
 * instance bundle and are replayed on restore, and the fragment is registered on MainThreadBus
 * only between onStart and onStop.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.adapters.GenericListAdapter;
import net.zensanix.app.holders.CatalogSearchBar;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.enums.ItemFilter;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.loading.CatalogSearchTask;
import net.zensanix.loading.ListLoadTask;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.repo.ChangeListener;
import net.zensanix.repo.ItemSetProvider;

public abstract class AbstractOrderSearchFragment
        extends Fragment
        implements ItemSetProvider, ListLoadTask.ResultListener {

    public static final String TAG = "l";

    public ChangeListener orderLoader;
    public CatalogDatabase orderItemRepository;
    public OrderDaoHelper orderRepository;
    public GenericListAdapter<Transaction> adapter;
    public CustomerDatabase customerInfo;
    public Order order;
    public List<Transaction> items;
    public ListView listView;
    public Option category;
    private CatalogSearchBar searchBar;
    /**
     * At most one search is tracked: startSearch cancels this task before replacing it, and
     * onDestroy cancels it.
     */
    private ListLoadTask searchTask = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        orderRepository = OrderDaoHelper.Companion.getInstance();
        // The order may be null, in which case the catalog below opens with the "Order" type
        // instead of the order's own type.
        order = orderRepository.findOrderById(args.getLong("orderID"));
        Customer customer = args.getParcelable("customer");
        category = args.getParcelable("CATEGORY");
        // Without a customer neither store is opened, so orderItemRepository and customerInfo stay
        // null.
        if (customer != null) {
            orderItemRepository = CatalogDatabase.openCatalog(customer, order == null ? "Order" : order.type);
            customerInfo = CustomerDatabase.openCustomer(customer);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_edit_activity_search_tab, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        searchBar = new CatalogSearchBar(v.findViewById(R.id.layout_textSearch), getContext(), this);
        // adapter is read right after this call, so it has to be assigned by then; setupSearchTab
        // is the subclass's chance to do it.
        setupSearchTab();
        items = orderItemRepository.getItemsByCategory(category);
        // Items go to the adapter only when a category was passed; otherwise the adapter keeps
        // whatever setupSearchTab put in it.
        if (category != null) {
            adapter.setItems(items);
        }
        listView.setAdapter(adapter);
        return v;
    }

    public abstract void setupSearchTab();

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Scrolls back to the first visible row recorded by onSaveInstanceState.
            listView.smoothScrollToPosition(savedInstanceState.getInt("LAST_POSITION"));

            // restore the editText query
            ItemFilter searchFilterType = (ItemFilter) savedInstanceState.getSerializable("SEARCH_OPTION");
            SortOption searchSortType = (SortOption) savedInstanceState.getSerializable("SORT_OPTION");
            String searchText = savedInstanceState.getString("SEARCH_TEXT");
            int days = savedInstanceState.getInt("SEARCH_DAYS");

            searchBar.filterMode = searchFilterType;
            searchBar.sortOrder = searchSortType;
            searchBar.setQuery(searchText);

            // Reruns the saved search so the list shows the restored query's results rather than
            // the category's default items.
            startSearch(searchText, searchFilterType, searchSortType, days);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("LAST_POSITION", listView.getFirstVisiblePosition());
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
        // Drops the reference to the destroyed view, since the fragment itself can outlive its
        // view.
        listView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a search that is still running when the fragment goes away.
        cancelSearch();
    }

    /**
     * @param input input string
     * @return string without leading zeros
     */
    private static String stripLeadingZeros(String input) {

        // The lookahead (?!$) keeps one zero when the input is only zeros: "00123" becomes "123",
        // "000" becomes "0", and "" stays "".
        input = input.replaceFirst("^0+(?!$)", "");
        return input;
    }

    protected final void startSearch(String query, ItemFilter itemFilter, SortOption option, int days) {
        // Leading zeros are removed so a query of "0042" is searched as "42".
        String searchText = stripLeadingZeros(query);
        cancelSearch();
        // The task gets the current category and day range, and the sort option is converted to
        // the catalog's sorting property before the search starts.
        searchTask = new CatalogSearchTask(orderItemRepository, searchText, itemFilter, category, days, SortOption.Companion.toSortingProperty(option), this);
        searchTask.execute();
    }

    private void cancelSearch() {
        // Does nothing when no search was ever started or the last one is already cancelled.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
    }

    @Override
    public final void onResult(List<Transaction> result) {
        // Replaces the adapter's contents with the search results, so each finished search
        // overwrites the previous list.
        adapter.setItems(result);
    }

    @Override
    public final SortOption[] getPrimaryItems() {
        // Sort options for the search bar's primary choice, supplied through ItemSetProvider.
        return SortOption.Companion.getDescriptionOptions();
    }

    @Override
    public final SortOption[] getSecondaryItems() {
        return SortOption.Companion.getOrderDateOptions();
    }
}
