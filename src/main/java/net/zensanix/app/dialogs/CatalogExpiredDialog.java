/*
 * Shows a warning that the catalogs are out of date and offers to update or cancel. Choosing
 * update launches DownloadUpdatesActivity from the host activity, while cancel just closes the
 * dialog.
 */
package net.zensanix.app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.zensanix.app.R;
import net.zensanix.app.activities.DownloadUpdatesActivity;

public final class CatalogExpiredDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.catalogs_out_of_date_title)
				.setMessage(R.string.catalog_expired_warning)
				.setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// requireActivity() is resolved when the button is clicked, so it throws
						// if the fragment is no longer attached at that moment.
						DownloadUpdatesActivity.start(requireActivity());
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.create();

	}
}
