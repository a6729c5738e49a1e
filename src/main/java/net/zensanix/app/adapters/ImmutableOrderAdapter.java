/*
 * Shows the lines of one order as read-only rows of SKU and quantity. reload asks the order DAO
 * for the order's details, sorted by the chosen option and direction, and hands them to setItems,
 * which notifies the list; the constructor calls reload once. Each row is drawn from an
 * OrderItemRow that the config resolver builds from the entry's SKU.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zensanix.OrderItemRow;
import net.zensanix.app.R;
import net.zensanix.app.holders.ListInflater;
import net.zensanix.app.holders.SkuQuantityCell;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.filter.SortingProperty;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.repo.ConfigResolver;

/**
 * An adapter for the list of order details, that does not allow the user to edit them.
 */
public final class ImmutableOrderAdapter extends GenericListAdapter<LabelItem> {
    private ListInflater viewHelper;
    private ConfigResolver lookup;
    private OrderDaoHelper dataSource;
    private Order order;

    /**
     * Creates an adapter for the passed order.
     */
    public ImmutableOrderAdapter (Context context, ConfigResolver restLookup, Order order,
                                  OrderDaoHelper daoHelper, SortOption selectedSort, SortDirection sortDirection) {
        super(context);
        this.viewHelper = new ListInflater(context);
        this.lookup = restLookup;
        this.order = order;
        this.dataSource = daoHelper;
        // Runs last so that dataSource and order are set before reload reads them.
        reload(selectedSort, sortDirection);
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        OrderItemRow data = null;
        LabelItem entry = (LabelItem) getItem(i);
        // The values shown come from the built row's item, not from the list entry itself.
        data = this.lookup.buildItemRow(entry.sku);
        LayoutInflater inflater = this.viewHelper.inflater;
        if (view == null || !(view.getTag() instanceof SkuQuantityCell)) {
            view = inflater.inflate(R.layout.cell_blind_order_detail_immutable, viewGroup, false);
            view.setTag(new SkuQuantityCell(view));
        }
        SkuQuantityCell holder = (SkuQuantityCell) view.getTag();
        LabelItem item = data.item;
        holder.skuView.setText(item.sku);
        holder.quantityView.setText(Integer.toString(item.quantity));
        return holder.root;
    }

    public final void reload (SortOption selectedSort, SortDirection sortDirection) {
        // The option and the direction are merged into one SortingProperty, which sets the order
        // of the DAO's results.
        SortingProperty sortingProperty = SortOption.Companion.toSortingProperty(selectedSort, sortDirection);
        // Make the communication with the database contact filter rules
        List<LabelItem> details = this.dataSource.getOrderDetailsSorted(this.order, sortingProperty);
        setItems(details);
    }
}
