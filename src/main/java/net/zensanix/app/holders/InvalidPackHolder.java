/*
 * View holder for an order row whose selling pack is invalid. It holds a warning text, a spinner
 * of pack options and a remove button, and is stored as the row's tag for reuse. Callers set the
 * options first and then attach their own pack listener.
 */
package net.zensanix.app.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import net.zensanix.app.ItemSelectedListenerBase;
import net.zensanix.app.R;

public final class InvalidPackHolder {

	public View itemView;
	private TextView warningText;
	private Spinner sellingPackSpinner;
	private Button removeButton;

	/**
	 * Shared by every holder; it ignores all selections.
	 */
	private static ItemSelectedListenerBase noOpSelectedListener = new ItemSelectedListenerBase() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		}
	};

	private InvalidPackHolder(View v) {
		itemView = v;
		warningText = v.findViewById(R.id.textView_warningMessage);
		sellingPackSpinner = v.findViewById(R.id.spinner_sellingPack);
		removeButton = v.findViewById(R.id.button_remove);
	}

	public final void setWarningMessage(String message) {
		warningText.setText(message);
	}

	public final void setPackOptions(List<String> packOptions) {
		// Any listener set on this spinner earlier, for example by the previous use of a recycled
		// row, is replaced with the no-op before the adapter changes. A real listener must
		// therefore be set again after this call.
		sellingPackSpinner.setOnItemSelectedListener(noOpSelectedListener);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(itemView.getContext(), R.layout.spinner_simple_textview, packOptions);
		sellingPackSpinner.setAdapter(adapter);
	}

	public final void setOnRemoveClickListener(View.OnClickListener listener) {
		removeButton.setOnClickListener(listener);
	}

	public final void setOnPackSelectedListener(AdapterView.OnItemSelectedListener listener) {
		sellingPackSpinner.setOnItemSelectedListener(listener);
	}

	// Reuses the recycled view when it already carries this holder, otherwise inflates a new one.
	public static InvalidPackHolder inflate(LayoutInflater inflater, @Nullable View view, ViewGroup parent) {
		// A view carrying a different holder type is inflated afresh instead of being reused.
		if (view == null || !(view.getTag() instanceof InvalidPackHolder)) {
			view = inflater.inflate(R.layout.cell_order_detail_invalid_pack, parent, false);
			view.setTag(new InvalidPackHolder(view));
		}

		return (InvalidPackHolder) view.getTag();
	}
}
