/*
 * View holder for an order row marked as invalid. It keeps the warning text and remove button
 * private, and offers only setters for the message and the click listener. It is stored as the row
 * view's tag for reuse.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.zensanix.app.R;

public final class InvalidItemHolder {

	public View itemView;
	private TextView warningText;
	private Button removeButton;

	private InvalidItemHolder(View v) {
		itemView = v;
		warningText = v.findViewById(R.id.textView_warningMessage);
		removeButton = v.findViewById(R.id.button_remove);
	}

	public final void setWarningMessage(String message) {
		warningText.setText(message);
	}

	public final void setOnRemoveClickListener(View.OnClickListener listener) {
		removeButton.setOnClickListener(listener);
	}

	// Reuses the recycled view when it already carries this holder, otherwise inflates a new one.
	public static InvalidItemHolder inflate(LayoutInflater inflater, @Nullable View view, ViewGroup parent) {
		// A recycled view tagged with another holder type is not reused, so rows of different
		// kinds never share a layout.
		if (view == null || !(view.getTag() instanceof InvalidItemHolder)) {
			view = inflater.inflate(R.layout.cell_order_detail_invalid_item, parent, false);
			view.setTag(new InvalidItemHolder(view));
		}

		return (InvalidItemHolder) view.getTag();
	}
}
