/*
 * Catalog tab for an order, built on AbstractOrderSearchFragment. It supplies a mixed line-item
 * adapter for the search tab, refreshes that adapter on label and cart events from the bus, and
 * starts a search on text events. Its arguments use the same keys as OrderBrowseFragment but leave
 * out the scan flag.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import net.zensanix.app.adapters.MixedLineItemAdapter;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ItemEntry;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.model.Order;
import net.zensanix.model.events.LabelCreatedEvent;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.model.events.LabelUpdatedEvent;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public class OrderCatalogFragment extends AbstractOrderSearchFragment {

    public static final String TAG7 = "j";

    public OrderCatalogFragment() {
    }

    public static OrderCatalogFragment newInstance(Order order, Customer customer, Option category) {
        Bundle args = new Bundle();
        args.putLong("orderID", order.id);
        args.putParcelable("customer", customer);
        args.putParcelable("CATEGORY", category);

        OrderCatalogFragment f = new OrderCatalogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void setupSearchTab() {
        FragmentActivity activity = getActivity();
        // order is read from the base class and must already be loaded here, because order.type is
        // dereferenced. The activity must also implement the four listener interfaces.
        adapter = new MixedLineItemAdapter(getContext(), (ModelListener) activity, (NameResolver) activity, (ResultListener) activity, (TextListener) activity, order.type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is dropped on destroy so that this instance no longer keeps it, or the
        // activity it was given.
        adapter = null;
    }

    @Subscribe
    public void onDetailCreated(LabelCreatedEvent event) {
        // Redraws the rows from the data they already hold; the label, update, removal and cart
        // handlers all do only this.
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
    public void onTextSearch(ItemEntry event) {
        // Passes the event's fields to the base class's startSearch in the same order that
        // OrderBrowseFragment uses.
        startSearch(event.name, event.type, event.item, event.count);
    }
}
