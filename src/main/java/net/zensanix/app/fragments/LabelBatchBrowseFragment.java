/*
 * Browses the catalog's "Order" data one category level at a time for a label batch. The list
 * shows subcategories followed by the current category's line items through a MergeAdapter.
 * Tapping a subcategory opens CatalogLabelActivity for it with the same batch. ItemEntry bus
 * events run a CatalogSearchTask whose onResult replaces the items, while the category rows stay.
 * Bus registration spans onResume to onPause, so cart and search events arrive only while the
 * fragment is resumed.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.commonsware.cwac.merge.MergeAdapter;
import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.CatalogLabelActivity;
import net.zensanix.app.adapters.CategoryAdapter;
import net.zensanix.app.adapters.LineItemAdapter;
import net.zensanix.app.holders.CatalogSearchBar;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.filter.SortOption;
import net.zensanix.filter.SortingProperty;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.loading.CatalogSearchTask;
import net.zensanix.loading.ListLoadTask;
import net.zensanix.model.Option;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ItemSetProvider;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;
import net.zensanix.enums.ItemFilter;

/**
 * As ItemSetProvider, it supplies the description and order-date sort choices to the search bar
 * built with this fragment.
 */
public final class LabelBatchBrowseFragment extends Fragment implements CategoryAdapter.OnCategoryClickListener, ItemSetProvider, ListLoadTask.ResultListener {

    private MergeAdapter combinedAdapter;
    private LineItemAdapter adapter;

    private CatalogDatabase orderRepository;
    private Batch batchId;
    private ListView listView;
    /**
     * Null means the root level: the search bar is hidden and clicked categories open under the
     * title "Root categories".
     */
    private Option category;
    private CatalogSearchTask searchTask = null;
    private CatalogSearchBar searchController;
    private AppSettings session;

    public static LabelBatchBrowseFragment newInstance(Batch batch, Option option) {
        Bundle extras = new Bundle();
        extras.putSerializable("batchId", batch);
        extras.putParcelable("CATEGORY", option);
        LabelBatchBrowseFragment fragment = new LabelBatchBrowseFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getArguments();
        session = ZensaNixApp.appComponent.appSettings();
        // Opened in onCreate so it is ready before onCreateView reads categories and items from
        // it.
        orderRepository = CatalogDatabase.openCatalog(session.getCatalogName(), "Order");
        category = data.getParcelable("CATEGORY");
        batchId = (Batch) data.getSerializable("batchId");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_batch_edit_browse_tab, container, false);

        searchController = new CatalogSearchBar(view.findViewById(R.id.layout_textSearch), getContext(), this);
        // Search is offered only inside a category, never at the root.
        searchController.setVisible(category != null);

        listView = view.findViewById(R.id.listview);
        combinedAdapter = new MergeAdapter();

        Context context = getContext();

        CategoryAdapter categoryAdapter = new CategoryAdapter(context, orderRepository, this);
        categoryAdapter.setItems(orderRepository.getCategories(category));

        FragmentActivity temp = getActivity();
        // The host activity must implement NameResolver, ResultListener and TextListener or this
        // cast throws.
        adapter = new LineItemAdapter(context, (NameResolver) temp, (ResultListener) temp, (TextListener) temp);
        adapter.setItems(orderRepository.getItemsByCategory(category));

        // The order of addAdapter calls puts category rows above item rows.
        combinedAdapter.addAdapter(categoryAdapter);
        combinedAdapter.addAdapter(adapter);

        listView.setAdapter(combinedAdapter);

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregisters here, matching the registration in onResume.
        MainThreadBus.unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainThreadBus.register(this);
    }
    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Only the first visible row is saved, so restoring scrolls that row into view rather
            // than to the exact pixel offset.
            int lastPosition = savedInstanceState.getInt("LAST_POSITION");
            listView.smoothScrollToPosition(lastPosition);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int lastPosition = listView.getFirstVisiblePosition();
        outState.putInt("LAST_POSITION", lastPosition);
    }

    @Override
    public final void onCategoryClicked(Option option) {
        String title;
        if (category != null) {
            // The title is the current category's value, not the clicked option's. Clicking
            // "Drills" inside "Tools" opens a screen titled "Tools".
            title = category.value;
        } else {
            title = "Root categories";
        }
        CatalogLabelActivity.start(getActivity(), title, 0, session.getCatalogName(), batchId, option, null);
    }

    @Subscribe
    public final void onReloadData(CartUpdatedEvent event) {
        // List contents may have been modified
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onResult(List<Transaction> items) {
        // Search results replace only the item rows; the subcategory rows stay above them.
        adapter.setItems(items);
    }

    @Override
    public final SortOption[] getPrimaryItems() {
        SortOption.Companion factory = SortOption.Companion;
        return factory.getDescriptionOptions();
    }

    @Override
    public final SortOption[] getSecondaryItems() {
        SortOption.Companion factory = SortOption.Companion;
        return factory.getOrderDateOptions();
    }

    @Subscribe
    public final void onSearchTextEvent(ItemEntry entry) {
        String text = entry.name;
        ItemFilter itemFilter = entry.type;
        SortOption sortOption = entry.item;
        int qty = entry.count;
        // Any running search is cancelled so an earlier search cannot overwrite the newer results.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        CatalogDatabase catalogDatabase = orderRepository;
        Option option = category;
        SortOption.Companion factory = SortOption.Companion;
        // The entry's sort option is converted into the SortingProperty the search task expects.
        SortingProperty property = SortOption.Companion.toSortingProperty(sortOption);
        // The search is limited to the current category, and this fragment receives the results
        // through onResult.
        searchTask = new CatalogSearchTask(catalogDatabase, text, itemFilter, option, qty, property, this);
        searchTask.execute(new Void[0]);
    }
}
