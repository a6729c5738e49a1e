/*
 * Lets the user pick a label printing format from the list PrintingFormatAdapter supplies and
 * reports its name to the host activity through PrintingFormatListener. onCreateDialog builds a
 * single-choice list with only a Cancel button. Tapping a row resolves the LabelFormat at that
 * position, calls onFormatSelected with its name and dismisses. onAttach takes the host as
 * listener only if it implements the interface; otherwise taps and Cancel just close the dialog.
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
import android.widget.ListView;

import net.zensanix.app.R;
import net.zensanix.app.adapters.PrintingFormatAdapter;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.model.batch.LabelFormat;

public class PrintingFormatDialog extends SizedDialogFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "c";

	private ListView listView = null;
	private int selectedIndex = -1;

	PrintingFormatListener listener = null;

	/**
	 * The empty public constructor lets the framework recreate the fragment.
	 */
	public PrintingFormatDialog() { }

	public interface PrintingFormatListener {
		/**
		 * A format has been picked from the list.
		 * Provided is the name of the format that has been selected.
		 */
		void onFormatSelected(String selectedFormatName);

		/**
		 * The selection has been cancelled.
		 */
		void onCancelled2();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;

		listView.setSelection(position);

		if (listener == null) {
			new StringBuilder().append(requireActivity().toString()).append(" does not implement ").
					append(PrintingFormatListener.class.getName());
		}
		else {

			// Normalises the tapped position. With exactly one row, any tap maps to row 0, and a
			// position outside 0..count-1 becomes INVALID_POSITION (-1), so nothing is selected.
			// For example, position 3 in a 3-row list becomes -1.
			int maxIndex = listView.getAdapter().getCount();
			if (maxIndex == 1) {
				selectedIndex = 0;
			} else if (selectedIndex >= maxIndex || selectedIndex < 0) {
				selectedIndex = AdapterView.INVALID_POSITION;
			}
			if (selectedIndex >= 0) {
				if (listView.getCount() > 0 && selectedIndex < 0) selectedIndex = 0;
				LabelFormat b = (LabelFormat) listView.getItemAtPosition(selectedIndex);
				// A null item at the position is treated as a cancellation and reported through
				// onCancelled2.
				if (b != null) {
					new StringBuilder("Attempting to select printing format ").append(b.name);
					listener.onFormatSelected(b.name);
				}
				else {
					listener.onCancelled2();
				}
			}
			else {
				// Nothing is reported for an out-of-range tap, and the dialog still closes below.
				new StringBuilder("There is still no printing format selected. Nothing to commit. Selected index = ").append(selectedIndex);
			}
		}

		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_choose_from_list, null);
		listView = dialogView.findViewById(R.id.choice_list);
		PrintingFormatAdapter adapter = new PrintingFormatAdapter(requireContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The list starts with no row selected, and selectedIndex also starts at -1 until a tap
		// sets it.
		listView.setSelection(AdapterView.INVALID_POSITION);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity());
		dialogBuilder.setTitle(R.string.action_choosePrintingFormat);

		dialogBuilder.setView(dialogView);

		// The only button is Cancel, because tapping a row both selects and closes.
		dialogBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (listener == null) {
					new StringBuilder().append(requireActivity().toString()).append(" does not implement ").
							append(PrintingFormatListener.class.getName());
				} else {
					listener.onCancelled2();
				}
			}
		});

		AlertDialog dialog = dialogBuilder.create();
		// setDialogWidth from SizedDialogFragment sizes the dialog before it is returned.
		setDialogWidth(dialog);
		return dialog;
	}

	/** Uses the host activity as listener when it implements PrintingFormatListener. */
	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		if (context instanceof PrintingFormatListener) {
			listener = (PrintingFormatListener) context;
		} else {

			new StringBuilder("Activity does not implement ").
					append(PrintingFormatListener.class.getSimpleName()).
					append(" interface. Selection will not be noticed");
		}
	}
}
