/*
 * Drives printing of one label batch. start launches the screen only when a printer is connected
 * and the batch has labels. onCreate loads the batch, locks the orientation and starts
 * printLabels, which subscribes to the printer's progress stream and updates a percentage and a
 * progress bar on the main thread. When the stream fails, or the user says at the end that the
 * batch did not print fully, the lastLabelPrinted flag is set so that the next scan event picks
 * where to resume. onScanEvent clears the flag and runs LabelLookupTask, which looks up the
 * scanned code in the customer's catalog and restarts printLabels from the first batch label whose
 * sku or upc matches.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.printing.domain.printer.Printer;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.format.Progress;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.model.Customer;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.assortment.FieldHistorySource;
import net.zensanix.customers.repository.SqliteAssortmentRepository;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanResult;

/**
 * Prints a label batch and displays a progress report until all labels have been printed.
 */
public class PrintBatchActivity extends AppCompatActivity {
	public static final String TAG = "PrintBatchActivity";

	/**
	 * Set in onCreate from the intent's BatchId extra and read again by LabelLookupTask before it
	 * picks a resume point.
	 */
	private Batch batch = null;
	/**
	 * The batch's labels in print order. LabelLookupTask indexes into this list to choose the
	 * resume point, so a resumed run prints a tail of it.
	 */
	private ArrayList<BatchLabel> labels = new ArrayList<>();

	TextView statusText = null;
	private ProgressBar progressBar = null;
	/**
	 * The current print stream. printLabels disposes the previous one before subscribing again,
	 * and onDestroy disposes it so its callbacks stop updating views.
	 */
	private Disposable printSubscription;
	/**
	 * The orientation requested before onCreate locks it, put back in onPause.
	 */
	private int originalOrientation;

	/**
	 * Catalog for the current customer and the batch's item label, used by LabelLookupTask to
	 * resolve scans. It is null when no customer is set, and then every lookup returns an empty
	 * list.
	 */
	private CatalogDatabase labelPrinter = null;

	private final AppSettings appSettings = ZensaNixApp.appComponent.appSettings();
	private final PrinterManager printerManager = ZensaNixApp.appComponent.printerManager();

	/**
	 * Once set, the next scan is taken as the last label that was printed.
	 */
	Boolean lastLabelPrinted = false;

	/**
	 * Launches the activity only when a printer is connected and the batch has at least one label.
	 * With no printer it shows a long toast; a missing or empty batch makes it return without any
	 * message.
	 */
	public static void start(Activity activity, long batchId) {
		if (ZensaNixApp.appComponent.printerManager().getPrinter() == null) {
			Toast.makeText(activity, R.string.no_printer_connected, Toast.LENGTH_LONG).show();
			return;
		}

		Batch batch = BatchManager.INSTANCE.getOrCreateBatch(batchId);
		if (batch == null || batch.labels.size() <= 0) return;

		Intent printIntent = new Intent(activity, PrintBatchActivity.class);
		// The key must match the one read in onCreate.
		printIntent.putExtra("BatchId", batchId);
		activity.startActivity(printIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_batch_print);

		statusText = (TextView) findViewById(R.id.print_batch_dialog_message);
		progressBar = (ProgressBar) findViewById(R.id.print_batch_progress_bar);

		// -1 is the default getLongExtra returns when the key is absent, so it marks a missing
		// extra.
		long batchId = getIntent().getLongExtra("BatchId", -1L);
		if (batchId != -1) {
			batch = BatchManager.INSTANCE.getOrCreateBatch(batchId);
			labels = batch.getLabels();
		} else {
			finish();
		}

		Customer customer = appSettings.getCustomer();
		if (customer != null) {
			// The catalog is opened once here and reused for every scan lookup.
			labelPrinter = CatalogDatabase.openCatalog(customer, batch.itemLabel);
		}

		progressBar.setProgress(0);

		// Lock the current orientation; it is restored in onPause.
		originalOrientation = getRequestedOrientation();
		// Maps the current configuration to a fixed portrait or landscape request. Without this
		// lock, a rotation would recreate the activity and run onCreate again, which starts a new
		// print of the whole batch.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		statusText.setText(R.string.print_status_msg_await_print_job);
		// The first run always gets the full batch; only a resume after a scan passes a sublist.
		printLabels(labels);
	}

