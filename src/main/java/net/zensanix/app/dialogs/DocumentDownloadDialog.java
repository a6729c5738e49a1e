/*
 * Shows a non-cancellable progress dialog for a document download, reading the total from its
 * arguments and displaying downloadedCount of totalCount. The counters and progressView are
 * public, so other code can update them. The Cancel button only sets the cancel flag on the shared
 * DocumentDownloader instance.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.helpers.DocumentDownloader;

public class DocumentDownloadDialog extends SizedDialogFragment {
	public static final String TAG = "h";
	private LayoutInflater inflater;

	public int totalCount;
	/**
	 * Starts at 1, so the first progress text is formatted with 1 and the total, for example 1 and
	 * 5 when five documents are requested.
	 */
	public int downloadedCount = 1;
	public TextView progressView;

	public static DocumentDownloadDialog newInstance(int totalDocuments) {
		Bundle args = new Bundle();
		args.putInt("total_documents_count", totalDocuments);
		DocumentDownloadDialog dialog = new DocumentDownloadDialog();
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		totalCount = getArguments().getInt("total_documents_count");
		inflater = requireActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_document_download, null);
		progressView = dialogView.findViewById(R.id.document_download_progress);
		progressView.setText(getString(R.string.document_progress_string, downloadedCount, totalCount));

		// Back presses and outside taps no longer close the dialog. The Cancel button still closes
		// it after raising the flag.
		setCancelable(false);

		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.documents_download_dialog_title)
				.setView(dialogView)
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DocumentDownloader.Companion.getInstance().setCancelRequested(true);
					}
				}).create();
	}
}
