/*
 * Lists every batch held by the BatchManager singleton, each row showing the customer, the label
 * count and the label format name. The constructor calls refresh, which loads the batches and
 * notifies observers. getView builds each row. Only when the adapter is editable does a row show a
 * popup menu, whose print and delete choices go to the position listener with the batch id, and
 * accept a tap that opens the batch edit screen. Setting visible to false makes the list look
 * empty but keeps the loaded batches.
 */
package net.zensanix.app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.activities.LabelBatchEditActivity;
import net.zensanix.app.holders.BatchLabelCell;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.exception.BatchIsInvalidException;
import net.zensanix.repo.PositionListener;

public class LabelBatchAdapter extends BaseAdapter {
	public static final String TAG = "k";
	private final LayoutInflater inflater;
	private List<Batch> batches = new ArrayList<>();
	public boolean visible = true;
	private PositionListener actionListener;

	private boolean editable;

	protected final Activity activity;

	public LabelBatchAdapter(
	        final Activity activity,
			@Nullable final PositionListener actionListener,
	        boolean editable) {
		// A null listener is replaced with the no-op listener, so the popup handlers can call it
		// without a null check.
		this.actionListener = actionListener == null ?
				PositionListener.NO_OP
				: actionListener;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
        this.editable = editable;
		// Loads the batches at once, so the adapter has data as soon as it is constructed.
		refresh();
	}

	@Override
	public int getCount() {
		// While hidden, the list view is told there are no rows, but the batches field keeps its
		// data.
		return visible ? batches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return batches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, @Nullable View view,
							  ViewGroup parent) {
		Batch batch = (Batch)getItem(position);
		BatchLabelCell cell = BatchLabelCell.from(inflater, view, parent);
		// This text stays when getBatchFormat throws; a batch whose format is null shows "(No
		// format)" instead.
		String formatName = "(Invalid batch format)";
		try {
			LabelFormat format = BatchManager.INSTANCE.getBatchFormat(batch.id);
			formatName = "(" + (format != null ? format.formatName : "No format")
					+ ")";
		} catch (BatchIsInvalidException e) {
			// the invalid-format text is shown instead
		}
		// The description has two lines: the customer name, then the formatted label count
		// followed by the bracketed format name, e.g. "(Standard)" for a format named Standard.
		cell.descriptionView.setText(batch.customerName + "\n"
				+ activity.getString(R.string.label_count_text,
						batch.labels.size())
				+ " " + formatName);

		final View actionsView = cell.actionsView;
		// On read-only lists the actions button is hidden, not just disabled.
		actionsView.setVisibility(editable ? View.VISIBLE : View.GONE);
        actionsView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        PopupMenu popup = new PopupMenu(actionsView.getContext(),
				        actionsView);
		        popup.getMenuInflater().inflate(R.menu.menu_label_actions,
				        popup.getMenu());
		        popup.setOnMenuItemClickListener(
				        new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Print maps to onStart and delete to onStop, both keyed by batch
                                // id rather than list position; any other menu id is ignored but
                                // still reported as handled.
                                switch (item.getItemId()) {
                                    case R.id.action_print:
	                                    actionListener.onStart(batch.id);
                                        break;
                                    case R.id.action_delete:
	                                    actionListener.onStop(batch.id);
                                        break;
                                }
                                return true;
                            }
                        });
                popup.show();
            }
        });

		// Read-only rows get no click listener and are not clickable, so tapping them does
		// nothing.
		cell.getRoot().setOnClickListener(editable ?
				new BatchEditClickListener(batch) : null);
		cell.getRoot().setClickable(editable);
		return cell.getRoot();
	}

	/**
	 * Replaces the list with a new snapshot from BatchManager and notifies observers so the list
	 * view rebinds its rows.
	 */
	final public void refresh() {
		batches = BatchManager.INSTANCE.getAllBatches();
		notifyDataSetChanged();
	}

	/**
	 * Row tap handler that holds the batch bound at that time and opens the edit activity for it
	 * through the outer adapter's activity.
	 */
	final class BatchEditClickListener implements View.OnClickListener {
		Batch batch;

		BatchEditClickListener(Batch batch) {
			this.batch = batch;
		}

		@Override
		public final void onClick(View view) {
			LabelBatchEditActivity.startPrinting(
			        activity, batch);
		}
	}
}
