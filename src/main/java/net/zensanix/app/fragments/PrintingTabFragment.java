/*
 * Builds the printing screen as a single ListView whose six header views hold the updates,
 * customer, format, device, label and batch sections, with the label batches as its rows. Each
 * onStart registers on the bus and refreshes every section from AppSettings; bus handlers then
 * keep the sections current as the customer, format, batches or scanners change. A scan is handled
 * only when scanning is on and a format is selected, and it is looked up in the customer's
 * catalog. If nothing matches, a not-found dialog is shown; otherwise CatalogPicker either yields
 * one line that becomes a label or a list shown in a chooser dialog. A new label is sent straight
 * to field-history fetching in speed-print mode, or opened in the label editor otherwise.
 */
package net.zensanix.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.squareup.otto.Subscribe;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.printing.domain.printer.Printer;
import net.zensanix.app.CustomerSectionBinder;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.PrintBatchActivity;
import net.zensanix.app.adapters.LabelBatchAdapter;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.dialogs.PrintingFormatDialog;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.format.CalibratePrinterCell;
import net.zensanix.app.format.CalibrationDialogFragment;
import net.zensanix.app.format.PrinterStatusController;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.database.Permissions;
import net.zensanix.assortment.AssortmentManager;
import net.zensanix.assortment.FieldHistorySource;
import net.zensanix.catalog.Assortment;
import net.zensanix.data.Logger2;
import net.zensanix.printing.observers.PrinterErrorObserver;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.events.ExpandCustomerDetailsEvent;
import net.zensanix.helpers.CatalogPicker;
import net.zensanix.helpers.CatalogScanner;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.ScannerStatusView;
import net.zensanix.model.Customer;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.model.batch.LabelFormat;
import net.zensanix.model.batch.events.LabelBatchAddedEvent;
import net.zensanix.model.batch.events.LabelBatchDeletedEvent;
import net.zensanix.model.batch.events.LabelBatchUpdatedEvent;
import net.zensanix.model.batch.events.LabelBatchesClearedEvent;
import net.zensanix.model.batch.events.LabelFormatChanged;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.PositionListener;
import net.zensanix.scan.ScanResult;
import net.zensanix.scan.SourceAdded;
import net.zensanix.scan.SourceRemoved;

/**
 * Printing tab: customer, format, device and label batch sections, and handling of scans.
 */
public class PrintingTabFragment extends Fragment implements PositionListener {

    public static final String TAG6 = "h";

    /**
     * These initializers run at construction, so ZensaNixApp.appComponent must already be set
     * whenever the fragment is created, including when the framework recreates it.
     */
    private final AppSettings appSettings = ZensaNixApp.appComponent.getAppSettings();
    private final EntryTracker entryTracker = ZensaNixApp.appComponent.getEntryTracker();
    private final PrinterManager printerManager = ZensaNixApp.appComponent.getPrinterManager();
    private final AssortmentManager assortmentManager = ZensaNixApp.appComponent.getAssortmentManager();

    ListView listView;

    /**
     * These are the rows below the six headers. Its visible flag follows whether both a format and
     * a customer are selected.
     */
    LabelBatchAdapter batchAdapter;

    /**
     * Holds the printer status and darkness controls, and starts printer discovery once permission
     * request 100 is fully granted.
     */
    PrinterStatusController deviceSection;
    private CustomerSectionBinder customerSection;
    /**
     * Flipped by each ExpandCustomerDetailsEvent and kept across recreation through the saved
     * state.
     */
    private boolean customerDetailsExpanded = false;

    /**
     * A new instance is made in every onStart, before refreshAll; scanner connect and disconnect
     * events update its status view after that.
     */
    private ScannerStatusView settings;

    /**
     * The last "item not found" dialog, kept so that the next scan can close it.
     */
    private AlertDialog scanDialog;

    /**
     * The chooser shown when a scan is resolved to a list of lines.
     */
    private ScanResultsDialogFragment batchChooserDialog;


