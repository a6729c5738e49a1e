/*
 * Lets the user pick an existing label batch for a BatchLabel, or create a named one, and reports
 * the result to the host activity through LabelBatchListener. newInstance stores the BatchLabel as
 * a serializable argument, and onCreateDialog reads it back before building a single-choice list
 * filled by LabelBatchAdapter. Tapping a row calls onBatchSelected, the create button opens a
 * second naming dialog that calls onBatchCreated, and cancel calls onCancelled3. Without the
 * listener set in onAttach, each action only closes the dialog.
 */
package net.zensanix.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import net.zensanix.app.R;
import net.zensanix.app.adapters.LabelBatchAdapter;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;

public class LabelBatchDialog extends SizedDialogFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "b";

	/**
	 * The BatchLabel the choice is made for. It is set in onCreateDialog and passed back with
	 * onBatchSelected and onBatchCreated.
	 */
	BatchLabel labelBatch;
	private ListView listView = null;
	private int selectedIndex = -1;
	private LabelBatchAdapter adapter = null;

	LabelBatchListener listener = null;

	public static LabelBatchDialog newInstance(BatchLabel forBatch) {
		Bundle args = new Bundle();

		args.putSerializable("PARAM_LABEL", forBatch);
		LabelBatchDialog frag = new LabelBatchDialog();
		frag.setArguments(args);
		return frag;
	}

	public interface LabelBatchListener {

		/**
		 * A batch has been picked from the list.
		 * Provided are the BatchLabel we are choosing a batch for, and the batch that
		 * has been selected.
		 */
		void onBatchSelected(BatchLabel forBatch, Batch selectedBatch);

		void onCancelled3();

		void onBatchCreated(String batchName, BatchLabel forBatch);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		listView.setSelection(position);
		selectedIndex = position;
		if (listener == null) {
			new StringBuilder().append(requireActivity().toString()).append(" does not implement ").
					append(LabelBatchListener.class.getName());
		}
		else {
			// Clamps the tapped position into the list's range. For example, position 7 in a 5-row
			// list becomes 4. With an empty list the position is left as it is.
			int maxIndex = listView.getAdapter().getCount();
			if (maxIndex > 0) {
				maxIndex--;
				selectedIndex = Math.max(0, Math.min(maxIndex, selectedIndex));
			}
			if (selectedIndex >= 0) {
				if (listView.getCount() > 0 && selectedIndex < 0) selectedIndex = 0;
				Batch b = (Batch) listView.getItemAtPosition(selectedIndex);
				// The listener receives the batch that BatchManager.getOrCreateBatch returns for
				// the row's id, not the row object itself.
				Batch selectedBatch = BatchManager.INSTANCE.getOrCreateBatch(b.id);
				if (b != null) {
					new StringBuilder("Attempting to select label batch ").append(b.id).append(" (").append(b.customerName).append(")");
					listener.onBatchSelected(labelBatch, selectedBatch);
				}
				else {
					listener.onCancelled3();
				}
			}
			else {
				new StringBuilder("There is still no label batch selected. Nothing to commit. Selected index = ").append(selectedIndex);
			}
		}

		// Dismissed after every tap, whether or not a batch was delivered.
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		labelBatch = (BatchLabel) getArguments().getSerializable("PARAM_LABEL");

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_choose_from_list, null);
		listView = dialogView.findViewById(R.id.choice_list);

		adapter = new LabelBatchAdapter(requireActivity(), null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list starts with no row selected, and selectedIndex likewise starts at -1 until a
		// tap sets it.
		listView.setSelection(AdapterView.INVALID_POSITION);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());
		dialogBuilder.setTitle(R.string.action_chooseLabelBatch);
		dialogBuilder.setView(dialogView);

		dialogBuilder.setPositiveButton(R.string.dialog_create_batch, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener == null) {
					new StringBuilder().append(requireActivity().toString()).append(" does not implement ").
							append(LabelBatchListener.class.getName());
				}
				else {
					final EditText text = new EditText (requireActivity());
					text.setHint("Unnamed batch");
					final AlertDialog.Builder alert = new AlertDialog.Builder(requireActivity());
					alert.setView(text)
							.setTitle("Name Batch")
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									String batchName;
									String s = text.getText().toString();
									// An empty entry falls back to the hint, so a batch left
									// unnamed is created as "Unnamed batch".
									if (s.isEmpty()) {
										batchName = text.getHint().toString();
									}
									else {
										batchName = s;
									}
									// labelBatch is read from the field, so the new batch goes
									// back with the same BatchLabel this dialog was opened for.
									listener.onBatchCreated(batchName, labelBatch);
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.show();
				}
			}
		});

		dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener == null) {
					new StringBuilder().append(requireActivity().toString()).append(" does not implement ").
							append(LabelBatchListener.class.getName());
				} else {
					// Notifies the host, and the button click also closes the dialog, as
					// AlertDialog buttons do.
					listener.onCancelled3();
				}
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		setDialogWidth(dialog);
		return dialog;
	}

	/** Uses the host activity as listener when it implements LabelBatchListener. */
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof LabelBatchListener) {
			listener = (LabelBatchListener) context;
		} else {

			new StringBuilder("Activity does not implement ").
					append(LabelBatchListener.class.getSimpleName()).
					append(" interface. Selection will not be noticed");
		}
	}
}
