/*
 * Shows one editable row per field of a label's format, paired with the label's current value for
 * that field. The constructor takes a snapshot of the field keys. getItem resolves the field and
 * its value for each position, and getView binds that pair into a cell that reports edits through
 * the two-string listener. A label with no format gives an empty list.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.zensanix.app.holders.LabelFieldCell;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.LabelField;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.repo.TwoStringListener;

public class LabelFormatAdapter extends BaseAdapter {
	public static final String TAG = "l";

	private LayoutInflater inflater;
	private ArrayList<String> formatKeys = new ArrayList<>();
	private TwoStringListener callbacks;
	private LabelFormat format;

	public BatchLabel label;

	public LabelFormatAdapter(Context context,
							  BatchLabel label,
	                          TwoStringListener callbacks) {
		inflater = LayoutInflater.from(context);
		this.label = label;
		this.callbacks = callbacks;

		// Keys are copied once, so fields added to the format later are not listed; their order
		// follows the iteration of the fields map's key set.
		format = label.format;
		if (format != null)
			formatKeys.addAll(format.fields.keySet());
		else {
			new StringBuilder("Label ").append(label.labelId)
					.append(" has no format assigned to it");
		}
	}

	@Override
	public int getCount() {
		return formatKeys.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads label.format rather than the cached format field; with a null format getCount is
		// zero, so no position ever reaches here.
		LabelField field = label.format.fields.get(formatKeys.get(position));
		// A field the label has no value for yields null as the value half of the pair.
		String value = label.getValueOrDefault(field.name, null);
		return new Pair<LabelField, String>(field, value);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, @Nullable View view,
							  ViewGroup parent) {
		Pair<LabelField, String> pair =
				(Pair<LabelField, String>)getItem(position);
		LabelFieldCell cell = LabelFieldCell.from(inflater, view, parent,
				callbacks);
		cell.bind(pair);
		return cell.getRoot();
	}
}