    public PrintingTabFragment() {

    }

    public static PrintingTabFragment newInstance() {
        return new PrintingTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must be created before the header sections are filled, because its header and cell views
        // are added to them below.
        customerSection = new CustomerSectionBinder(getContext(), appSettings, assortmentManager);

        View v = inflater.inflate(R.layout.fragment_main_activity_printing_tab, container, false);

        listView = v.findViewById(R.id.listview_batches);

        // Each header is inflated against listView with attachToRoot set to false, so it gets the
        // list's layout params but joins the list only through addHeaderView.
        ViewGroup updateSection = (LinearLayout)inflater.inflate(R.layout.vertical_linear_layout, listView, false);
        ViewGroup customerSectionView = (LinearLayout)inflater.inflate(R.layout.vertical_linear_layout, listView, false);
        ViewGroup formatSection = (ViewGroup)inflater.inflate(R.layout.section_formats, listView, false);
        ViewGroup printersSection = (ViewGroup)inflater.inflate(R.layout.section_devices, listView, false);
        ViewGroup labelsSection = (ViewGroup)inflater.inflate(R.layout.section_labels, listView, false);
        ViewGroup batchSection = (ViewGroup)inflater.inflate(R.layout.section_batches, listView, false);

        // The order of these calls is the order on screen: updates, customer, formats, devices,
        // labels, batches, followed by the batch rows. Each header is selectable and carries a
        // string as its data.
        listView.addHeaderView(updateSection, "PRINTING_UPDATE_SECTION", true);
        listView.addHeaderView(customerSectionView, "PRINTING_CHOOSE_CUSTOMER_SECTION", true);
        listView.addHeaderView(formatSection, "FORMATS_SECTION", true);
        listView.addHeaderView(printersSection, "DEVICES_SECTION", true);
        listView.addHeaderView(labelsSection, "LABELS_SECTION", true);
        listView.addHeaderView(batchSection, "BATCHES_SECTION", true);
        updateSection.addView(customerSection.updatesHeader);
        updateSection.addView(customerSection.updatesCell);
        customerSectionView.addView(customerSection.customersHeader);
        customerSectionView.addView(customerSection.customerCell.root);

        // The customer header's title and its action button both open the customer chooser.
        View.OnClickListener chooseCustomer = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment dialog = new CustomerChooserDialog();
                dialog.show(PrintingTabFragment.this.getFragmentManager(), "ChooseCustomer");
            }
        };
        customerSection.customersHeader.titleView.setOnClickListener(chooseCustomer);
        customerSection.customersHeader.actionButton.setOnClickListener(chooseCustomer);
        customerSection.setUpdateListener(this);
        // The formats header has no action: its button is hidden.
        formatSection.findViewById(R.id.header_formats).findViewById(R.id.cell_button).setVisibility(View.GONE);
        formatSection.findViewById(R.id.cell_current_format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PrintingFormatDialog().show(PrintingTabFragment.this.getFragmentManager(), PrintingFormatDialog.TAG);
            }
        });

        // This fragment is passed as the adapter's PositionListener. Its onStart(long) and
        // onStop(long) below open a batch for printing or ask to delete it.
        batchAdapter = new LabelBatchAdapter(getActivity(), this, true);

        deviceSection = new PrinterStatusController(getActivity(),
                getFragmentManager(),
                printerManager,
                appSettings);

        // The container receives the status cell, the darkness field and then the calibrate cell,
        // in that order.
        LinearLayout deviceSectionContainer = (LinearLayout)printersSection.findViewById(R.id.section_devices);
        deviceSectionContainer.addView(deviceSection.iconCell);
        deviceSectionContainer.addView(deviceSection.darknessField);

        CalibratePrinterCell calibrateButton = new CalibratePrinterCell(getActivity());
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calibration needs a selected printer. Without one, only a toast is shown and no
                // dialog opens.
                if (printerManager.getPrinter() == null) {
                    Toast.makeText(PrintingTabFragment.this.getContext(), "Please select a printer before calibrating.", Toast.LENGTH_LONG).show();
                    return;
                }
                DialogFragment dialogFragment = new CalibrationDialogFragment();
                dialogFragment.show(PrintingTabFragment.this.getFragmentManager(), "PrinterCalibration");
            }
        });
        deviceSectionContainer.addView(calibrateButton);

        // All headers are added before the adapter is set, which older ListView versions require.
        listView.setAdapter(batchAdapter);

        if (savedInstanceState != null) {
            // Only the expanded flag is restored here; the contents of every section are rebuilt
            // in onStart.
            customerDetailsExpanded = savedInstanceState.getBoolean("CUSTOMER_DETAILS_EXPANDED");
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("CUSTOMER_DETAILS_EXPANDED", customerDetailsExpanded);
    }

    @Override
    public void onStart() {
        super.onStart();

        MainThreadBus.register(this);

        settings = new ScannerStatusView(getContext());
        // getView() is non-null here because onStart runs after onCreateView has returned the
        // view.
        refreshAll(getView());
    }

    @Override
    public void onStop() {
        super.onStop();

        // While stopped, the fragment receives no scans or batch events; the next onStart
        // refreshes everything.
        MainThreadBus.unregister(this);
    }

    /**
     * Rereads AppSettings, the format store and the batch store, so it can run again whenever the
     * customer changes. When updateSelectedFormat finds a format and a customer, batchAdapter is
     * refreshed twice on one pass.
     */
    private void refreshAll(View v) {
        settings.updateScannerStatus(v);

        customerSection.updateViews();
        updateFormatCount(v);
        updateSelectedFormat(v);
        setupPrintModeToggle(v);

        settings.updateFilterVisibility(v);
        updateBatchCount(v);
        batchAdapter.refresh();
    }

    private void setupPrintModeToggle(View v) {
        SegmentedGroup group = (SegmentedGroup) v.findViewById(R.id.segmented_control);

        // The group starts from the stored mode. Later taps write the mode back to AppSettings:
        // speed print when that button is checked, open editor otherwise.
        group.check(appSettings.isSpeedPrintMode()
                ? R.id.button_print_mode_speed_print
                : R.id.button_print_mode_open_editor);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                appSettings.setSpeedPrintMode(id == R.id.button_print_mode_speed_print);
            }
        });
    }

    private void updateFormatCount(View v) {
        LabelFormatDatabase db = LabelFormatDatabase.getInstance();
        // Counts only formats that pass the AppSettings filter. For example, 5 stored formats of
        // which 3 pass give the plural title for 3.
        int count = appSettings.filterFormats(db.getLabelFormats()).size();
        String title = getResources().getQuantityString(R.plurals.printTab_nFormatsAvailable, count, count);
        TextView formatsTitle = (TextView)v.findViewById(R.id.header_formats).findViewById(R.id.cell_title);
        formatsTitle.setText(title);
    }

    private void updateSelectedFormat(View v) {
        Customer customer = appSettings.getCustomer();
        LabelFormat currentFormat = appSettings.getSelectedFormat();
        // The batch, device and label sections show only when both a format and a customer are
        // set. If either is missing they are GONE and the batch rows are hidden.
        boolean enabled = currentFormat != null && customer != null;

        ((TextView)v.findViewById(R.id.cell_current_format).findViewById(R.id.cell_title)).setText(
                currentFormat != null
                        ? currentFormat.formatName
                        : "No format selected");

        // set cell icon
        ((ImageView)v.findViewById(R.id.cell_current_format).findViewById(R.id.image_icon)).setImageResource(currentFormat != null
                ? R.drawable.fa_barcode
                : R.drawable.fa_barcode_faint);

        int visibility = enabled ? View.VISIBLE : View.GONE;
        v.findViewById(R.id.section_batches).setVisibility(visibility);
        v.findViewById(R.id.section_devices).setVisibility(visibility);
        v.findViewById(R.id.section_labels).setVisibility(visibility);

        // show/hide batches cell
        batchAdapter.visible = enabled;
        // Refreshes only when the rows turn visible here; refreshAll refreshes the adapter again
        // in any case.
        if (enabled) batchAdapter.refresh();
    }

    private void updateBatchCount(View v) {
        // The header count reads the batch store directly, so it is correct even before the
        // adapter reloads.
        int count = BatchManager.INSTANCE.database.countBatches();
        String title = getResources().getQuantityString(R.plurals.batches_count, count, count);

        TextView tv = (TextView)v.findViewById(R.id.tv_batches_header);
        tv.setText(title);
    }

    @Override
    public void onStart(long batchID) {
        // PositionListener callback that opens the batch with this id in PrintBatchActivity.
        PrintBatchActivity.start(getActivity(), batchID);
    }

    @Override
    public void onStop(long batchID) {
        // When getOrCreateBatch returns null, no dialog is shown. Otherwise the batch is deleted
        // only on OK, and Cancel leaves it untouched.
        final Batch batch = BatchManager.INSTANCE.getOrCreateBatch(batchID);

        if (batch != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getContext().getString(R.string.label_batch_edit_confirm_delete_message, batch.customerName));
            builder.setNegativeButton(getContext().getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            builder.setPositiveButton(getContext().getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    BatchManager.INSTANCE.deleteBatch(batch.id);
                }
            });
            builder.show();
        }
    }

    @Subscribe
    public void onExpandCustomerDetails(ExpandCustomerDetailsEvent event) {
        // Each event flips the flag, so two events in a row bring it back to where it started.
        customerDetailsExpanded = !customerDetailsExpanded;
        customerSection.updateViews();
    }

    @Subscribe
    public void onCustomerChanged(Customer customer) {
        // A Customer posted on the bus triggers a full refresh, because the format title, the
        // visible sections and the batches all depend on the customer.
        refreshAll(getView());
    }

    @Subscribe
    public void onSelectedFormatChanged(LabelFormatChanged event) {
        updateSelectedFormat(getView());
    }

    // Subscribe to changes in the underlying data source

    @Subscribe
    public void onLabelBatchDeleted(LabelBatchDeletedEvent event) {
        // Added and deleted events also redo the header count; updated and cleared events only
        // reload the rows.
        updateBatchCount(getView());
        batchAdapter.refresh();
    }

    @Subscribe
    public void onLabelBatchAdded(LabelBatchAddedEvent event) {
        updateBatchCount(getView());
        batchAdapter.refresh();
    }

    @Subscribe
    public void onLabelBatchUpdatedEvent(LabelBatchUpdatedEvent event) {
        batchAdapter.refresh();
    }

    @Subscribe
    public void onLabelBatchesCleared(LabelBatchesClearedEvent event) {
        batchAdapter.refresh();
    }

    @Subscribe
    public void onScannerConnected(SourceAdded event) {
        // Connecting or disconnecting a scanner only redraws the scanner status, through the view
        // rebuilt in onStart.
        settings.updateScannerStatus(getView());
    }

    @Subscribe
    public void onScannerDisconnected(SourceRemoved event) {
        settings.updateScannerStatus(getView());
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onScanEvent(ScanResult scanResult) {
        // check that required values are defined to process the scan
        if (scanResult != null
                && appSettings.isScanningEnabled()
                && appSettings.getSelectedFormat() != null) {

            // Closes any chooser left from an earlier scan before the new scan is processed.
            ScanResultsDialogFragment.dismiss(getActivity().getSupportFragmentManager());

            // make sure the "item not found" dialog is closed
            if (scanDialog != null && scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
            Logger2.holder.getInstance().logInfoWithException(TAG6, "Processing scan event...", null);
            Logger2.holder.getInstance().logInfoWithException(TAG6, "Code: " + scanResult.label, null);
            Logger2.holder.getInstance().logInfoWithException(TAG6, "Symbology: " + scanResult.symbology, null);

            // The catalog is opened for the current customer and the first configured order type,
            // so the order-type list must not be empty.
            CatalogDatabase db = CatalogDatabase.openCatalog(appSettings.getCustomer(), appSettings.getOrderTypes().get(0));

            // The lookup result comes back through scanCallback; "Order" is the same literal that
            // addLabel uses to find the assortment.
            CatalogScanner.scan(db, scanResult.label, scanResult.symbology, "Order", scanCallback);
        }
    }


    CatalogScanner.ScanCallback scanCallback = new CatalogScanner.ScanCallback() {
        @Override
        public void onEmpty(String code, String symbology) {
            // no items match the code, tell the user
            String message = getString(R.string.code_symbology_not_found, code, symbology);

            scanDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.item_not_found)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .show();

            // A scan with no match resets the entry tracker; a single chosen item in
            // choiceCallback completes the entry instead.
            entryTracker.resetEntry();
        }

        @Override
        public void onFound(List<Transaction> transactions) {
            // one, or, more than one matches => delegate handling to CatalogPicker
            CatalogPicker.choose(transactions, choiceCallback);
        }
    };

    CatalogPicker.ChoiceCallback choiceCallback = new CatalogPicker.ChoiceCallback() {
        @Override
        public void onItem(Transaction line) {
            // Explicitly qualified because this runs inside an anonymous callback; the chosen line
            // becomes one label.
            PrintingTabFragment.this.addLabel(line);
            entryTracker.completeEntry();
        }

        @Override
        public void onItems(List<Transaction> lines) {
            // display dialog so user can choose item
            Logger2.holder.getInstance().logInfoWithException(TAG6, "Displaying dialog for user to choose their desired item.", null);

            // The static resultsByCode map is reset to empty before the new dialog is made, so
            // entries from an earlier scan do not carry over.
            ScanResultsDialogFragment.resultsByCode = Collections.emptyMap();
            // The lines are copied into an ArrayList, which is the type newInstance takes.
            batchChooserDialog = ScanResultsDialogFragment.newInstance(new ArrayList<>(lines));

            batchChooserDialog.show(getActivity().getSupportFragmentManager(), ScanResultsDialogFragment.TAG);

            // With auto-advance on, the entry tracker starts a new entry while the chooser is
            // open.
            if (appSettings.isAutoAdvance()) {
                entryTracker.startEntry();
            }
        }
    };

    public void addLabel(Transaction transaction) {

        // The label starts from the selected format and its fields are filled from the
        // transaction.
        BatchLabel label = new BatchLabel(appSettings.getSelectedFormat());
        label.resolveFields(transaction);

        // In speed-print mode no editor opens. The label goes to the field-history source of the
        // current printer along with the assortment's last download time, and PrinterErrorObserver
        // handles the result on the main thread.
        if (appSettings.isSpeedPrintMode()) {
            Printer printer = printerManager.getPrinter();

            if (printer == null) {  // not a valid configuration for speed print, user should choose
                return;
            }

            FieldHistorySource source = ZensaNixApp.appComponent.getFieldHistorySource(printer);

            // findAssortment must return an assortment for this customer, because
            // lastDownloadedTime is read from it without a null check.
            Assortment assortment = assortmentManager.findAssortment(appSettings.getCustomer(), "Order");

            source.fetchHistory(Collections.singletonList(label), assortment.lastDownloadedTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PrinterErrorObserver(getContext()));

        } else {
            // Only one editor is allowed at a time: while a dialog tagged "LabelEditDialog"
            // exists, the new label is built and then dropped.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("LabelEditDialog") == null) {
                LabelEditDialogFragment.newInstance(label, false).show(getActivity().getSupportFragmentManager(), "LabelEditDialog");
            }
        }
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {
        // Only request code 100 with every permission granted starts discovery; any other result
        // is ignored.
        if (requestCode == 100
                && Permissions.INSTANCE.allGranted(grantResults)) {
            deviceSection.startDiscovery();
        }
    }
}
