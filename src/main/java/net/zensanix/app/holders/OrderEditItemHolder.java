/*
 * View holder for the items-in-order section header, holding its title, sort area and two icons.
 * Unlike the row holders, inflate never reuses a view: every call inflates a new layout and tags
 * it with a new holder.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import net.zensanix.app.R;

public final class OrderEditItemHolder {

	public TextView headerText;
	public ConstraintLayout sortByView;
	public ImageView orderingIcon;
	public ImageView sortIcon;
	public View rootView;

	public static OrderEditItemHolder inflate(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(R.layout.activity_order_edit_items_in_order_section, parent, false);
		v.setTag(new OrderEditItemHolder(v));
		// The holder is read back from the tag it was stored in just above.
		return (OrderEditItemHolder) v.getTag();
	}

	private OrderEditItemHolder(View v) {
		headerText = v.findViewById(R.id.textView_items_header);
		sortByView = v.findViewById(R.id.sortBy_View);
		orderingIcon = v.findViewById(R.id.orderingIcon);
		sortIcon = v.findViewById(R.id.sortIcon);
		this.rootView = v;
	}
}
