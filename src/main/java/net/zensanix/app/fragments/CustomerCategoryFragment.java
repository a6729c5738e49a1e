/*
 * Lists order line items for one customer within one category, on top of
 * AbstractOrderSearchFragment. newInstance packs the customer and category into the arguments,
 * setupSearchTab gives the base class a LineItemAdapter wired to the host activity, and bus events
 * either redraw the list or pass search input to the inherited startSearch.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import net.zensanix.app.adapters.LineItemAdapter;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.repo.ChangeListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

/**
 * Provides navigation of the Order database based on categories
 */
public class CustomerCategoryFragment extends AbstractOrderSearchFragment {

    public static final String TAG4 = "d";

    /**
     * Arguments are stored under the keys "customer" and "CATEGORY", which Android restores when
     * it recreates the fragment.
     */
    public static CustomerCategoryFragment newInstance(Customer customer, Option category) {

        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelable("CATEGORY", category);

        CustomerCategoryFragment frag = new CustomerCategoryFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void setupSearchTab() {
        // The host activity is cast to NameResolver, ResultListener and TextListener, so it must
        // implement all three or setup throws ClassCastException.
        FragmentActivity cxt = getActivity();
        adapter = new LineItemAdapter(getContext(), (NameResolver) cxt, (ResultListener) cxt, (TextListener) cxt);
    }

    /**
     * Redraws from the adapter's current items without reloading them.
     */
    @Subscribe
    public void reloadDataEvent(CartUpdatedEvent event) {

        // List contents may have been modified
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttach(Context cxt) {

        super.onAttach(cxt);
        // The activity is only kept as listener when it implements ChangeListener
        if (cxt instanceof ChangeListener) {
            // Clearing to null on the other branch drops any listener kept from an earlier attach.
            orderLoader = (ChangeListener) cxt;
        } else {
            orderLoader = null;
        }
    }

    @Subscribe
    public void onTextSearch(ItemEntry entry) {

        // The entry's name, filter type, sort option and count are passed in that order.
        startSearch(entry.name, entry.type, entry.item, entry.count);
    }
}
