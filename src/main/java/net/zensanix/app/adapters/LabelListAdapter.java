/*
 * Lists the labels of a batch, each drawn by a detail cell that reports edits to a change
 * listener. The hosting activity must implement ChangeListener, because the constructor casts it.
 * setLabels swaps in a new backing list and refreshes the view.
 */
package net.zensanix.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.zensanix.app.holders.LabelDetailCell;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.repo.ChangeListener;

public class LabelListAdapter extends BaseAdapter {
	public static final String TAG = "m";

	final private LayoutInflater inflater;
	private ChangeListener listener;
	private ArrayList<BatchLabel> labels = new ArrayList<>();

	public LabelListAdapter(Activity activity,
	                        ArrayList<BatchLabel> labels) {
		this.inflater = LayoutInflater.from(activity.getBaseContext());
		// Throws ClassCastException if the activity does not implement ChangeListener.
		this.listener = (ChangeListener)activity;
		// The caller's list is kept as given, so changes the caller makes to it show up once the
		// adapter is notified.
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, @Nullable View view,
							  ViewGroup parent) {
		BatchLabel label = (BatchLabel)getItem(position);
		LabelDetailCell cell = LabelDetailCell.from(inflater, view, label);
		// The listener is assigned again on every bind, so a recycled cell never keeps the one
		// from its previous use; a null listener becomes the no-op.
		cell.listener = listener == null ? ChangeListener.NO_OP : listener;
		return cell.getRoot();
	}

	final public void setLabels(
			ArrayList<BatchLabel> labels) {
		this.labels = labels;
		notifyDataSetChanged();
	}
}
