/*
 * Lists search filters, one row each, showing the filter's name, its number and how many catalog
 * items it covers. For each row bound, getView opens a SearchFilterDatabase on the current
 * customer, that filter and the CatalogDatabase passed in, and uses it to count the items. Tapping
 * a row passes its SearchFilter to the StatusListener.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.repo.StatusListener;

public class CategoryAdapter2 extends BaseAdapter {
	private static String TAG = "v";

	public CategoryAdapter2(final Context ctx, final ArrayList<SearchFilter> categories, StatusListener listener, final CatalogDatabase filter) {
		inflater = LayoutInflater.from(ctx);
		this.resources = ctx.getResources();
		this.categories = categories;
		this.filter = filter;
		// A null listener is replaced by StatusListener.NO_OP, so the click handler can call it
		// without a null check.
		this.listener = listener == null? StatusListener.NO_OP : listener;

	}

	private CatalogDatabase filter;
	private LayoutInflater inflater;
	private ArrayList<SearchFilter> categories;
	private Resources resources;
	private StatusListener listener;

	/**
	 * This field initializer runs before the constructor body, so the customer is read once, when
	 * the adapter is built.
	 */
	private Customer catalog = ZensaNixApp.appComponent.getAppContext().getCustomer();

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SearchFilter searchFilter = (SearchFilter) getItem(position);
		// A database is opened and its items counted on every bind, including for recycled rows as
		// the list scrolls.
		final SearchFilterDatabase db = SearchFilterDatabase.open(catalog, searchFilter, filter);

		View root;
		if (convertView == null) root = inflater.inflate(R.layout.cell_category, parent, false);
		else root = convertView;

		// The listener is set again on each bind, so a recycled row reports its current filter
		// rather than the one it showed before.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSearchFilterSelected(searchFilter);
			}
		});

		((TextView) root.findViewById(R.id.textView_categoryName)).setText(searchFilter.templateName);
		((TextView) root.findViewById(R.id.textView_categoryID)).setText("Filter #" + searchFilter.templateId);
		int itemCount = db.countItems();
		// The plural resource picks its wording from itemCount, and itemCount is also passed as
		// the format argument, so 1 and 5 get different phrasing.
		String catalogItemsString = resources.getQuantityString(R.plurals.numberOfCatalogItems, itemCount, itemCount);
		((TextView) root.findViewById(R.id.textView_itemCount)).setText(catalogItemsString);
		return root;
	}

}