	/**
	 * Does nothing when no printer is connected. Otherwise it disposes any earlier subscription,
	 * so only one run reports progress at a time. It then subscribes to the history source for the
	 * active printer, passing it the labels and the last download time of the customer's Order
	 * assortment.
	 */
	protected final void printLabels(Iterable<BatchLabel> labels) {
		Printer activePrinter = printerManager.getPrinter();
		if (activePrinter == null) return;

		FieldHistorySource fieldHistorySource = ZensaNixApp.appComponent.fieldHistorySource(activePrinter);

		if (printSubscription != null) {
			printSubscription.dispose();
		}

		// The Order assortment's lastDownloadedTime is read from SQLite on the calling thread.
		// observeOn moves the three callbacks onto the main thread because they touch views and
		// show dialogs.
		printSubscription = fieldHistorySource.fetchHistory(labels,
				new SqliteAssortmentRepository(getBaseContext())
						.findAssortment(appSettings.getCustomer(), "Order").lastDownloadedTime)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Consumer<Progress>) progress -> {
					// Example: a fraction of 0.25 puts a locale percentage such as 25% in the
					// message and sets the bar to 25. The int cast truncates, so 0.999 shows 100%
					// in the text but 99 on the bar.
					String progressBarMessage = getString(R.string.print_status_msg_progress_incomplete,
							NumberFormat.getPercentInstance().format(progress.fraction()));
					progressBar.setProgress((int) (progress.fraction() * 100));
					statusText.setText(progressBarMessage);
				}, t -> {
					// Printing stopped: let the user scan the last label that was printed.
					statusText.setText(R.string.print_status_msg_scan_last_label_printed);
					// From here the next scan event picks the resume point.
					lastLabelPrinted = true;
				}, () -> {
					// Check if user wants to confirm/cancel batch printing
					new AlertDialog.Builder(PrintBatchActivity.this)
							.setTitle(R.string.action_confirm_batch_printed_header)
							.setMessage(R.string.action_confirm_batch_printer_message)
							.setPositiveButton(R.string.yes_text, (dialog, which) -> {
								// Yes means the batch printed fully; finishing leads to onDestroy,
								// which disposes the subscription.
								finish();
							})
							.setNegativeButton(R.string.no_text, (dialog, which) -> {
								// No leads to an instruction dialog. The scan flag is set only
								// when that dialog is dismissed, by OK or by any other means.
								new AlertDialog.Builder(PrintBatchActivity.this)
										.setTitle(R.string.action_instruct_scan_last_label_header)
										.setMessage(R.string.action_instruct_scan_last_label_message)
										.setPositiveButton(R.string.dialog_ok, null)
										.setOnDismissListener(dismissedDialog -> {
											statusText.setText(R.string.print_status_msg_scan_last_label_printed);
											lastLabelPrinted = true;
											dismissedDialog.dismiss();
										}).show();

							})
							.show();
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so after a pause and a resume the lock set in onCreate is no longer
		// in effect.
		setRequestedOrientation(originalOrientation);
	}

	@Override
	public void onDestroy() {
		// Stops the print stream so that its callbacks no longer reach the views of a destroyed
		// activity.
		if (printSubscription != null) {
			printSubscription.dispose();
		}
		super.onDestroy();
	}

