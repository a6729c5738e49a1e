/*
 * Search tab for an order, built on AbstractSearchFilterFragment. It provides a sorted item
 * adapter for the results and keeps that adapter in step with label and cart events from the bus;
 * text events start a new search. Its arguments hold the customer, a SearchFilter and the Order
 * object itself.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import net.zensanix.app.adapters.SortedItemListAdapter;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.events.LabelCreatedEvent;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.model.events.LabelUpdatedEvent;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public class OrderSearchFragment extends AbstractSearchFilterFragment {

    public static final String TAG8 = "k";

    public static OrderSearchFragment newInstance(Order order,
                                                  Customer customer,
                                                  SearchFilter searchFilter) {
        OrderSearchFragment fragment = new OrderSearchFragment();

        Bundle args = new Bundle();
        args.putParcelable("customer", customer);
        args.putParcelable("searchFilter", searchFilter);
        // Unlike the other order fragments, this stores the whole Order parcelable under "orderID"
        // rather than the order's id as a long.
        args.putParcelable("orderID", order);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setupSearchTab() {
        FragmentActivity activity = getActivity();
        // Uses the sorted adapter instead of the mixed one. Because order.type is read, the order
        // must be loaded before this runs.
        adapter = new SortedItemListAdapter(activity, (ModelListener) activity, (NameResolver) activity, (ResultListener) activity, (TextListener) activity, order.type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the base view; the layout comes entirely from
        // AbstractSearchFilterFragment.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Subscribe
    public void onDetailCreated(LabelCreatedEvent event) {
        // Unlike the update and reload handlers, the created and removed handlers call the adapter
        // without first checking for null.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onDetailUpdated(LabelUpdatedEvent event) {
        // Skips the refresh while no adapter is set.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDetailRemoved(LabelRemovedEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onReloadData(CartUpdatedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onTextSearch(ItemEntry event) {
        // Passes the event's fields to the base class's startSearch: name, type, item, then count.
        startSearch(event.name, event.type, event.item, event.count);
    }
}
