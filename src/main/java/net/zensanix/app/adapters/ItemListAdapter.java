/*
 * Shows Transaction items as rows whose layout depends on each item's number. The NameResolver
 * maps that number to a row type, and OrderDetailAdapter builds or reuses the view for that type.
 * The action and text listeners are passed into each row, and no options listener is supplied.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zensanix.RowType;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.model.Transaction;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public class ItemListAdapter extends ItemAdapterBase {

	private static final String TAG = "w";
	private Context context;
	private NameResolver dataSource;
	private TextListener binder;
	private LayoutInflater inflater;
	private OrderDetailAdapter viewFactory;
	private ResultListener actionListener;

	public ItemListAdapter(final Context context, NameResolver dataSource, ResultListener actionListener, TextListener binder) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		viewFactory = new OrderDetailAdapter(context);
		this.dataSource = dataSource;
		this.actionListener = actionListener;
		this.binder = binder;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root;

		final Transaction item = (Transaction) getItem(position);
		// A null item gets a blank View instead of a bound row.
		if (item == null) return new View(context);

		// The resolved type is cast to RowType.ItemDisplay, so the resolver must return that kind
		// of row type for these items.
		RowType.ItemDisplay rowType = (RowType.ItemDisplay) dataSource.resolveRowType(item.number);
		root = viewFactory.bindRow(convertView, parent, rowType, null, actionListener, binder);

		return root;
	}

}
