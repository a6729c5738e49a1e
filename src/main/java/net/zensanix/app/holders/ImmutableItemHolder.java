/*
 * View holder for a read-only order detail row. It caches the image part, the detail cell, the
 * substitute message, the quantity text, the reason text and four flag checkboxes. The holder is
 * stored as the row view's tag so that a recycled row can be reused.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.zensanix.app.R;

public final class ImmutableItemHolder {

	public ProductImageHolder summaryPart;
	public ProductDetailsCell detailsPart;
	public View itemView;
	public TextView substituteMessage;
	public TextView quantityText;
	public TextView reasonText;
	/**
	 * Fixed at four slots: index 0 to 3 hold the views for flag1 to flag4.
	 */
	public CheckBox[] flagCheckBoxes = new CheckBox[4];

	private ImmutableItemHolder(View v) {
		summaryPart = new ProductImageHolder(v);
		detailsPart = new ProductDetailsCell(v);
		itemView = v;
		substituteMessage = v.findViewById(R.id.textView_substituteMessage);
		quantityText = v.findViewById(R.id.textView_quantity);
		reasonText = v.findViewById(R.id.textView_reason);

		flagCheckBoxes[0] = v.findViewById(R.id.checkBox_flag1);
		flagCheckBoxes[1] = v.findViewById(R.id.checkBox_flag2);
		flagCheckBoxes[2] = v.findViewById(R.id.checkBox_flag3);
		flagCheckBoxes[3] = v.findViewById(R.id.checkBox_flag4);
	}

	// Reuses the recycled view when it already carries this holder, otherwise inflates a new one.
	public static ImmutableItemHolder inflate(LayoutInflater inflater, @Nullable View view, ViewGroup parent) {
		if (view == null || !(view.getTag() instanceof ImmutableItemHolder)) {
			view = inflater.inflate(R.layout.cell_order_detail_immutable, parent, false);
			view.setTag(new ImmutableItemHolder(view));
		}

		// The tag is always an ImmutableItemHolder here, either found on the recycled view or set
		// just above.
		return (ImmutableItemHolder) view.getTag();
	}
}
