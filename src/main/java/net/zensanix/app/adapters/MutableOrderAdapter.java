/*
 * Shows the lines of one order as editable rows with a SKU, a quantity field, increment and
 * decrement buttons and a remove button. reload fetches the order's details sorted by the chosen
 * option and replaces items. Row types are resolved per position from each SKU and cached until
 * the next change notification. Each bind attaches fresh listeners holding the current item,
 * holder, row binder and ModelListener, so edits made on a recycled view act on the item it now
 * shows.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.zensanix.RowType;
import net.zensanix.app.R;
import net.zensanix.app.holders.CellInflater;
import net.zensanix.app.holders.ListItemClickListener;
import net.zensanix.app.holders.QuantityChangeListener;
import net.zensanix.app.holders.QuantityDecrementListener;
import net.zensanix.app.holders.QuantityEditorActionListener;
import net.zensanix.app.holders.QuantityIncrementListener;
import net.zensanix.app.holders.QuantityEditCell;
import net.zensanix.filter.SortOption;
import net.zensanix.filter.SortingProperty;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.dao.impls.OrderDaoHelper;

/**
 * An adapter for the list of order details, that allows users to edit these details.
 */
public final class MutableOrderAdapter extends BaseAdapter {
    private CellInflater rowBinder;
    private NameResolver typeResolver;
    private ModelListener callbacks;
    private SparseArray<RowType> viewTypeCache;
    private OrderDaoHelper dataSource;
    public Order order;
    /**
     * Replaced as a whole by reload; it is public, so it can be read from outside.
     */
    public List<LabelItem> items;

    /**
     * Creates an adapter around the passed order.
     */
    public MutableOrderAdapter (Context context, Order order, OrderDaoHelper ods, NameResolver resolver,
        ModelListener callbacks, SortOption option) {
        // Created first because reload, called at the end of the constructor, reaches
        // notifyDataSetChanged, which clears this cache.
        this.viewTypeCache = new SparseArray<RowType>();
        this.order = order;
        this.dataSource = ods;
        this.rowBinder = new CellInflater(context);
        this.typeResolver = resolver;
        this.callbacks = callbacks;
        reload(option);
    }

    @Override
    public final void notifyDataSetChanged () {
        super.notifyDataSetChanged();
        viewTypeCache.clear();
    }

    public final void reload (SortOption selectedSort) {
        // Make the communication with the database contact filter rules
        SortingProperty sortingProperty = SortOption.Companion.toSortingProperty(selectedSort);
        this.items = this.dataSource.getOrderDetailsSorted(this.order, sortingProperty);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount () {
        return this.items.size();
    }

    @Override
    public final Object getItem (int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId (int i) {
        // Ids come from each item's id field; hasStableIds is not overridden, so the list does not
        // rely on them across changes.
        return items.get(i).id;
    }

    @Override
    public final int getViewTypeCount () {
        return 7;
    }

    @Override
    public final int getItemViewType (int position) {
        RowType rowType = viewTypeCache.get(position);
        if (rowType == null) {
            rowType = typeResolver.resolveRowType(((LabelItem) getItem(position)).sku);
            viewTypeCache.put(position, rowType);
        }
        return rowType.getViewType();
    }

    @Override
    public final View getView (int i, View view, ViewGroup viewGroup) {
        CellInflater rowBinder = this.rowBinder;
        // Filled by getItemViewType, which the list calls for this position before getView; the
        // type must be a DetailDisplay for the cast below.
        RowType rowType = viewTypeCache.get(i);
        ModelListener callbacks = this.callbacks;
        RowType.DetailDisplay display = (RowType.DetailDisplay) rowType;
        LayoutInflater inflater = rowBinder.inflater;
        if (view == null || !(view.getTag() instanceof QuantityEditCell)) {
            view = inflater.inflate(R.layout.cell_blind_order_detail_mutable, viewGroup, false);
            view.setTag(new QuantityEditCell(view));
        }
        QuantityEditCell holder = (QuantityEditCell) view.getTag();
        // The row shows the item held by the display, not items.get(i).
        LabelItem item = display.item;
        String sku = item.sku;
        holder.skuView.setText(sku);
        holder.setQuantity(item.quantity);
        // Controls are re-enabled on every bind, so a recycled view does not keep an earlier
        // disabled state.
        holder.setControlsEnabled(true);
        ListItemClickListener removeListener = new ListItemClickListener(rowBinder, callbacks, item);
        holder.removeButton.setOnClickListener(removeListener);
        QuantityChangeListener quantityListener = new QuantityChangeListener(rowBinder, callbacks, item, holder);
        // Points the holder's existing text watcher at the new listener instead of registering
        // another watcher on the field.
        QuantityEditCell.QuantityTextWatcher.setListener(holder.quantityWatcher, quantityListener);
        // The editor action uses the same quantity listener as the watcher, so both ways of
        // entering a number go through one handler.
        holder.quantityEdit.setOnEditorActionListener(new QuantityEditorActionListener(holder, quantityListener));
        QuantityIncrementListener incrementListener = new QuantityIncrementListener(rowBinder, callbacks, item, holder);
        holder.incrementButton.setOnClickListener(incrementListener);
        QuantityDecrementListener decrementListener = new QuantityDecrementListener(rowBinder, callbacks, item, holder);
        holder.decrementButton.setOnClickListener(decrementListener);
        return holder.root;
    }
}
