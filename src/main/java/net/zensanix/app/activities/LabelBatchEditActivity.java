/*
 * Lets the user view and edit one label batch: it loads the batch by the id in the launching
 * Intent, lists its labels under four header sections, and offers adding, printing, renaming and
 * deleting. A scan flows from onScanEvent to CatalogScanner, then scanListener, CatalogPicker and
 * selectionListener, and ends in onItemSelected, which hands a new label to BatchManager. Otto
 * events then reload the batch or drop a label and refresh the adapter and the count cell. The
 * batch id is written back into the Intent in onCreate so that every onResume reloads the same
 * batch, and a pending scan passed in the Intent is handled once in onResume.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zensanix.ViewDismissListener;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.LabelListAdapter;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.fragments.LabelBatchSettingsDialog;
import net.zensanix.app.format.CalibratePrinterCell;
import net.zensanix.app.format.CalibrationDialogFragment;
import net.zensanix.app.format.PrinterStatusController;
import net.zensanix.database.Permissions;
import net.zensanix.data.Logger2;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.printing.observers.PrinterErrorObserver;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.dao.impls.LabelDatabase;
import net.zensanix.model.Customer;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.batch.events.LabelBatchUpdatedEvent;
import net.zensanix.model.batch.events.LabelDeletedEvent;
import net.zensanix.model.exception.BatchIsInvalidException;
import net.zensanix.options.PriceSettings;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ChangeListener;
import net.zensanix.repo.ResultListener;
import net.zensanix.scan.ScanResult;
import net.zensanix.scanui.SingleScanFragment;
import net.zensanix.helpers.CatalogPicker;
import net.zensanix.helpers.CatalogScanner;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.helpers.PreferenceHelper;
import net.zensanix.helpers.ScannerStatusView;
import app.net.printing.domain.printer.Printer;

public class LabelBatchEditActivity
    extends BaseActivity
    implements ScanResultsDialogFragment.ScanResultListener, ResultListener, ChangeListener
{
    public static final String TAG3 = "LabelBatchEditActivity";

    /**
     * Printer status controller; onCreate declares a local ViewGroup with the same name, so the
     * field is reached there only through this.devicesSection.
     */
    PrinterStatusController devicesSection;
    private AppSettings appState;
    private LabelListAdapter adapter;
    /**
     * Null until onCreate, then replaced on each onResume and on each LabelBatchUpdatedEvent with
     * the object BatchManager returns for the same id.
     */
    private Batch batch = null;
    /**
     * Taken from the app component when the activity is constructed, before onCreate runs.
     */
    private PrinterManager printerManager = ZensaNixApp.appComponent.getPrinterManager();

    private ScanResultsDialogFragment labelChooser;
    /**
     * Kept so that the next scan can dismiss a still-open item-not-found dialog.
     */
    private AlertDialog alertDialog;

    private EntryTracker entryTracker;
    private ScannerStatusView inputHelper;

    /**
     * Receives catalog lookup results for a scanned code and decides between the chooser path and
     * the not-found dialog.
     */
    CatalogScanner.ScanCallback scanListener = new CatalogScanner.ScanCallback()
    {
        @Override
        public final void onFound(List<Transaction> items)
        {
            // CatalogPicker calls selectionListener back with either the whole list (onItems) or a
            // single transaction (onItem).
            CatalogPicker.choose(items, selectionListener);
        }

        @Override
        public final void onEmpty(String label, String symbology)
        {
            String errorMsg = getString(R.string.code_symbology_not_found, label, symbology);
            alertDialog = new AlertDialog.Builder(LabelBatchEditActivity.this)
                .setTitle(R.string.item_not_found)
                .setMessage(errorMsg)
                .setNeutralButton(R.string.dialog_ok, null)
                .show();
            // Unlike the chooser case, the tracker is told about a miss whether or not entry
            // tracking is enabled.
            entryTracker.onItemNotFound();
        }
    };

    CatalogPicker.ChoiceCallback selectionListener = new CatalogPicker.ChoiceCallback()
    {
        @Override
        public final void onItems(List<Transaction> items)
        {

                Logger2.Companion.getInstance().logInfoWithException(TAG3, "Displaying dialog for user to choose their desired item.", null);
                // resultsByCode is static and shared by all chooser instances, so it is cleared
                // before a new chooser is built.
                ScanResultsDialogFragment.resultsByCode = Collections.emptyMap();
                // The items are copied into a new ArrayList before being passed to the dialog.
                labelChooser = ScanResultsDialogFragment.newInstance(new ArrayList<Transaction>(items));
                labelChooser.show(getSupportFragmentManager());

            if (appState.isEntryTrackingEnabled())
            {
                entryTracker.onChooserShown();
            }
        }

        @Override
        public final void onItem(Transaction result)
        {
            // Same path as a pick from the chooser dialog (onScanResultSelected), so a single
            // match and a chosen match create labels the same way.
            LabelBatchEditActivity.this.onItemSelected(result);
            entryTracker.onItemFound();
        }
    };

    /**
     * Opens this activity for a batch only when its assigned format matches the currently selected
     * label format; otherwise it shows a toast and does not start anything.
     */
    public static void startPrinting(Activity startingActivity, Batch batch)
    {
        AppSettings appState = ZensaNixApp.appComponent.getAppContext();

        try {
            // A null format means the batch has no assigned format, and the check below lets it
            // through.
            LabelFormat batchFormat = BatchManager.INSTANCE.getBatchFormat(batch.id);

            // Check if the user's currently-selected format matches what the label is assigned to.
            if (batchFormat != null && !batchFormat.name.equals(appState.getLabelFormat().name))
            {
                Toast.makeText(startingActivity, R.string.request_select_label_format, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (BatchIsInvalidException e) {
            // An invalid batch stops the launch here, so no Intent is built.
            Toast.makeText(startingActivity, "Batch format is not valid.",  Toast.LENGTH_SHORT).show();
            return;
        }

        Logger2.Companion.getInstance().logInfo(TAG3, "Printing activity starting...");
        LabelFormat labelFormat = appState.getLabelFormat();
        Logger2.Companion.getInstance().logInfo(TAG3, "Label Format: " + (labelFormat != null ? labelFormat.formatName : null));
        Logger2.Companion.getInstance().logInfo(TAG3, "Order Type: " + batch.itemLabel);
        Intent putExtra = new Intent(startingActivity, LabelBatchEditActivity.class);
        putExtra.putExtra("CUSTOMER", appState.getCustomer());
        putExtra.putExtra("PARAM_BATCH_ID", batch.id);
        // Sets the static price mode from the lock-UOM preference before the activity starts, so
        // the new screen sees it.
        PriceSettings.setMode(PreferenceHelper.getLockUom());
        startingActivity.startActivity(putExtra);
    }

    /**
     * Passes the scan as a Parcelable extra; it is not processed here but in onResume of the
     * started activity.
     */
    public static void startForScanEvent(Activity activityToStartFrom, Batch batch, ScanResult scanEvent)
    {
        AppSettings appState = ZensaNixApp.appComponent.getAppContext();
        Intent putExtra = new Intent(activityToStartFrom, LabelBatchEditActivity.class);
        Logger2.Companion.getInstance().logInfoWithException(TAG3, "LabelBatchEditActivity starting for scan event...", null);
        putExtra.putExtra("PARAM_BATCH_ID", batch.id);
        putExtra.putExtra("CUSTOMER", appState.getCustomer());
        putExtra.putExtra("PARAM_SCAN_EVENT", scanEvent);
        // 67108864 is the value of Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities stacked above an
        // existing instance of this activity are cleared.
        putExtra.addFlags(67108864);
        activityToStartFrom.startActivity(putExtra);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        entryTracker = ZensaNixApp.appComponent.getEntryTracker();

        // Falls back to -1 when no id was passed; BatchManager decides which batch that yields.
        long batchId = intent.getLongExtra("PARAM_BATCH_ID", -1L);
        this.batch = BatchManager.INSTANCE.getOrCreateBatch(batchId);
        // Stores the id of the batch actually returned, so the lookup in onResume gets that batch
        // even when the Intent carried -1.
        this.getIntent().putExtra("PARAM_BATCH_ID", this.batch.id);


        this.setContentView(R.layout.activity_label_batch_edit);
        appState = ZensaNixApp.appComponent.getAppContext();
        ListView labelsListView = (ListView)findViewById(R.id.list_view_labels);

        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated against the ListView for its layout params but not attached; addHeaderView
        // below places each section.
        ViewGroup summarySection = (ViewGroup)layoutInflater
                .inflate(R.layout.section_batch_summary, labelsListView, false);
        ViewGroup devicesSection = (ViewGroup)layoutInflater
                .inflate(R.layout.section_batch_devices, labelsListView, false);
        ViewGroup actionsSection = (ViewGroup)layoutInflater
                .inflate(R.layout.section_batch_actions, labelsListView, false);
        ViewGroup addLabelsSection = (ViewGroup)layoutInflater
                .inflate(R.layout.section_batch_add_labels, labelsListView, false);

        // Headers appear in the order they are added, and they are added before setAdapter at the
        // end of onCreate, which older Android versions require.
        labelsListView.addHeaderView(summarySection, "SUMMARY_SECTION", true);
        labelsListView.addHeaderView(devicesSection, "DEVICES_SECTION", true);
        labelsListView.addHeaderView(actionsSection, "ACTIONS_SECTION", true);
        labelsListView.addHeaderView(addLabelsSection, "ADD_LABELS_SECTION", true);

        // The labels given here are replaced by the onResume reload, which always runs after
        // onCreate.
        adapter = new LabelListAdapter(this, batch.getLabels());
        this.devicesSection = new PrinterStatusController(this, getSupportFragmentManager(), printerManager, appState);
        // The controller's icon cell and darkness field go into the inflated devices header, not
        // into the controller's own layout.
        devicesSection.addView(this.devicesSection.iconCell);
        devicesSection.addView(this.devicesSection.darknessField);
        CalibratePrinterCell printerCalibrationButton = new CalibratePrinterCell(this);
        printerCalibrationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Calibration needs a selected printer; without one only a toast is shown.
                if (printerManager.getPrinter() == null)
                {
                    Toast.makeText(getBaseContext(), "Please select a printer before calibrating.", Toast.LENGTH_LONG).show();
                }else
                {
                    CalibrationDialogFragment dialogFragment = new CalibrationDialogFragment();
                    dialogFragment.show(LabelBatchEditActivity.this.getSupportFragmentManager(), "PrinterCalibration");
                }
            }
        });
        devicesSection.addView(printerCalibrationButton);
        labelsListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_order_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onClickPrintBatch(View callingElement)
    {
        // An empty batch never reaches PrintBatchActivity; a toast is shown instead.
        if (batch.labels.size() > 0)
        {
            PrintBatchActivity.start(this, batch.id);
        }
        else
         Toast.makeText(getBaseContext(), R.string.no_labels_to_print, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each summary cell holds a TextView with id cell_description, which is looked up inside that
     * cell and filled; the name cell shows batch.customerName.
     */
    private void bindBatchDetails()
    {
        View nameCell = findViewById(R.id.cell_name);
        TextView nameText = (TextView)nameCell.findViewById(R.id.cell_description);
        nameText.setText(batch.customerName);

        View customerCell = findViewById(R.id.cell_customer);
        TextView customerText = (TextView)customerCell.findViewById(R.id.cell_description);
        customerText.setText(customer.name);

        View formatCell = findViewById(R.id.cell_format);
        TextView formatText = (TextView)formatCell.findViewById(R.id.cell_description);
        // Shows the format currently selected in app settings, which can differ from the format
        // assigned to the batch.
        formatText.setText(appState.getLabelFormat().formatName);
        updateLabelCount();
    }

    private void updateLabelCount()
    {
        View labelCountCell = findViewById(R.id.cell_label_count);
        TextView labelCountText = (TextView)labelCountCell.findViewById(R.id.cell_description);
        // The count is the size of the in-memory list, e.g. a batch holding 3 labels shows "3".
        labelCountText.setText(Integer.toString(batch.labels.size()));
    }

    public void onClickDeleteBatchButton(View callingElement)
    {
        // Deletion happens only after the user confirms; the message names the batch by
        // customerName.
        new AlertDialog.Builder(this)
            .setMessage(getString(R.string.label_batch_edit_confirm_delete_message, batch.customerName))
            .setNegativeButton(getString(R.string.dialog_cancel), null)
            .setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // The batch is deleted through BatchManager and the screen closes, since it
                    // would otherwise show a removed batch.
                    BatchManager.INSTANCE.deleteBatch(batch.id);
                    finish();
                }
            })
            .show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Intent callingIntent = getIntent();
        // A scan passed by startForScanEvent is handled on the first resume only.
        ScanResult scanEvent = (ScanResult) getIntent().getParcelableExtra("PARAM_SCAN_EVENT");

        if (scanEvent != null)
        {
            // This runs before the batch reload further down, so the scan is matched against the
            // batch loaded earlier.
            onScanEvent(scanEvent);
            // Removing the extra keeps later resumes from processing the same scan again.
            callingIntent.removeExtra("PARAM_SCAN_EVENT");
        }

        // A new ScannerStatusView is built on every resume and then used to update the filter and
        // scanner status views under the content root.
        this.inputHelper = new ScannerStatusView(getBaseContext());
        long batchId = getIntent().getLongExtra("PARAM_BATCH_ID", -1L);
        // Reloads by the id stored in the Intent, so edits made in other screens show up when
        // returning here.
        this.batch = BatchManager.INSTANCE.getOrCreateBatch(batchId);
        adapter.setLabels(batch.getLabels());
        bindBatchDetails();
        View root = findViewById(android.R.id.content);
        this.inputHelper.updateFilterVisibility(root);
        this.inputHelper.updateScannerStatus(root);
        this.bindBatchDetails();
    }

    public void onClickSettings(View v)
    {
        LabelBatchSettingsDialog.newInstance().show(this.getSupportFragmentManager(), LabelBatchSettingsDialog.TAG);
    }

    @Override
    public void onClickScanUsingCamera(View callingElement)
    {
        // The permission result comes back in onRequestPermissionsResult, which opens the software
        // scanner only when permission was granted.
        PermissionHelper.requestWithRationale(this,
                PermissionHelper.PermissionRequest.USE_SOFTSCANER);
    }

    @Override
    final Customer getCustomer()
    {
        Intent intent = getIntent();
        // Returns the customer extra put by startPrinting or startForScanEvent.
        Customer customer = intent.getParcelableExtra("CUSTOMER");
        return customer;
    }

    @Override
    final String getOrderType()
    {
        // The same "Order" literal is passed to CatalogScanner and to the assortment lookup in
        // this class.
        return "Order";
    }

    public void onClickSearchCatalog(View callingElement)
    {
        // The three catalog handlers differ only in the int argument passed to
        // CatalogLabelActivity.start.
        CatalogLabelActivity.start(this, batch.customerName, 1, customer, this.batch, null, null);
    }

    public void onClickBrowseCatalog(View callingElement)
    {
        CatalogLabelActivity.start(this, batch.customerName, 0, customer, this.batch, null, null);
    }

    public void onClickBrowseSearchFilters(View callingElement)
    {
        CatalogLabelActivity.start(this, batch.customerName, 2, customer, this.batch, null, null);
    }

    /**
     * Called through the Otto bus and also directly from onResume. Any open chooser or not-found
     * dialog is dismissed first, so only one result dialog is shown at a time.
     */
    @Subscribe
    public void onScanEvent(ScanResult scanEvent)
    {
        ScanResultsDialogFragment.dismiss(this.getSupportFragmentManager());
        if (alertDialog != null && alertDialog.isShowing())
            this.alertDialog.dismiss();

        Logger2.Companion.getInstance().logInfoWithException(TAG3, "Processing scan event...", null);
        Logger2.Companion.getInstance().logInfoWithException(TAG3, "Code: " + scanEvent.label, null);
        Logger2.Companion.getInstance().logInfoWithException(TAG3, "Symbology: " + scanEvent.symbology, null);
        // Results come back asynchronously to scanListener rather than as a return value.
        CatalogScanner.scan(inventory, scanEvent.label, scanEvent.symbology, "Order", scanListener);
    }

    @Override
    public final void onScanResultSelected(Transaction selectedResult)
    {
        // A row picked in the chooser dialog goes through the same label-creation path as a single
        // match.
        onItemSelected(selectedResult);
    }

    @Subscribe
    public void OnBatchUpdatedEvent(LabelBatchUpdatedEvent event)
    {
        // Replaces the cached batch with the manager's copy, then refreshes the list and the count
        // cell from it.
        batch = BatchManager.INSTANCE.getOrCreateBatch(batch.id);
        adapter.setLabels(batch.getLabels());
        updateLabelCount();
    }

    @Subscribe
    public void onLabelDeletedEvent(LabelDeletedEvent event)
    {
        // List.remove(Object) removes the first element that matches by equals and reports whether
        // it found one; the adapter and count are refreshed either way.
        if (batch.labels.remove(event.label))
            new StringBuilder("Label ").append(event.label.labelId)
                    .append(" removed from cached label batch on a label delete event.");
        else
            new StringBuilder("Label ").append(event.label.labelId)
                    .append(" could not be found in the cached label batch on a label delete event.");

        adapter.setLabels(batch.getLabels());
        updateLabelCount();
    }

    @Override
    public final void onDeleteLabel(BatchLabel label)
    {
        // Removal goes through BatchManager; the local label list changes only in this activity's
        // event handlers.
        BatchManager.INSTANCE.removeLabel(label);
    }

    @Override
    public final void onLabelClicked(BatchLabel fromEntry)
    {
        // The edit dialog is created for the clicked label and shown with the fixed tag
        // "LabelEditDialog".
        LabelEditDialogFragment.newInstance(fromEntry, true).show(getSupportFragmentManager(), "LabelEditDialog");
    }

    @Override
    public final void onPrintLabel(BatchLabel label)
    {
        Printer printer = printerManager.getPrinter();
        // Without a connected printer, printing stops with a toast and nothing is sent.
        if (printer == null) {
            Toast.makeText(getBaseContext(), R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        // Prints just this one label, passing the last download time of the customer's "Order"
        // assortment. Results are delivered on the main thread so PrinterErrorObserver can show
        // UI.
        ZensaNixApp.appComponent.getLabelPrinter(printer)
                .fetchHistory(Collections.singletonList(label), ZensaNixApp.appComponent.getAssortmentManager().findAssortment(getCustomer(), "Order").lastDownloadedTime)
                // main-thread scheduler
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PrinterErrorObserver(getBaseContext()));
    }

    public void onClickRenameBatch(View callingElement)
    {
        final EditText nameField = new EditText(this);
        // The current name is shown only as a hint, so the field starts empty.
        nameField.setHint(batch.customerName);


        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open before the dialog appears; the dismiss listener is given
        // the calling view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        new AlertDialog.Builder(this)
            .setTitle("Rename Batch")
            .setView(nameField)
            .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    String newName = nameField.getText().toString();

                    // Empty input leaves the name unchanged and skips all saving.
                    if (!newName.isEmpty())
                    {
                        // The in-memory name changes first, and the saveBatch call below persists
                        // it.
                        LabelBatchEditActivity.this.batch.customerName = newName;
                        BatchManager manager = BatchManager.INSTANCE;
                        Batch renamedBatch = LabelBatchEditActivity.this.batch;
                        if (renamedBatch != null)
                        {
                            LabelDatabase database = manager.database;
                            database.saveBatch(renamedBatch);
                            // Stored label data is cleared before the loop re-saves every current
                            // label and its fields; doing this after saving would wipe the rows
                            // just written.
                            database.deleteLabelData(renamedBatch.id);
                            for (BatchLabel label : renamedBatch.getLabels())
                            {
                                database.saveLabel(label, renamedBatch);
                                database.saveLabelFields(label);
                            }
                        }
                        // Refreshes the summary cells so the new name shows at once.
                        LabelBatchEditActivity.this.bindBatchDetails();
                    }
                }
            })
            .setNegativeButton(R.string.dialog_cancel, null)
            .setOnDismissListener(new ViewDismissListener(getBaseContext(), callingElement))
            .create()
            .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_settings:
                // Opens the same settings dialog as onClickSettings.
                LabelBatchSettingsDialog.newInstance().show(this.getSupportFragmentManager(), LabelBatchSettingsDialog.TAG);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onItemSelected(Transaction transaction)
    {
        LabelFormat batchFormat = appState.getLabelFormat();
        // The label uses the format currently selected in app settings, not one looked up from the
        // batch.
        BatchLabel newLabel = new BatchLabel(batchFormat);
        // When the transaction's fields cannot be resolved, the label is dropped without any
        // message.
        if (newLabel.resolveFields(transaction))
        {
            BatchManager.INSTANCE.addLabelToBatch(newLabel, batch);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 100 (printer discovery) stops here, starting discovery when every permission was
        // granted; the other codes go on to the ordinal lookup below.
        if (requestCode == 100)
        {
           if (Permissions.allGranted(grantResults))
           {
               devicesSection.startDiscovery();
           }
           return;
        }

        // Any request code other than 100 must be an ordinal of PermissionRequest; for example,
        // code 0 selects the first constant.
        PermissionHelper.PermissionRequest action = PermissionHelper.PermissionRequest.values()[requestCode];
        // The grant array is reduced to a single PermissionResult value, which chooses the branch
        // below.
        int result = PermissionHelper.resultFor(grantResults);
        switch (result) {
            case PermissionHelper.PermissionResult.GRANTED:
                switch (action) {
                    case USE_SOFTSCANER:
                        // The scanner fragment is added without a container under the tag
                        // "SoftScan".
                        SingleScanFragment fragment = new SingleScanFragment();

                        FragmentTransaction fragmentTransaction;
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(fragment, "SoftScan");
                        // Permission results can arrive before the activity's state is restored,
                        // and commitAllowingStateLoss avoids the exception a normal commit would
                        // throw then.
                        fragmentTransaction.commitAllowingStateLoss();
                        break;
                    default:
                        new StringBuilder("RequestCode = ")
                                .append(requestCode)
                                .append(" has all permissions granted but no action code is assigned to the permission callback");
                        break;
                }
                break;
            case PermissionHelper.PermissionResult.DENIED: // User denied permission
                switch (action) {
                    case USE_SOFTSCANER:
                        // A denied camera permission only produces this toast; the scanner is not
                        // opened.
                        Toast.makeText(this, "Camera permissions are required to use the software scanner", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                new StringBuilder("Permissions are denied for action ")
                        .append(action.toString());
                break;
            default:
                new StringBuilder("This code should not be reachable. Action is ")
                        .append(action.toString());
                break;
        }
    }
}
