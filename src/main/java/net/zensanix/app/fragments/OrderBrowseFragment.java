/*
 * Shows one level of the catalog for an order as a single list: the child categories of the
 * current category come first, then the items filed under it. onCreate reloads the order from the
 * DAO by its id and opens the catalog for the customer and order type, and onCreateView and every
 * search then use that catalog. Clicking a category opens a new catalog activity one level down
 * instead of changing this list. A search replaces only the item rows with the task's results.
 * While the fragment is started it listens on the main-thread bus: cart and label events redraw
 * the item rows, and search-text events start a new search.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.activities.CatalogOrderActivity;
import net.zensanix.app.adapters.CategoryAdapter;
import net.zensanix.app.adapters.MixedLineItemAdapter;
import net.zensanix.app.holders.CatalogSearchBar;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.loading.CatalogSearchTask;
import net.zensanix.loading.ListLoadTask;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.model.events.LabelCreatedEvent;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.model.events.LabelUpdatedEvent;
import net.zensanix.repo.ItemSetProvider;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;
import net.zensanix.enums.ItemFilter;

public class OrderBrowseFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener, ItemSetProvider, ListLoadTask.ResultListener {

    public static final String TAG = "i";

    private ListView listView;
    private MixedLineItemAdapter adapter;

    private Option category;
    private OrderDaoHelper orderDaoHelper;
    private Order order;
    private Customer customer;
    private CatalogDatabase catalogDatabase;
    private CatalogSearchBar searchBar;
    /**
     * Holds the latest search. startSearch cancels any earlier task first, so only the newest
     * query is left running.
     */
    private CatalogSearchTask searchTask = null;
    /**
     * Only handed on to the next catalog level in onCategoryClicked; nothing else in this fragment
     * reads it.
     */
    private boolean popForScanEvents = false;

    /**
     * Category rows come before item rows because onCreateView adds lookupAdapter first and
     * adapter second.
     */
    private MergeAdapter combinedAdapter;

    public OrderBrowseFragment() {

    }

    /**
     * The order is stored by its id under "orderID" and loaded again from the DAO in
     * onCreate.
     */
    public static OrderBrowseFragment newInstance(Order order, Customer customer, Option category, boolean popForScanEvents) {
        Bundle args = new Bundle();
        args.putLong("orderID", order.id);
        args.putParcelable("customer", customer);
        args.putParcelable("CATEGORY", category);
        args.putBoolean("PARAM_POP_FOR_SCAN_EVENTS", popForScanEvents);

        OrderBrowseFragment f = new OrderBrowseFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        orderDaoHelper = OrderDaoHelper.Companion.getInstance();
        // The order must still exist in the DAO under the saved id. Its type selects the catalog
        // and is also passed to the item adapter.
        order = orderDaoHelper.getOrder(args.getLong("orderID"));
        popForScanEvents = args.getBoolean("PARAM_POP_FOR_SCAN_EVENTS");
        customer = args.getParcelable("customer");

        // catalogDatabase and category stay null when no customer was passed. A null category
        // means the root level, which onCategoryClicked labels "Root categories".
        if (customer != null) {
            catalogDatabase = CatalogDatabase.openCatalog(customer, order.type);
            category = args.getParcelable("CATEGORY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_edit_activity_browse_tab, container, false);

        listView = v.findViewById(R.id.listview);
        searchBar = new CatalogSearchBar(v.findViewById(R.id.layout_textSearch), getContext(), this);

        // This call must come after searchBar is built, because it sets the bar's visibility.
        configureViewsForCategory();

        // assemble adapters
        Context context = getContext();
        combinedAdapter = new MergeAdapter();
        CategoryAdapter lookupAdapter = new CategoryAdapter(context, catalogDatabase, this);
        lookupAdapter.setItems(catalogDatabase.getCategories(this.category));
        FragmentActivity activity = getActivity();
        // The hosting activity must implement all four listener interfaces, or these casts throw
        // ClassCastException when the view is created.
        adapter = new MixedLineItemAdapter(activity, (ModelListener) activity, (NameResolver) activity, (ResultListener) activity, (TextListener) activity, order.type);
        adapter.setItems(catalogDatabase.getItemsByCategory(this.category));

        combinedAdapter.addAdapter(lookupAdapter);
        combinedAdapter.addAdapter(adapter);

        listView.setAdapter(combinedAdapter);

        return v;
    }

    private void configureViewsForCategory() {

        // Search is offered only inside a category. At the root level, where category is null, the
        // bar is hidden.
        boolean showSearchBar = category != null;
        searchBar.setVisible(showSearchBar);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A restore also runs the saved search again, so the item rows show the same results as
        // before instead of the category's plain items.
        if (savedInstanceState != null) {
            listView.smoothScrollToPosition(savedInstanceState.getInt("LAST_POSITION"));

            ItemFilter savedSearchOption = (ItemFilter)savedInstanceState.getSerializable("SEARCH_OPTION");
            SortOption savedSortOrder = (SortOption)savedInstanceState.getSerializable("SORT_OPTION");
            String savedSearchText = savedInstanceState.getString("SEARCH_TEXT");
            int savedSearchDays = savedInstanceState.getInt("SEARCH_DAYS");

            // The filter and sort are set directly on the bar so that its controls match the
            // values given to startSearch below.
            searchBar.filterMode = savedSearchOption;
            searchBar.sortOrder = savedSortOrder;
            searchBar.setQuery(savedSearchText);

            startSearch(savedSearchText, savedSearchOption, savedSortOrder, savedSearchDays);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the first visible row, which onViewStateRestored scrolls back to.
        outState.putInt("LAST_POSITION", listView.getFirstVisiblePosition());
        outState.putString("SEARCH_TEXT", searchBar.getQuery());
        outState.putSerializable("SEARCH_OPTION", searchBar.filterMode);
        outState.putSerializable("SORT_OPTION", searchBar.sortOrder);
        outState.putSerializable("SEARCH_DAYS", searchBar.getSelectedDays());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so bus events posted while
        // it is stopped do not reach these handlers.
        MainThreadBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainThreadBus.unregister(this);
    }

    // SUBSCRIBE TO UI ACTION EVENTS BELOW HERE ---------------------------

    @Subscribe
    public void onDetailCreated(LabelCreatedEvent event) {
        // Redraws the item rows from the list they already hold; no data is reloaded.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDetailUpdated(LabelUpdatedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDetailRemoved(LabelRemovedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onReloadData(CartUpdatedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onSearchTextEvent(ItemEntry event) {
        // The event's name, type, item and count fields map to the text, filter, sort option and
        // day range of startSearch.
        startSearch(event.name, event.type, event.item, event.count);
    }

    private void startSearch(String text, ItemFilter filterMode, SortOption sortOrder, int selectedDays) {
        // Any running search is cancelled before a new task is created, so results from a stale
        // query are not expected to overwrite newer ones.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        cancelSearch();

        // The search is limited to the current category and the chosen day range. The sort option
        // is turned into the property the task sorts by, and the results return through onResult.
        searchTask = new CatalogSearchTask(catalogDatabase, text, filterMode, category, selectedDays, SortOption.Companion.toSortingProperty(sortOrder), this);
        searchTask.execute();
    }

    @Override
    public void onCategoryClicked(Option category) {
        // The title passed on is this level's category value, or "Root categories" at the root.
        // The clicked category becomes the category of the next level.
        String categoryName = this.category != null ? this.category.value : "Root categories";
        CatalogOrderActivity.start(getActivity(), categoryName, 0, customer, order, category, null, popForScanEvents);
    }

    private void cancelSearch() {
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
    }

    @Override
    public void onResult(List<Transaction> results) {
        // Search results replace only the item rows; the category rows in lookupAdapter stay as
        // they are.
        adapter.setItems(results);
    }

    @Override
    public SortOption[] getPrimaryItems() {
        // Sort choices based on description; the secondary set below holds the choices based on
        // order date.
        return SortOption.Companion.getDescriptionOptions();
    }

    @Override
    public SortOption[] getSecondaryItems() {
        return SortOption.Companion.getOrderDateOptions();
    }
}