	@Subscribe
	public void onScanEvent(ScanResult scanEvent) {

		// Ignore scans unless the user was asked to scan the last printed label.
		if (lastLabelPrinted != true) return;
		// Cleared before the lookup, so further scans are ignored until printing fails again or
		// the user is prompted again.
		lastLabelPrinted = false;

		// Look up the scanned label and resume printing from the matching
		// label in the batch.
		new LabelLookupTask(scanEvent).execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Resolves a scan off the main thread. doInBackground queries the catalog for Order
	 * transactions that match the scanned code and symbology. onPostExecute, back on the main
	 * thread, picks the resume index and either reprints from there or asks again whether the
	 * batch is done.
	 */
	public final class LabelLookupTask extends AsyncTask<Void, List<Transaction>, List<Transaction>> {
		public final ScanResult scan;

		LabelLookupTask(ScanResult result) {
			this.scan = result;
		}

		@Override
		protected final List<Transaction> doInBackground(Void... voids) {
			if (labelPrinter == null) {
				// No catalog means no match, so onPostExecute falls through to the confirmation
				// dialog.
				return Collections.emptyList();
			}

			return labelPrinter.fetchAssortments(scan.label, scan.symbology, "Order");
		}

		@Override
		protected final void onPostExecute(List<Transaction> transactions) {
			if (batch == null) {
				String message = getString(R.string.print_status_notify_no_label_batch);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}

			// With no label format set, the lookup ends with a toast and the flag stays cleared,
			// so a later scan is ignored.
			if (appSettings.getLabelFormat() == null) {
				String message = getString(R.string.print_status_notify_no_format_to_assign_label);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				return;
			}

			// Only the first returned transaction is compared.
			final Transaction scannedTransaction =
					transactions.isEmpty() ? null : transactions.get(0);

			// Walks the labels in order and keeps the first whose sku equals the transaction
			// number or whose upc equals its reference; -1 means none matched. Example: with
			// labels A, B and C and a scan matching B, the index is 1 and the resumed run prints B
			// and C, so the scanned label is printed again.
			int idxStart = -1;
			ItemList list = new ItemList(labels);
			for (int i = 0; i < list.items.size(); i++) {
				BatchLabel l = list.items.get(i);
				String itemNumber = l.getValueOrDefault("sku", null);
				String reference = l.getValueOrDefault("upc", null);
				boolean match = scannedTransaction != null
						&& (scannedTransaction.number.equals(itemNumber)
						|| scannedTransaction.reference.equals(reference));
				if (match) {
					idxStart = i;
					break;
				}
			}

			if (idxStart >= 0 && idxStart < labels.size()) {
				// subList is a view on labels, not a copy.
				List<BatchLabel> labelsToPrint = labels.subList(idxStart, labels.size());
				printLabels(labelsToPrint);
			} else {
				// Check if user wants to confirm/cancel batch printing
				new AlertDialog.Builder(PrintBatchActivity.this)
						.setTitle(R.string.action_confirm_batch_printed_header)
						.setMessage(R.string.action_confirm_batch_printer_message)
						.setPositiveButton(R.string.yes_text, (dialog, which) -> {
							// As at the end of a print run, Yes closes the activity and No leads
							// to the scan instruction, which sets lastLabelPrinted again.
							finish();
						})
						.setNegativeButton(R.string.no_text, (dialog, which) -> {
							new AlertDialog.Builder(PrintBatchActivity.this)
									.setTitle(R.string.action_instruct_scan_last_label_header)
									.setMessage(R.string.action_instruct_scan_last_label_message)
									.setPositiveButton(R.string.dialog_ok, null)
									.setOnDismissListener(dismissedDialog -> {
										statusText.setText(R.string.print_status_msg_scan_last_label_printed);
										lastLabelPrinted = true;
										dismissedDialog.dismiss();
									}).show();

						})
						.show();
			}
		}
	}

	/**
	 * Holds the given list itself, not a copy, so an index found in items is valid in labels.
	 */
	final class ItemList {
		final List<BatchLabel> items;

		private ItemList(List<BatchLabel> items) {
			this.items = items;
		}
	}

}
