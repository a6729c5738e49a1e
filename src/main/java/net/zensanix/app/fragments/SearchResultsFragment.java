/*
 * Lists order items for one customer that match a search filter, on top of
 * AbstractSearchFilterFragment. newInstance stores the customer and filter in the arguments,
 * setupSearchTab supplies an ItemListAdapter bound to the host activity, and bus events redraw the
 * list or pass search input to the inherited startSearch.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import net.zensanix.app.adapters.ItemListAdapter;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

/**
 * Provides navigation of the Order database for a customer using a search filter.
 *
 * @see AbstractSearchFilterFragment
 */
public final class SearchResultsFragment extends AbstractSearchFilterFragment {

    public static final String TAG5 = OrderSearchFragment.class.getSimpleName();

    /**
     * The customer and filter are stored under "customer" and "searchFilter", which Android
     * restores when it recreates the fragment.
     */
    public static SearchResultsFragment newInstance(Customer customer, SearchFilter searchFilter) {

        SearchResultsFragment frag = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelable("searchFilter", searchFilter);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void setupSearchTab() {

        FragmentActivity cxt = getActivity();
        // The host activity must implement NameResolver, ResultListener and TextListener or this
        // cast throws.
        adapter = new ItemListAdapter(cxt, (NameResolver) cxt, (ResultListener) cxt, (TextListener) cxt);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layout creation is left entirely to the base class.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Redraws from the adapter's current items without running the search again.
     */
    @Subscribe
    public final void reloadDataEvent(CartUpdatedEvent event) {
        
        // List contents may have been modified
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public final void onTextSearch(ItemEntry entry) {

        // The entry's name, filter type, sort option and count are passed in that order.
        startSearch(entry.name, entry.type, entry.item, entry.count);
    }
}
