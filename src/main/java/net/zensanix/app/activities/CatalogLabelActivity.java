/*
 * Hosts one catalog fragment, chosen by the search type in the intent, and turns catalog picks
 * into labels. With no batch in the intent, a pick is printed at once when auto-print is on, or
 * otherwise opened for editing. With a batch, the pick is added to that batch. Printing, deleting,
 * clicking and batch dialog callbacks all go through BatchManager or printLabel. Scans and
 * preference changes arrive as Otto events through the @Subscribe methods. start packs the extras
 * that onCreate and getCustomer read back under the same keys.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

import app.net.printing.domain.printer.Printer;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.fragments.LabelBatchBrowseFragment;
import net.zensanix.app.fragments.CustomerCategoryFragment;
import net.zensanix.app.fragments.LabelBatchFilterFragment;
import net.zensanix.app.fragments.LabelBatchSettingsDialog;
import net.zensanix.app.fragments.SearchResultsFragment;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.TextWrapper;
import net.zensanix.helpers.KeyboardAndFileUtils;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.model.SearchFilter;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.printing.observers.PrinterErrorObserver;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ChangeListener;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.StatusListener;
import net.zensanix.scan.ScanResult;

public class CatalogLabelActivity extends BaseActivity implements LabelBatchDialog.LabelBatchListener, ResultListener, ChangeListener, StatusListener {
    private static final String TAG = "CatalogLabelActivity";

    @SuppressWarnings("unused")
    public static void start(Activity activity, String parentTitle, Integer searchType, Customer customer, Batch batch, Option category, SearchFilter searchFilter) {
        Intent intent = new Intent(activity, CatalogLabelActivity.class);

        intent.putExtra("PARAM_PARENT_TITLE", parentTitle);
        intent.putExtra("PARAM_SEARCH_TYPE", searchType);
        intent.putExtra("PARAM_CUSTOMER", customer);
        intent.putExtra("PARAM_BATCH", batch);
        intent.putExtra("CATEGORY", category);
        intent.putExtra("PARAM_SEARCH_FILTER", searchFilter);

        activity.startActivity(intent);
    }

    private AppSettings settings;

    private Batch batch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_activity);

        settings = ZensaNixApp.appComponent.getSettings();

        final Bundle extras = getIntent().getExtras();

        // Batch is read on every create, including recreation, because onItemSelected and
        // onScanEvent depend on it.
        batch = (Batch) extras.getSerializable("PARAM_BATCH");
        Option category = extras.getParcelable("CATEGORY");
        String parentTitle = extras.getString("PARAM_PARENT_TITLE");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(parentTitle);

        // On recreation the fragment manager restores the existing fragment, so a second one is
        // not added.
        if (savedInstanceState != null) {
            return;
        }

        final int searchType = extras.getInt("PARAM_SEARCH_TYPE");
        final SearchFilter searchFilter = extras.getParcelable("PARAM_SEARCH_FILTER");

        new StringBuilder("Customer = ").append(customer);

        // Create a new fragment and add it to the activity
        // using a fragment transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        final Fragment fragment;

        // 0 browses the batch or category, 1 shows the customer's category, 2 the filter list and
        // 3 search results; any other value falls back to browsing.
        switch (searchType) {
            case 0:
                fragment = LabelBatchBrowseFragment.newInstance(batch, category);
                break;

            case 1:
                fragment = CustomerCategoryFragment.newInstance(customer, category);
                break;

            case 2:
                fragment = LabelBatchFilterFragment.newInstance(customer);
                break;
            case 3:
                fragment = SearchResultsFragment.newInstance(customer, searchFilter);
                break;
            default:
                fragment = LabelBatchBrowseFragment.newInstance(batch, category);
                break;
        }

        // Replaces whatever is in the container with the chosen fragment.
        transaction.replace(R.id.catalog_activity_fragment, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_edit, menu);

        // The soft-scan action from the shared order menu is hidden on this screen.
        menu.findItem(R.id.action_soft_scan).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Turns a selected search result into a label, then prints it, opens it for editing or adds it to the
     * current batch.
     *
     * @param transaction A Transaction result from a catalog query
     */
    @Override
    public final void onItemSelected(Transaction transaction) {
        // Each pick gets a fresh id from the settings, and its fields are filled from the
        // transaction before it is used.
        final BatchLabel label = new BatchLabel(settings.nextLabelId());
        label.resolveFields(transaction);

        // With no batch, auto-print sends the label straight to the printer; otherwise the edit
        // dialog opens.
        if (batch == null) {
            if (settings.isAutoPrint()) {
                printLabel(label);
            } else {
                LabelEditDialogFragment.newInstance(label, false).show(getSupportFragmentManager(), "LabelEditDialog");
            }
        } else {
            // The toast shows only when BatchManager reports that the label was added.
            if (BatchManager.INSTANCE.addLabelToBatch(label, batch)) {
                showAddedToast();
            }
        }
    }

    @Override
    public final void onDeleteLabel(BatchLabel removed) {
        BatchManager.INSTANCE.removeLabel(removed);
    }

    @Override
    public final void onLabelClicked(BatchLabel label) {
        LabelEditDialogFragment.newInstance(label, false).show(getSupportFragmentManager(), "LabelEditDialog");
    }

    @Override
    public final void onPrintLabel(BatchLabel label) {
        printLabel(label);
    }

    /**
     * With no current printer, a toast is shown and nothing is printed. Otherwise the single label
     * is printed, and errors are reported through PrinterErrorObserver on the main
     * thread.
     */
    private void printLabel(BatchLabel label) {
        // With a printer present, the label goes out in a one-item list together with the last
        // download time of the customer's "Order" assortment.
        final Printer printer = ZensaNixApp.appComponent.getPrinterManager().getPrinter();
        if (printer == null) {
            Toast.makeText(getBaseContext(), R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
        } else {
            // One label print
            ZensaNixApp.appComponent.getLabelPrinter(printer)
                    .fetchHistory(Collections.singletonList(label), ZensaNixApp.appComponent.getAssortmentManager().findAssortment(getCustomer(), "Order").lastDownloadedTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PrinterErrorObserver(getBaseContext()));
        }
    }

    @Override
    public final void onBatchSelected(BatchLabel newLabel, Batch batch) {
        // Adds the label to the batch the user picked in the batch dialog, with the same toast
        // rule as onItemSelected.
        if (BatchManager.INSTANCE.addLabelToBatch(newLabel, batch)) {
            showAddedToast();
        }
    }

    @Override
    public final void onBatchCreated(String newName, BatchLabel newLabel) {
        // Creates the batch from the default batch settings, stores the typed name as its
        // customerName and saves it before the label is added.
        final Batch batch = BatchManager.INSTANCE.createBatch(settings.getDefaultBatchSettings());

        batch.customerName = newName;
        BatchManager.INSTANCE.saveBatch(batch);
        if (BatchManager.INSTANCE.addLabelToBatch(newLabel, batch)) {
            showAddedToast();
        }
    }

    /**
     * Cancelling the batch dialog needs no action.
     */
    @Override
    public final void onCancelled3() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                LabelBatchSettingsDialog.newInstance().show(getSupportFragmentManager(), LabelBatchSettingsDialog.TAG);
                return true;

            // Up finishes the activity and hides the soft keyboard for whichever view has focus.
            case android.R.id.home:
                finish();

                KeyboardAndFileUtils.hideKeyboardForView(getCurrentFocus());

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onScanEvent(ScanResult scan) {
        // With a batch, a scan opens the batch editor for that scan; otherwise it opens the print
        // tab of MainActivity.
        if (batch != null) {
            LabelBatchEditActivity.startForScanEvent(this, batch, scan);
        } else {
            MainActivity.showPrintTabForScan(this, scan);
        }
    }

    @Override
    final Customer getCustomer() {
        // Reads the "PARAM_CUSTOMER" extra written by start.
        return getIntent().getParcelableExtra("PARAM_CUSTOMER");
    }

    @Override
    final String getOrderType() {
        // Label screens always look up the "Order" type.
        return "Order";
    }

    /**
     * Kept so each new toast can cancel the one still showing.
     */
    private Toast toast = null;

    /**
     * Cancelling the previous toast means several quick adds show one message instead of a queue;
     * the application context does not tie the toast to this activity.
     */
    private void showAddedToast() {
        if (toast != null) toast.cancel();

        toast = Toast.makeText(getApplicationContext(), R.string.added_label_success, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSharedPreferenceChangedEvent(TextWrapper event) {
        // Handle changes in the user's shared preferences

        switch (event.text) {
            // Only this preference key causes a cart refresh; other keys are ignored.
            case "DISPLAY_EXTRA_ITEM_INFORMATION":
                MainThreadBus.post(new CartUpdatedEvent());
                break;
        }
    }

    @Override
    public final void onSearchFilterSelected(SearchFilter searchFilter) {
        // A chosen filter opens a new copy of this activity in search-results mode (3), titled
        // with the filter's template name and keeping the same customer and batch.
        CatalogLabelActivity.start(this, searchFilter.templateName,
                3,
                customer,
                batch,
                null,
                searchFilter);
    }
}
