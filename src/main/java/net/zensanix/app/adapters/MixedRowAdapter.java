/*
 * Shows an order's item rows in one list with up to seven view types, each row's type resolved
 * from its sku. reload fetches the rows through the order helper, sorted by the given option and
 * direction, and then notifyDataSetChanged drops the cached per-position types. getItemViewType
 * fills that cache lazily, and getView passes the cached type and the listeners to the row
 * renderer. The list view asks for a row's type before binding it, and that is what fills the
 * cache getView reads.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.List;

import net.zensanix.RowType;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public final class MixedRowAdapter extends BaseAdapter {
	public List<LabelItem> rows;
	/**
	 * Cache of resolved row types keyed by position; it is valid only for the current rows, so
	 * every data change clears it.
	 */
	private SparseArray<RowType> viewTypes = new SparseArray<>();
	private NameResolver rowTypeFactory;
	private OrderDaoHelper pricing;
	public Order order;
	private ModelListener listener;
	private ResultListener handler;
	private TextListener callbacks;

	private OrderDetailAdapter rowRenderer;

	public MixedRowAdapter(Context context, Order order,
	                       OrderDaoHelper pricing, NameResolver typeFactory,
	                       ModelListener listener,
						   ResultListener handler,
	                       TextListener callbacks,
						   SortOption option, SortDirection direction) {
		this.order = order;
		this.pricing = pricing;
		rowRenderer = new OrderDetailAdapter(context);
		rowTypeFactory = typeFactory;
		this.listener = listener;
		this.handler = handler;
		this.callbacks = callbacks;
		reload(option, direction);
	}

	@Override
	final public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// After a reload or re-sort a position may hold a different row, so the cached types must
		// not survive.
		viewTypes.clear();
	}

	public final void reload(SortOption option, SortDirection direction) {
		rows = pricing.getOrderDetailsSorted(order,
				SortOption.Companion.
				toSortingProperty(option, direction));
		notifyDataSetChanged();
	}

	public final List<LabelItem> getRows() {
		return rows;
	}

	public final Order getOrder() {
		return order;
	}

	@Override
	final public int getCount() {
		return rows.size();
	}

	@Override
	final public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	final public long getItemId(int position) {
		// Uses the row's own id as the item id rather than its position.
		return rows.get(position).id;
	}

	@Override
	final public int getViewTypeCount() {
		// Fixed at seven; every type returned by getItemViewType must lie between 0 and 6 for the
		// list view's recycling.
		return 7;
	}

	@Override
	final public int getItemViewType(int position) {
		// Each position's type is resolved through the name resolver once per data set, then
		// served from the cache.
		RowType type = viewTypes.get(position);
		if (type == null) {
			LabelItem label = (LabelItem)getItem(position);
			type = rowTypeFactory.resolveRowType(label.sku);
			viewTypes.put(position, type);
		}
		return type.getViewType();
	}

	@Override
	final public View getView(int position, @Nullable View view,
							  ViewGroup parent) {
		// Relies on getItemViewType having already cached this position's type.
		return rowRenderer.bindRow(view, parent,
				viewTypes.get(position), listener, handler, callbacks);
	}
}
