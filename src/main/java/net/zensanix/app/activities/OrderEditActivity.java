/*
 * Shows one order as a list of header sections (summary, actions, add items, devices, items) above
 * its detail rows, and lets the user edit the order's name, PO, comment, delivery date and
 * signature, send, delete, copy or print it, and add items by scanning. Edits go straight to
 * orderDao on the inherited order object. Scans, quantity changes and detail create or delete
 * events arrive as Otto events; their handlers change the adapter's rows and call subscribeTotals,
 * which recomputes the summary cells on the main thread. The call order matters: onCreate builds
 * the views and adapter, onStart builds the AlertEvaluator and AlertNotifier that scan handling
 * needs, and onResume consumes a pending scan extra.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.printing.domain.printer.Printer;
import net.zensanix.ViewDismissListener;
import net.zensanix.app.AlertEvaluator;
import net.zensanix.app.AlertNotifier;
import net.zensanix.app.CustomerSummary;
import net.zensanix.app.R;
import net.zensanix.app.SpeedEntryDialog;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.MixedRowAdapter;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.customviews.SummaryCell;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.dialogs.CustomerDetailsDialog;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.format.PrinterStatusController;
import net.zensanix.app.fragments.OrderSettingsDialog;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.database.ItemCodeLookup;
import net.zensanix.database.ItemSelector;
import net.zensanix.database.Permissions;
import net.zensanix.catalog.CustomSum;
import net.zensanix.catalog.ItemLookupResult;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.printing.observers.CompletableErrorObserver;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.data.ListUtils;
import net.zensanix.data.Logger2;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.TextWrapper;
import net.zensanix.events2.ModelHolder;
import net.zensanix.events2.ModelWrapper;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.KeyboardAndFileUtils;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.helpers.OrderLogger;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.helpers.PreferenceHelper;
import net.zensanix.helpers.PriceFormat;
import net.zensanix.helpers.SortMenu;
import net.zensanix.loading.OrderPricing;
import net.zensanix.loading.OrderTotals;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.model.LabelItem;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Operation;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.BatchSnapshot;
import net.zensanix.model.batch.ReportDocument;
import net.zensanix.model.events.LabelCreatedEvent;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.model.events.LabelUpdatedEvent;
import net.zensanix.model.events.OrderUpdatedEvent;
import net.zensanix.options.PriceSettings;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ItemListener;
import net.zensanix.repo.SimpleActionListener;
import net.zensanix.scan.ScanResult;
import net.zensanix.scanui.ContinuousScanFragment;
import net.zensanix.scanui.SingleScanFragment;
import net.zensanix.ui.order.SpeedEntryFragment;

/**
 * Implements the copy-order and scan-results listener interfaces, so those dialogs call back into
 * onOrderCopied, onCopyCancelled and onScanResultSelected. The activity is also passed as several
 * listener arguments when the MixedRowAdapter is built.
 */
public class OrderEditActivity extends BaseOrderActivity implements CopyOrderDialog.CopyOrderListener, ScanResultsDialogFragment.ScanResultListener {

    /**
     * Used as the log tag and as the fragment tag for the customer details dialog.
     */
    static final String TAG = "OrderEditActivity";

    /**
     * Holds the detail rows shown under the five header views. Several event handlers edit
     * adapter.getRows() in place and then call notifyDataSetChanged, while others reload it
     * through adapter.reload with the current sort.
     */
    private MixedRowAdapter adapter;
    private ListView orderDetailsList;
    private SummaryCell customerCell;
    private SummaryCell orderTypeCell;
    private SummaryCell orderNameCell;
    private SummaryCell poCell;
    private SummaryCell commentCell;
    private SummaryCell deliveryDateCell;
    /**
     * These four cells are written by subscribeTotals each time the totals observable emits.
     */
    SummaryCell lineCountCell;
    SummaryCell pieceCountCell;
    SummaryCell approximateCostCell;
    SummaryCell customSumCell;
    private ImageView signatureImageView;
    TextView surchargeDiscountMessage;

    /**
     * Both are taken from the application companion when the activity object is constructed,
     * before onCreate runs.
     */
    private final AppSettings preferences = ZensaNixApp.Companion.getSettings();
    private final CustomerRepository customerRepository = ZensaNixApp.Companion.getCustomerRepository();
    /**
     * Kept in a field so that a second GOOD connection result in onClickSendOrder does not stack
     * another send dialog while one is showing.
     */
    private AlertDialog sendOrderDialog;
    private AlertNotifier alertNotifier;
    private LabelFormatDatabase labelFormatDatabase;
    CustomSum customSum;


    /**
     * Replaced in subscribeTotals after any previous subscription is disposed, and disposed in
     * onPause, so only the latest totals query writes to the cells.
     */
    private Disposable detailsSubscription;
    private Disposable priceSubscription;
    /**
     * Must be set before createOrderItem or updateDetail run. onStart creates it, and onStart
     * comes before onResume, where a pending scan extra is processed.
     */
    private AlertEvaluator orderCalculator;

    private ImageView sortIcon;
    private ImageView orderingIcon;
    private ConstraintLayout sortByView;

    private EntryTracker entryTracker;

    /**
     * Read from settings in onCreate and passed to ItemCodeLookup to decide whether a scanned or
     * chosen item "matches". scanMatched holds the result for the scan currently being handled.
     */
    List<String> orderTypes;
    String fieldName;
    String fieldValue;
    Boolean scanMatched;

    /**
     * onScanEvent checks these two to find out whether a previous scan result is still on screen.
     */
    private AlertDialog scanDialog;
    private ScanResultsDialogFragment scanResultFragment;

    /**
     * Created in onCreate only when the order type has a receipt format.
     * onRequestPermissionsResult with code 100 calls startDiscovery on it.
     */
    PrinterStatusController deviceSection;
    private final PrinterManager printerManager = ZensaNixApp.Companion.getPrinterManager();

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    public final String SORT_OPTION_KEY = "SORT_OPTION";

    public final String ORDERING_METHOD_KEY = "ORDERING_METHOD";

    /**
     * Character limit applied through an InputFilter.LengthFilter to the name, PO and comment
     * inputs.
     */
    final int MAX_LENGTH = 255;

    /**
     * Restored from saved state in onCreate and null on first creation. It only seeds SortMenu;
     * later reloads read sortOptionsHelper.selectedSort instead.
     */
    private SortOption sortOption;

    /**
     * Toggled by orderingIcon; saved as its enum name and parsed back after recreation.
     */
    private SortDirection ordering = SortDirection.DESCENDING;

    /**
     * Its selectedSort is the sort passed to every adapter.reload call in this activity.
     */
    private SortMenu sortOptionsHelper;



    /*
        Call this to launch this activity when a scan event needs to happen
     */
    public static void startForScan(Activity from, Order order, Customer customer, ScanResult scanResult) {
        // Unlike start, this does not look up the customer or set PriceSettings; the caller
        // supplies both the order and the customer. The scan travels as the "SCAN_EVENT" extra,
        // and onResume consumes it.
        Intent intent = new Intent(from, OrderEditActivity.class);

        Logger2.Holder logger = Logger2.holder;
        logger.getInstance().logInfoWithException(TAG,"OrderEditActivity starting for scan event...",null);

        OrderEditActivity.putExtras(intent, order, customer);

        intent.putExtra("SCAN_EVENT", scanResult);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities stacked above an existing instance of this
        // activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        from.startActivity(intent);
    }

    /**
     * Looks up the order's customer by order.customerId and refuses to launch, with a toast, when
     * none is found. Otherwise it stores both objects as extras and sets the static PriceSettings
     * code and mode, which scan handling later reads through PriceSettings.getMode().
     */
    public static void start(Activity from, Order order) {
        AppSettings settings = ZensaNixApp.Companion.getSettings();

        Logger2.Holder logger = Logger2.holder;
        logger.getInstance().logInfoWithException(TAG,"OrderEditActivity starting...",null);

        OrderLogger.logOrder(TAG, order);

        Intent intent = new Intent(from, OrderEditActivity.class);
        CustomerRepository customerRepository = ZensaNixApp.Companion.getCustomerRepository();

        Customer customer = customerRepository.findByCode(order.customerId);

        if (customer == null) {
            Toast.makeText(from,
                    "Customer for this order is not available.",
                    Toast.LENGTH_LONG)
                    .show();

            return;
        }

        putExtras(intent, order, customer);

        // The first configured type for order.type becomes the price code. For example, if the
        // list is ["A", "B"] the code is "A", and an empty list gives "".
        List<String> orderTypes = settings.getOrderTypes2(order.type);
        String defaultOrderType = orderTypes.isEmpty() ? "" : orderTypes.get(0);

        PriceSettings.setCode(defaultOrderType);
        PriceSettings.setMode(PreferenceHelper.getLockUom());

        from.startActivity(intent);
    }

    /**
     * The "ORDER" and "CUSTOMER" keys are the ones getOrder and getCustomer read back.
     */
    static private void putExtras(Intent intent, Order order, Customer customer) {
        intent.putExtra("ORDER", order);
        intent.putExtra("CUSTOMER", customer);
    }

    /**
     * Parses the parcelled order from the launch intent on each call; the result is whatever
     * putExtras stored.
     */
    @Override
    final Order getOrder() {
        return getIntent().getParcelableExtra("ORDER");
    }

    /**
     * Parses the parcelled customer from the launch intent on each call.
     */
    @Override
    final Customer getCustomer() {
        return getIntent().getParcelableExtra("CUSTOMER");
    }

    /**
     * Builds the header sections, adapter, summary cells and action cells from settings and the
     * inherited order, customer and inventory. It restores the sort state when recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_edit);

        LayoutInflater inflater = getLayoutInflater();

        // Templates get their own title string; both titles are formatted with order.type.
        if(order.isTemplate()) {
            setTitle(String.format(getString(R.string.orderEditActivity_template_title), order.type));
        } else {
            setTitle(String.format(getString(R.string.orderEditActivity_title), order.type));
        }

        entryTracker = ZensaNixApp.Companion.getEntryTracker();

        // Add the header sections to the list
        orderDetailsList = (ListView) findViewById(R.id.list_view_order_details);
        // Keeps the list itself from taking focus.
        orderDetailsList.setFocusable(false);


        // Each section is inflated with the list as its parent for layout parameters but is not
        // attached (false), because addHeaderView attaches it below.
        ViewGroup summarySection = (ViewGroup) inflater.inflate(
                R.layout.activity_order_edit_summary_section, orderDetailsList, false);

        ViewGroup actionsSection = (ViewGroup) inflater.inflate(
                R.layout.activity_order_edit_actions_section, orderDetailsList, false);

        ViewGroup addItemSection = (ViewGroup) inflater.inflate(
                R.layout.activity_order_edit_add_items_section, orderDetailsList, false);

        ViewGroup devicesSection = (ViewGroup) inflater.inflate(
                R.layout.section_batch_devices, orderDetailsList, false);

        ViewGroup itemsInOrderFragment = (ViewGroup) getLayoutInflater().inflate(
                R.layout.activity_order_edit_items_in_order_section, orderDetailsList, false);

        // The order of these five calls sets the top-to-bottom order. onDetailCreated and
        // focusOrderDetail add getHeaderViewsCount() to row indexes so that selections land past
        // all five headers.
        orderDetailsList.addHeaderView(summarySection, "SUMMARY_SECTION", true);
        orderDetailsList.addHeaderView(actionsSection, "ACTIONS_SECTION", true);
        orderDetailsList.addHeaderView(addItemSection, "ADD_ITEM_SECTION", true);
        orderDetailsList.addHeaderView(devicesSection, "DEVICES_SECTION", true);
        orderDetailsList.addHeaderView(itemsInOrderFragment, "ITEMS_IN_ORDER_SECTION", true);

        orderTypes = preferences.getOrderTypes();
        fieldName = preferences.getFieldName();
        fieldValue = preferences.getFieldValue();

        // Keeps the display awake while this activity's window is shown, when the setting is on.
        if (preferences.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        sortIcon = findViewById(R.id.sortIcon);
        orderingIcon = findViewById(R.id.orderingIcon);
        // Restores the sort option and ordering saved by onSaveInstanceState. The ordering string
        // is the enum name, so parse turns "ASCENDING" back into SortDirection.ASCENDING.
        if (savedInstanceState != null) {
            sortOption  = (SortOption) savedInstanceState.getSerializable(SORT_OPTION_KEY);
            ordering = SortDirection.Companion.parse(savedInstanceState.getString(ORDERING_METHOD_KEY));

            // Set the icon matching the previously selected ordering
            if (ordering.equals(SortDirection.ASCENDING)) {
                // The caret icon is set here only on restore, so it matches the restored
                // direction: up for ascending, down for descending.
                orderingIcon.setImageResource(R.drawable.fa_caret_up);
            } else {
                orderingIcon.setImageResource(R.drawable.fa_caret_down);
            }
        }

        labelFormatDatabase = LabelFormatDatabase.getInstance();

        UserDatabase userDatabase = UserDatabase.getInstance();

        // When a new sort is picked from the menu, rows reload with that sort and the current
        // ordering.
        ItemListener itemListener = new ItemListener() {
            @Override
            public void onSortSelected(SortOption sortOption) {
                adapter.reload(sortOption, ordering);
            }
        };
      
        // Receives the restored sortOption, or null on first creation. Its selectedSort then
        // drives the first adapter load and every later reload.
        sortOptionsHelper = new SortMenu(
                this,
                SortOption.Companion.getFullOptions(),
                sortOption, // load the last sort option before rotation
                itemListener
        );

        sortIcon.setOnClickListener(v -> sortOptionsHelper.createMenu(v).show());
        // Connects the order to the ListView
        adapter = new MixedRowAdapter(this, order, orderDao, this, this, this,
                this, sortOptionsHelper.selectedSort, ordering);

        // The rows appear under the header views added above.
        orderDetailsList.setAdapter(adapter);

        ((TextView) findViewById(R.id.textView_order_summary_title))
                .setText(String.format(getString(R.string.order_summary_title),
                        order.type.toUpperCase()));

        customerCell = (SummaryCell) findViewById(R.id.cell_customer);
        orderTypeCell = (SummaryCell) findViewById(R.id.cell_order_type);

        // Requires a non-null customer, which the launchers put in the intent.
        customerCell.setDescription(customer.getDisplayName());
        orderTypeCell.setDescription(order.type);

        orderNameCell = (SummaryCell) findViewById(R.id.cell_order_name);
        SummaryCell confCell = (SummaryCell) findViewById(R.id.cell_confirmation_number);
        commentCell = (SummaryCell) findViewById(R.id.cell_comment);
        poCell = (SummaryCell) findViewById(R.id.cell_po);
        lineCountCell = (SummaryCell) findViewById(R.id.cell_line_count);
        pieceCountCell = (SummaryCell) findViewById(R.id.cell_piece_count);
        approximateCostCell = (SummaryCell) findViewById(R.id.cell_approximate_cost);
        customSumCell = (SummaryCell) findViewById(R.id.cell_custom_sum);
        deliveryDateCell = (SummaryCell) findViewById(R.id.cell_delivery_date);
        surchargeDiscountMessage = (TextView) findViewById(R.id.surcharge_discount_message);

        customerCell.setTitle(preferences.getCustomerLabel());
        // The confirmation number cell is hidden on this screen.
        confCell.setVisibility(View.GONE);
        orderTypeCell.setTitle(preferences.getOrderTypeLabel());
        pieceCountCell.setTitle(preferences.getPieceCountLabel());
        lineCountCell.setTitle(preferences.getLineCountLabel());
        approximateCostCell.setTitle(preferences.getApproximateCostLabel());
        deliveryDateCell.setTitle(preferences.getDeliveryDateLabel());
        orderNameCell.setTitle(preferences.getOrderNameLabel());
        poCell.setTitle(preferences.getPoLabel());
        commentCell.setTitle(preferences.getCommentLabel());

        IconActionCell signOrder = (IconActionCell) findViewById(R.id.cell_sign_order);
        IconActionCell sendOrder = (IconActionCell) findViewById(R.id.cell_send_order);
        IconActionCell deleteOrder = (IconActionCell) findViewById(R.id.cell_delete);
        IconActionCell settings = (IconActionCell) findViewById(R.id.cell_settings);

        // Each action title is formatted with the order type.
        signOrder.titleView.setText(String.format(getString(R.string.order_action_sign), order.type));
        sendOrder.titleView.setText(String.format(getString(R.string.order_action_send), order.type));
        deleteOrder.titleView.setText(String.format(getString(R.string.order_action_delete), order.type));
        settings.titleView.setText(String.format(getString(R.string.order_action_settings), order.type));

        // The sign action is hidden unless the settings require a signature for this order type.
        if (!preferences.isSignatureRequired(order.type)) {
            signOrder.setVisibility(View.GONE);
        }

        IconActionCell browseSearchFilters = (IconActionCell) findViewById(R.id.cell_search_filters);

        sortByView = (ConstraintLayout) findViewById(R.id.sortBy_View);

        // Flips between DESCENDING and ASCENDING and updates the caret to match. It then reloads
        // the rows, keeping the sort chosen in the menu.
        orderingIcon.setOnClickListener(v -> {
            ordering = ordering == SortDirection.DESCENDING
                    ? SortDirection.ASCENDING
                    : SortDirection.DESCENDING;

            orderingIcon.setImageResource(ordering == SortDirection.DESCENDING
                                ? R.drawable.fa_caret_down
                                : R.drawable.fa_caret_up);
            adapter.reload(sortOptionsHelper.selectedSort, ordering);
        });


        // The scanner status cell is hidden on this screen.
        findViewById(R.id.cell_scanner_status).setVisibility(View.GONE);


        // Templates cannot be sent, and they also hide the delivery date, as does a type with
        // delivery dates disabled.
        if (order.isTemplate()) {
            sendOrder.setVisibility(View.GONE);
        }

        if (order.isTemplate() || !preferences.isDeliveryDateEnabled(order.type)) {
            deliveryDateCell.setVisibility(View.GONE);
        }

        // The search filters entry is hidden when this customer has zero search filters.
        if (userDatabase.countSearchFilters(customer) == 0) {
            browseSearchFilters.setVisibility(View.GONE);
        }

        // Printing is offered only when a receipt format name is configured for order.type.
        // Without one, the print receipt cell and the devices heading are hidden and deviceSection
        // stays null.
        boolean printCapabilityPresent = preferences.getReceiptFormatName(order.type) != null;

        if (printCapabilityPresent) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            PrinterManager printerManager = this.printerManager;
            AppSettings appSettings = this.preferences;
            deviceSection = new PrinterStatusController(this, supportFragmentManager, printerManager, appSettings);
            // The controller's icon cell and darkness field are placed inside the inflated devices
            // section.
            devicesSection.addView(deviceSection.iconCell);
            devicesSection.addView(deviceSection.darknessField);
        } else {
            findViewById(R.id.cell_print_receipt).setVisibility(View.GONE);
            findViewById(R.id.devices_tv).setVisibility(View.GONE);
        }

        ((IconActionCell) findViewById(R.id.cell_browse_catalog))
                .setDescription(getString(R.string.n_items,
                        inventory.countSkus())
                );

        ((TextView) findViewById(R.id.disclaimer)).setText(preferences.getDisclaimer());

        // Finds a ScanResultsDialogFragment that is already attached, for example after
        // recreation, so onScanEvent sees it as displayed.
        scanResultFragment = ScanResultsDialogFragment.find(getSupportFragmentManager());

        signatureImageView = (ImageView) findViewById(R.id.signature_image_view);
        // order.payload holds the signature image bytes; a null payload hides the image view.
        showSignature(order.payload);

        // The sort bar is hidden while the order has no details.
        updateSortBarVisibility();

        ((TextView) findViewById(R.id.textView_items_header))
                .setText(String.format(getString(R.string.order_items_title),
                        order.type.toUpperCase()));

        // Colors the action bar with the color configured for the order type.
        int color = preferences.getOrderColor(order.type);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));

        // Looked up by orderType. When it is null, its cell is hidden and subscribeTotals skips
        // the second subscription.
        customSum = preferences.getCustomSum(orderType);

        if(customSum == null) {
            customSumCell.setVisibility(View.GONE);
        } else {
            customSumCell.setTitle(customSum.label);
        }
    }

    /**
     * Saves the helper's current selection rather than the sortOption field, because the user may
     * have changed the sort since onCreate. The ordering is saved as its enum name string.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(SORT_OPTION_KEY, sortOptionsHelper.selectedSort);

        outState.putString(ORDERING_METHOD_KEY, ordering.name());
    }

    /**
     * Runs on every start, so values changed on other screens show again. It also rebuilds the
     * evaluator with the current result of customerRepository.isValid(order).
     */
    @Override
    public void onStart() {
        super.onStart();

        // if order is locked refresh activity data
        if (isOrderLocked()) {
            // A locked order reloads rows, totals and the sort bar before the cells are filled.
            refreshData();
        }

        // Rewritten on each start from the in-memory order fields.
        orderNameCell.setDescription(order.name);
        poCell.setDescription(order.po);
        commentCell.setDescription(order.comment);

        // An unset date shows as an empty description; otherwise it is formatted with
        // DateUtils2.DATE_FORMAT.
        if (preferences.isDeliveryDateEnabled(order.type)) {
            Date printedDate = order.printedDate;

            String dateFormatted = printedDate != null
                    ? DateUtils2.DATE_FORMAT.format(printedDate)
                    : "";

            deliveryDateCell.setDescription(dateFormatted);
        } else {
            deliveryDateCell.setVisibility(View.GONE);
        }

        // Gets the customer, the order's validity and the recently-ordered settings for this type.
        // createOrderItem and updateDetail use it to evaluate each scanned item.
        orderCalculator = new AlertEvaluator(
                customer,
                customerRepository.isValid(order),
                preferences.isRecentlyOrderedEnabled(),
                preferences.getRecentlyOrderedSetting(order.type)
        );

        // Built from the base context and the shared entry tracker. createOrderItem and
        // updateDetail call it with the status from the evaluator.
        alertNotifier = new AlertNotifier(getBaseContext(), entryTracker);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posts a CartUpdatedEvent on the bus; onReloadData subscribes to that type and reloads
        // rows, totals and the sort bar.
        MainThreadBus.post(new CartUpdatedEvent());

        Intent intent = getIntent();

        // A scan passed by startForScan is handled once; removing the extra stops a later resume
        // from replaying it.
        ScanResult scanResult = getIntent().getParcelableExtra("SCAN_EVENT");
        if (scanResult != null) {
            onScanEvent(scanResult);
            intent.removeExtra("SCAN_EVENT");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disposing both subscriptions here keeps late totals from writing to views while paused.
        // The next subscribeTotals call creates new ones.
        cancelDetailsSubscription();
        cancelPriceSubscription();

    }

    /**
     * Opens the details dialog only when CustomerSummary yields at least one extra field line; an
     * empty result shows a warning toast instead.
     */
    public void onClickCustomerInformation(View v) {
        CustomerDetailsDialog dialog = CustomerDetailsDialog.newInstance(customer);

        CharSequence extras = new CustomerSummary(preferences, customer).getExtraFieldLines();

        if (extras.length() > 0) {
            dialog.show(getSupportFragmentManager(), TAG);
        } else {
            Toast.makeText(getBaseContext(),
                    R.string.no_customer_information_warning,
                    Toast.LENGTH_LONG)
            .show();
        }
    }

    /**
     * Opens a dialog pre-filled with the current name, limited to MAX_LENGTH characters, and
     * forces the soft keyboard up. Save stores the text as entered (an empty string included),
     * persists the order and updates the cell. Cancel leaves the order untouched.
     */
    public void onClickOrderName(View v) {
        final EditText input = new EditText(this);

        input.append(order.name);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        new AlertDialog.Builder(this)
                .setTitle("Rename order")
                .setView(input)
                .setPositiveButton(R.string.dialog_save, (dialog, which) -> {
                    String id = input.getText().toString();
                    order.name = id;
                    orderDao.updateOrder(order);
                    orderNameCell.setDescription(id);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .setOnDismissListener(new ViewDismissListener(getBaseContext(), v))
                .show();
    }

    /**
     * Same flow as onClickOrderName, applied to order.po and poCell.
     */
    public void onClickPO(View v) {
        final EditText input = new EditText(this);

        input.append(order.po);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

        new AlertDialog.Builder(this)
                .setTitle("Add PO")
                .setView(input)
                .setPositiveButton(R.string.dialog_save, (dialog, which) -> {
                    String id = input.getText().toString();
                    order.po = id;
                    orderDao.updateOrder(order);
                    poCell.setDescription(id);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .setOnDismissListener(new ViewDismissListener(getBaseContext(), v))
                .show();
    }

    /**
     * Same flow as onClickOrderName, applied to order.comment and commentCell.
     */
    public void onClickComment(View v) {
        final EditText input = new EditText(this);

        input.append(order.comment);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        new AlertDialog.Builder(this)
                .setTitle("Add Comment")
                .setView(input)
                .setPositiveButton(R.string.dialog_save, (dialog, which) -> {
                    String id = input.getText().toString();
                    order.comment = id;
                    orderDao.updateOrder(order);
                    commentCell.setDescription(id);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .setOnDismissListener(new ViewDismissListener(getBaseContext(), v))
                .show();
    }

    /**
     * Shows a date picker whose earliest date is DateUtils2.tomorrow(). It opens on the stored
     * delivery date, or on that minimum when none is set. Save stores the picked date, Clear sets
     * it to null, and both persist via orderDao.updateOrder.
     */
    public void onClickSetDeliveryDate(View v) {
        final DatePicker datePicker = new DatePicker(this);

        final Calendar minDate = DateUtils2.tomorrow();

        datePicker.setCalendarViewShown(false);
        datePicker.setMinDate(minDate.getTime().getTime());

        final Date printedDate = order.printedDate;
        // The anonymous GregorianCalendar subclass calls setTime in its initializer, so the picker
        // opens on the stored date.
        final Calendar calendar = printedDate == null
                ? minDate
                : new GregorianCalendar() {{ setTime(printedDate); }};

        datePicker.updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        new AlertDialog.Builder(this)
                .setTitle(R.string.set_delivery_date_dialog_title)
                .setView(datePicker)
                .setPositiveButton(R.string.dialog_save, (dialog, which) -> {

                    Date date = DateUtils2.dateOf(
                            datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()
                    );

                    // Compares in milliseconds against the same minDate the picker was given. A
                    // picked date earlier than it shows a toast naming the minimum and leaves the
                    // order unchanged.
                    if (date.getTime() < minDate.getTime().getTime()) {
                        String message = getString(R.string.delivery_date_invalid_message,
                                DateUtils2.DATE_FORMAT.format(minDate.getTime()));

                        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        order.printedDate = date;
                        orderDao.updateOrder(order);
                        String d = DateUtils2.DATE_FORMAT.format(date);

                        deliveryDateCell.setDescription(d);
                    }
                })
                .setNegativeButton(R.string.dialog_clear, (dialog, which) -> {
                    // Clearing removes the date from the order and blanks the cell.
                    order.printedDate = null;
                    orderDao.updateOrder(order);
                    deliveryDateCell.setDescription("");
                })
                .setNeutralButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Runs a series of guards in order: already sent, no lines, lines needing attention, missing
     * required signature. Each failing guard shows a toast and returns. Only when all pass is the
     * connection checked and the send dialog offered.
     */
    public void onClickSendOrder(View v) {
        if (order.isSent()) {
            Toast.makeText(this,
                    R.string.orderUploadError_orderPreviouslySent,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // An order with zero detail lines cannot be sent.
        if (orderDao.getLineCount(order) == 0) {
            Toast.makeText(this,
                    R.string.orderUploadError_orderEmpty,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Sending is blocked when the order is valid for the customer but has details needing
        // substitution, or when any detail needs its field alert confirmed.
        if ((customerRepository.isValid(order) && orderDao.countItemsNeedingSubstitution(order) != 0)
                || orderDao.countItemsNeedingForceOut(order) > 0) {
            Toast.makeText(this, R.string.warning_order_items_require_attention,
                    Toast.LENGTH_LONG)
            .show();
            return;
        }

        // Check if signature is required and missing
        if (preferences.isSignatureRequired(order.type) && order.payload == null) {
            // After the toast, the signature request gets a listener that calls onClickSendOrder
            // again with the root view. The guards then rerun against the order reloaded with its
            // new signature.
            Toast.makeText(this, R.string.warning_signature_required, Toast.LENGTH_LONG).show();
            requestSignature(new SimpleActionListener() {
                @Override
                public void onAction() {
                    onClickSendOrder(getWindow().getDecorView().getRootView());
                }
            });
            return;
        }

        NetworkChecker networkChecker = new NetworkChecker(this, preferences);
        // Only a GOOD status opens the dialog; every other status falls to the default branch and
        // nothing further happens.
        networkChecker.checkConnection().subscribe(new Consumer<NetworkChecker.ConnectionStatus>() {
            @Override
            public void accept(NetworkChecker.ConnectionStatus status) throws Exception {
                switch (status) {
                    case GOOD:
                        // A new dialog is built only when none exists or the previous one is no
                        // longer showing.
                        if (sendOrderDialog == null || !sendOrderDialog.isShowing()) {
                            sendOrderDialog = new AlertDialog.Builder(OrderEditActivity.this)
                                    .setTitle(R.string.dialog_sendOrder_title)
                                    .setNeutralButton(R.string.dialog_cancel, null)
                                    .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Logger2.Holder logger = Logger2.holder;
                                            logger.getInstance().logInfoWithException(TAG, "Click positive button on send order dialog, sending order", null);
                                            dialog.dismiss();

                                            // Sending is handed to MainActivity: the order travels
                                            // as "INTENT_ORDER_FOR_SENDING", this activity
                                            // finishes, and CLEAR_TOP clears anything stacked
                                            // above MainActivity.
                                            Intent intent = new Intent(OrderEditActivity.this, MainActivity.class);
                                            intent.putExtra("INTENT_ORDER_FOR_SENDING", order);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            OrderEditActivity.this.finish();
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation with a title built from the order status's label, lowercased. On
     * delete, it removes the order through orderDao and finishes the activity.
     */
    public void onClickDeleteOrder(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getResources()
                                .getString(R.string.dialog_deleteThisX_title,
                                        Operation.fromString(order.status).getLabel(getResources()).toLowerCase()))
                .setNeutralButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderDao.deleteOrder(order);
                        finish();
                    }
        }).show();
    }

    /**
     * Needs a customer. When keyboard entry is enabled it shows SpeedEntryDialog on
     * getFragmentManager(); otherwise it shows SpeedEntryFragment on the support fragment manager.
     * Both use the "QuickEntry" tag.
     */
    public void onClickSpeedEntry(View v) {

        if (customer == null) {
            Toast.makeText(this, R.string.customer_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        if (PreferenceHelper.isKeyboardEntryEnabled()) {
            SpeedEntryDialog dialog = SpeedEntryDialog.newInstance(order, customer);
            dialog.show(getFragmentManager(), "QuickEntry");
        } else {
            SpeedEntryFragment fragment = SpeedEntryFragment.newInstance(order, customer);
            fragment.show(getSupportFragmentManager(), "QuickEntry");
        }
    }

    /**
     * CopyOrderDialog reports back through onOrderCopied or onCopyCancelled.
     */
    public void onClickCopyAsNew(View v) {
        CopyOrderDialog dialog = CopyOrderDialog.newInstance(order);
        dialog.show(getSupportFragmentManager(), "CopyOrder");
    }

    /**
     * Opens the editor for the copied order through start, which may refuse with a toast if its
     * customer is missing. This screen finishes either way.
     */
    @Override
    public final void onOrderCopied(Order order) {
        OrderEditActivity.start(OrderEditActivity.this, order);
        finish();
    }

    @Override
    public final void onCopyCancelled() {
        // Nothing to do...
    }

    /**
     * The three catalog entry points differ only in the integer passed to
     * CatalogOrderActivity.start: 1 here, 0 for browse, 2 for search filters. getOrderName
     * supplies "Unnamed order" when the name is null or empty.
     */
    public void onClickSearchCatalog(View v) {
        if (customer != null) {
            CatalogOrderActivity.start(this, getOrderName(order), 1, customer, order, null,null,false);
        }
    }

    public void onClickBrowseCatalog(View v) {
        if (customer != null) {
            CatalogOrderActivity.start(this, getOrderName(order), 0, customer, order, null,null,false);
        }
    }

    public void onClickBrowseSearchFilters(View v) {
        if (customer != null) {
            CatalogOrderActivity.start(this, getOrderName(order), 2, customer, order, null, null, false);
        }
    }

    /**
     * Tapping the signature image requests a new signature with no follow-up action.
     */
    public void onClickSignatureImage(View v) {
        requestSignature(null);
    }

    /**
     * Sizes the array from f.length() cast to int and fills it with a single read call. An
     * IOException from read or close is swallowed and the array is still returned. A missing file
     * returns null.
     */
    private static byte[] readFileBytes(File f) {
        try {
            FileInputStream fis = new FileInputStream(f);

            byte[] bytes = new byte[(int) f.length()];

            try {
                fis.read(bytes);
            }
            catch (IOException ignored) {
            }
            finally {
                try {
                    fis.close();
                }
                catch (IOException ignored) {
                }
            }

            return bytes;
        }
        catch (FileNotFoundException ignored) {
        }

        return null;
    }

    /**
     * Same as tapping the signature image: a signature request with no follow-up.
     */
    public void onClickSignOrder(View v) {
        requestSignature(null);
    }

    /**
     * The callback's first override reads the file, stores the bytes as the order's signature,
     * shows them, and reloads the order by id. The reload makes order.payload reflect the new
     * signature before the listener runs. The second override clears the stored signature and
     * shows whatever payload the in-memory order still holds.
     */
    private void requestSignature(final SimpleActionListener listener) {
        new com.guardanis.sigcap.c().a(this, new com.guardanis.sigcap.c.a_2() {
            @Override
            public void a(File file) {
                byte[] bytes = readFileBytes(file);

                orderDao.updateSignature(order, bytes);

                showSignature(bytes);

                // Reload the order for new signature data
                order = orderDao.findOrderById(order.id);

                if (listener != null) listener.onAction();
            }

            @Override
            public void a(Throwable e) {
                orderDao.updateSignature(order, (byte[]) null);

                showSignature(order.payload);
            }
        });
    }

    /**
     * Null bytes hide the image view; otherwise the bytes are decoded as a bitmap and shown.
     */
    private void showSignature(byte[] signatureImageBytes) {
        if (signatureImageBytes != null) {
            signatureImageView.setVisibility(View.VISIBLE);
            Bitmap bmp = BitmapFactory.decodeByteArray(
                    signatureImageBytes, 0, signatureImageBytes.length);
            signatureImageView.setImageBitmap(bmp);
        } else {
            signatureImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the order type has no receipt format name. The details are read before any
     * signature request, and the handler builds the receipt document only when it runs.
     */
    public void onClickPrintReceipt(View v) {
        String receiptFormatName = preferences.getReceiptFormatName(order.type);
        final List<LabelItem> orderDetails = orderDao.getOrderDetails(order);

        if (receiptFormatName != null) {
            final BatchSnapshot batchSnapshot =
                    labelFormatDatabase.getReceiptFormat(receiptFormatName);

            // A name that LabelFormatDatabase cannot resolve shows "Receipt format not found".
            if (batchSnapshot != null) {
                SimpleActionListener printHandler = new SimpleActionListener() {
                    @Override
                    public void onAction() {
                        // Catalog items are fetched by the codes of the order's details, and the
                        // ReportDocument combines them with the format, order, customer and
                        // details. Because order is read when the handler runs, a signature
                        // captured just before is included.
                        List<String> skus = ListUtils.INSTANCE.extractCodes(orderDetails);
                        List<Transaction> catalogItems = inventory.getItemsBySkus(
                                skus);
                        ReportDocument receiptDocument = new ReportDocument(batchSnapshot,
                                order,
                                customer,
                                orderDetails,
                                catalogItems);
                        Printer printer = printerManager.getPrinter();
                        // With no connected printer, a toast is shown and nothing is printed.
                        if (printer == null) {
                            Toast.makeText(getBaseContext(), R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The print completable is observed on the main thread, and
                        // CompletableErrorObserver receives its completion or error.
                        ZensaNixApp.Companion.getPrinterService(printer).print(receiptDocument).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableErrorObserver(getBaseContext()));
                    }
                };

                // A signature is requested first only when one is required, none is stored, and
                // the receipt template contains the signature placeholder. The print handler then
                // runs as the follow-up after capture.
                if (preferences.isSignatureRequired(order.type)
                        && order.payload == null
                        && batchSnapshot.masterTemplate.contains("<signature-placeholder/>")) {
                    requestSignature(printHandler);
                } else {
                    printHandler.onAction();
                }
            } else {
                Toast.makeText(getBaseContext(), "Receipt format not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The settings item opens the same OrderSettingsDialog as
        // onClickSettings, and other items go to the superclass.
        final int i = item.getItemId();

        // Respond to the action bar's Up/Home button
        if (i == android.R.id.home) {
            finish();
            return true;
        } else if (i == R.id.action_settings) {
            OrderSettingsDialog.newInstance(orderType).show(getSupportFragmentManager(), OrderSettingsDialog.TAG);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /*****************************************************************************************************************
     *                                              SCANNING                                                         *
     ****************************************************************************************************************/

    @Subscribe
    public void onScanEvent(final ScanResult scanResult) {
        // While the order is locked, a scan is not applied: the tracker resets and the data
        // reloads instead.
        if (isOrderLocked()) {
            this.entryTracker.reset();
            refreshData();
            return;
        }
        // Hides the soft keyboard for the focused view, if any, before showing results.
        KeyboardAndFileUtils.hideKeyboardForView(getCurrentFocus());

        // Have a flag to set a variable to true if a dialog or fragment is shown
        boolean resultDisplayed = (scanDialog != null && scanDialog.isShowing())
                || (scanResultFragment != null
                && scanResultFragment.getDialog() != null
                && scanResultFragment.getDialog().isShowing()
        );

        // If a dialog or fragment is showing and the autoadd
        // scan feature is enabled, ignore subsequent scans.
        if (resultDisplayed && preferences.isScanAutoAdd()) {
            // With auto-add on, a scan that arrives while a result dialog or fragment is still
            // showing is dropped after resetting the tracker.
            this.entryTracker.reset();
            return;
        }

        // clear any displayed scan dialogs and fragments if needed
        if (scanDialog != null && scanDialog.isShowing()) {
            // Otherwise, any previous result display is closed so only the new scan's result is
            // shown.
            scanDialog.dismiss();
        }
        ScanResultsDialogFragment.dismiss(getSupportFragmentManager());

        ItemLookupResult result;
        // The item selector uses the static mode that start set from the lock UOM preference.
        ItemSelector itemSelector = new ItemSelector(PriceSettings.getMode());
        ItemCodeLookup lookup = new ItemCodeLookup(itemSelector, this.customer, this.order);
        // The match against the configured order types, field name and field value is stored
        // before lookup. The final line of this method then counts the scan as added when it
        // matched.
        this.scanMatched = lookup.matchesScan(
                scanResult.symbology, scanResult.label, this.orderTypes, this.fieldName, this.fieldValue
        );


        // The result's subtype chooses the branch below.
        result = lookup.lookup(scanResult.symbology, scanResult.label);

        // item not found
        if (result instanceof ItemLookupResult.NotFound) {
            // Unknown code: the tracker resets and a dialog shows the scanned label and symbology.
            String message = getString(R.string.code_symbology_not_found, scanResult.label, scanResult.symbology);
            this.entryTracker.reset();
            this.scanDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.item_not_found)
                    .setMessage(message)
                    .setNeutralButton(R.string.dialog_ok, null)
                    .show();
        }
        // orderdetail exists (entered as alternate code)
        else if (result instanceof ItemLookupResult.OrderDetailExists) {
            // The scanned code matched an existing detail, so its quantity goes up by one.
            updateDetail(((ItemLookupResult.OrderDetailExists)result).orderDetail);
        }

        // multiple orderdetails exist, open first?
        if (result instanceof ItemLookupResult.MultipleOrderDetailsExist) {
            // When several details match, the first one in the returned list gets the increment.
            updateDetail(((ItemLookupResult.MultipleOrderDetailsExist)result).orderDetailList.get(0));
        }

        // single item exists in catalog
        else if (result instanceof ItemLookupResult.SingleItemFound) {
            // One catalog item matched, so a new detail is created for it.
            createOrderItem(((ItemLookupResult.SingleItemFound)result).catalogItem);
        }

        // multiple items exist in catalog for the same alternatecode (duplicate alternatecode records)
        else if(result instanceof ItemLookupResult.MultipleItemsFound) {
            // First, track a scan error if print-after-scan is enabled
            // to alert the user this item needs disambiguation.
            if(this.preferences.isPrintAfterScan()) {
                // With print-after-scan on, an ambiguous scan is tracked as an error.
                this.entryTracker.trackError();
            }

            final ArrayList<Transaction> items = new ArrayList<Transaction>(((ItemLookupResult.MultipleItemsFound)result).catalogItemList);

            // Order history is gathered per item name and stored in the static resultsByCode
            // before the fragment is created. The user's pick comes back through
            // onScanResultSelected.
            Map<String, List<OrderInfo>> orderInfoByItemName = findItems(items);
            ScanResultsDialogFragment.resultsByCode = orderInfoByItemName;
            this.scanResultFragment = ScanResultsDialogFragment.newInstance(items);
            this.scanResultFragment.show(getSupportFragmentManager());
        }

        // Track the scan as added if it matched the configured field
        if(this.scanMatched) this.entryTracker.trackAdded();
    }

    /**
     * Builds a map from item name to that name's order history via priceLookup. Items sharing a
     * name collapse into one key; for example, names "A", "A", "B" give two entries.
     */
    private Map<String, List<OrderInfo>> findItems(List<Transaction> selections) {
        ListUtils utils = ListUtils.INSTANCE;
        List<String> itemNames = utils.extractItemNames(selections);

        Map<String, List<OrderInfo>> orderInfoByItemName = new HashMap<>();

        for(String name : itemNames) {
            List<OrderInfo> orderInfo = priceLookup.getOrderHistory(name);
            orderInfoByItemName.put(name, orderInfo);
        }

        return orderInfoByItemName;
    }

    @Override
    public final void onScanResultSelected(Transaction item) {
        // Verify if the item selected was matched before
        // creating an OrderDetail in order to trigger a
        // matched scan.
        ItemSelector itemSelector = new ItemSelector(PriceSettings.getMode());
        // Checks the picked item against the configured field so the entry tracker counts a
        // matched pick the same way onScanEvent counts a matched scan.
        ItemCodeLookup itemCodeLookup = new ItemCodeLookup(itemSelector, this.customer, this.order);
        boolean matched = itemCodeLookup.matchesField(this.orderTypes, this.fieldName, this.fieldValue, item);
        if(matched) {
            this.entryTracker.trackAdded();
        }

        // Creates the detail whether or not the item matched.
        createOrderItem(item);
    }

    /*
        Creates an orderdetail for the given catalog item
     */
    private void createOrderItem(Transaction item) {
        // Creates and persists the detail, then evaluates the catalog item. Unlike updateDetail,
        // the notifier is called with every status, including STANDARD.
        LabelItem orderDetail = orderDao.createDetail(order, item);
        net.zensanix.catalog.OrderStatus valid = this.orderCalculator.evaluate(item);

        alertNotifier.alert(valid);
        // ModelHolder makes focusOrderDetail scroll to the new row. ScanSelection carries the
        // detail and the assortment fetched for its sku and sell pack.
        MainThreadBus.post(new ModelHolder(orderDetail));
        MainThreadBus.post(new ContinuousScanFragment.ScanSelection(orderDetail, inventory.fetchAssortment(orderDetail.sku, orderDetail.sellPack)));
    }

    /*
        Increases the quantity for the given order detail
     */
    private void updateDetail(LabelItem orderDetail) {
        // Get item and validate against rules
        Transaction item = inventory.findItemBySku(orderDetail.sku);
        // A STANDARD status is tracked as a success; any other status goes to the alert notifier.
        net.zensanix.catalog.OrderStatus valid = this.orderCalculator.evaluate(item);

        if (valid == net.zensanix.catalog.OrderStatus.STANDARD) {
            this.entryTracker.trackSuccess();
        } else {
            this.alertNotifier.alert(valid);
        }

        // Alert then update quantities
        int newQuantity = orderDetail.quantity + 1;
        // Adds one to the stored quantity, for example 3 becomes 4.
        orderDao.updateQuantity(orderDetail, newQuantity);
        // The LabelRemovedEvent goes to onDetailUpdated, which reloads rows and totals. It is
        // posted before ModelHolder so focusOrderDetail searches the reloaded rows.
        MainThreadBus.post(new LabelRemovedEvent(orderDetail));
        MainThreadBus.post(new ModelHolder(orderDetail));
        MainThreadBus.post(new ContinuousScanFragment.ScanSelection(orderDetail, item));
    }

    @Subscribe
    public void onDetailCreated(LabelCreatedEvent event) {
        final MixedRowAdapter adapter = this.adapter;
        final ListView listView = this.orderDetailsList;

        // Only events for this order's details change the rows; totals and the sort bar refresh
        // for any event.
        final long batchId = event.label.batchId;
        final Long id = event.label.id;

        if (batchId == adapter.getOrder().id) {
            boolean wasPresent = false;

            // Looks for an existing row with the same id so that a repeated event does not insert
            // a duplicate.
            for (int i = 0; i < adapter.getRows().size(); i++) {
                Long orderDetailId = adapter.getRows().get(i).id;
                if (orderDetailId.equals(id)) {
                    wasPresent = true;
                    break;
                }
            }

            if (!wasPresent) {
                // New details go at index 0, so the row right after the headers is the one just
                // added.
                adapter.getRows().add(0, event.label);
                adapter.notifyDataSetChanged();
            }

            // Scrolls to the first row after the five header views.
            listView.setSelection(listView.getHeaderViewsCount());
        }
        // update number in screen
        this.subscribeTotals();

        // Update sort bar based on number of calculated items
        updateSortBarVisibility();
    }

    /**
     * Handles LabelRemovedEvent with a full reload using the current sort and ordering, followed
     * by totals and the sort bar.
     */
    @Subscribe
    public void onDetailUpdated(LabelRemovedEvent updateEvent) {
        adapter.reload(sortOptionsHelper.selectedSort, ordering);
        subscribeTotals();

        // Update sort bar based on number of calculated items
        updateSortBarVisibility();
    }
    /**
     * An order-level change needs only new totals and the sort bar check.
     */
    @Subscribe
    public void onOrderUpdated(OrderUpdatedEvent updateEvent) {
        subscribeTotals();

        // Update sort bar based on number of calculated items
        updateSortBarVisibility();
    }

    /**
     * Scrolls to the row whose id matches the event's model. The position is the header count plus
     * the row index: with five headers and index 2, selection goes to 7. An id not in the rows
     * leaves the scroll unchanged.
     */
    @Subscribe
    public void focusOrderDetail(ModelHolder event) {
        long selection = event.model.id;
        int index = -1;
        MixedRowAdapter adapter = this.adapter;
        for (int i = 0; i < adapter.getRows().size(); i++) {
            long rowId = adapter.getRows().get(i).id;
            if (selection == rowId) {
                index = i;
                break;
            }
        }

        if (index == -1) return;
        final ListView listView = this.orderDetailsList;
        listView.setSelection(listView.getHeaderViewsCount() + index);
    }

    /**
     * Queries the order's details from orderDao on each call and hides the sort bar when there are
     * none.
     */
    private void updateSortBarVisibility() {
        List<LabelItem> details = orderDao.getOrderDetails(order);
        if(details.isEmpty()) {
            sortByView.setVisibility(View.GONE);
        } else {
            sortByView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles LabelUpdatedEvent by removing the first row with the event's id when the detail
     * belongs to this order. It then refreshes totals and the sort bar.
     */
    @Subscribe
    public void onDetailDeleted(LabelUpdatedEvent event) {
        final MixedRowAdapter adapter = this.adapter;

        if (event.label.batchId == adapter.getOrder().id) {
            for (int i = 0; i < adapter.getRows().size(); i++) {
                if (adapter.getRows().get(i).id.equals(event.label.id)) {
                    adapter.getRows().remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // update number in screen
        this.subscribeTotals();

        // Update sort bar based on number of calculated items
        updateSortBarVisibility();
    }

    /**
     * Falls back to "Unnamed order" when the name is null or empty.
     */
    private static String getOrderName(Order order) {
        final String name = order.name;
        if (name == null || name.isEmpty())
            return "Unnamed order";

        return name;
    }

    /** The lines and totals read again, as on a cart update: a locked order is being sent and changes meanwhile. */
    private void refreshData() {
        // The event argument is not read by onReloadData, so null is passed.
        onReloadData(null);
    }

    /**
     * Reloads rows with the menu's selected sort and the current ordering, then refreshes totals
     * and the sort bar.
     */
    @Subscribe
    public void onReloadData(CartUpdatedEvent e) {
        adapter.reload(sortOptionsHelper.selectedSort, ordering);
        subscribeTotals();

        // Update sort bar based on number of calculated items
        updateSortBarVisibility();
    }

    @Subscribe
    public void onOrderDetailQuantityUpdated(ModelWrapper event) {
        // Swaps in the updated detail object for the row with the same id; with no match the rows
        // are unchanged. Totals are recomputed either way.
        MixedRowAdapter adapter = this.adapter;
        LabelItem orderDetail = event.model;

        for (int i = 0; i < adapter.getRows().size(); i++) {
            Long id = adapter.getRows().get(i).id;
            if (id.equals(orderDetail.id)) {
                adapter.getRows().set(i, orderDetail);
                break;
            }
        }

        subscribeTotals();
    }

    @Subscribe
    public void onSharedPreferenceChanged(TextWrapper event) {
        // Only the DISPLAY_EXTRA_ITEM_INFORMATION key redraws the rows; other keys are ignored.
        String key = event.text;
        switch (key) {
            case "DISPLAY_EXTRA_ITEM_INFORMATION": {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Opens the settings dialog for orderType under OrderSettingsDialog.TAG.
     */
    public void onClickSettings(View v) {
        OrderSettingsDialog.newInstance(orderType).show(getSupportFragmentManager(), OrderSettingsDialog.TAG);
    }

    /**
     * Disposes only a subscription that exists and is still active.
     */
    private void cancelDetailsSubscription() {
        if (detailsSubscription != null && !detailsSubscription.isDisposed()) {
            detailsSubscription.dispose();
        }
    }

    /**
     * Disposes only a subscription that exists and is still active.
     */
    private void cancelPriceSubscription() {
        if (priceSubscription != null && !priceSubscription.isDisposed()) {
            priceSubscription.dispose();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {

        // 100 is the device section's printer discovery, not one of the PermissionRequest codes.
        if (requestCode == 100) {
            // Discovery starts only when every requested permission was granted.
            if (Permissions.allGranted(grantResults)) deviceSection.startDiscovery();
            return;
        }

        // Every other request code is used as an index into PermissionRequest.values(), so it must
        // be a valid ordinal; for example, 0 selects the first constant.
        PermissionHelper.PermissionRequest permissionRequestCode
                = PermissionHelper.PermissionRequest.values()[requestCode];
        int permissionResultCode
                = PermissionHelper.resultFor(grantResults);

        switch (permissionResultCode) {
            case PermissionHelper.PermissionResult.GRANTED:
                switch (permissionRequestCode) {
                    // The soft-scan setting chooses between ContinuousScanFragment and
                    // SingleScanFragment, added under the "SoftScan" tag.
                    case USE_SOFTSCANER:
                        // add the software scanner fragment matching the settings
                        DialogFragment softwareScannerFragment = ZensaNixApp.Companion.getSettings().isSoftScanEnabled()
                                ? new ContinuousScanFragment()
                                : new SingleScanFragment();

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(softwareScannerFragment, "SoftScan");
                        // commitAllowingStateLoss does not throw if the activity's state has
                        // already been saved, which commit would.
                        transaction.commitAllowingStateLoss();
                        break;

                    default:
                        new StringBuilder("RequestCode = ")
                                .append(requestCode)
                                .append(" has all permissions granted but no action code is assigned to the permission callback");
                        break;
                }
                break;

            case PermissionHelper.PermissionResult.DENIED:
                switch (permissionRequestCode) {
                    case USE_SOFTSCANER:
                        // A denied camera request for the software scanner only shows a toast.
                        Toast.makeText(this,
                                "Camera permissions are required to use the software scanner",
                                Toast.LENGTH_LONG)
                        .show();
                        break;

                    default:
                        break;
                }
                new StringBuilder("Permissions are denied for action ")
                        .append(permissionRequestCode.toString());
                break;

            default:
                new StringBuilder("This code should not be reachable. Action is ")
                        .append(permissionRequestCode.toString());
                break;
        }
    }

    /**
     * Disposes the previous totals subscription first, so only the latest query updates the cells.
     * It then starts the custom sum estimate when a CustomSum is configured.
     */
    private void subscribeTotals() {
        cancelDetailsSubscription();
        detailsSubscription = OrderPricing
                .getOrderInfo(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<OrderTotals>) orderTotals -> {
                    final double approximateCost = orderTotals.approximateCost;
                    final int lineCount = orderTotals.lineCount;
                    final int pieceCount = orderTotals.pieceCount;
                    approximateCostCell.setDescription(PriceFormat.currencyFormat.format(approximateCost));
                    // The surcharge message applies only to type "Order" with a nonzero credit
                    // balance above the total. For example, credit 100 and total 80 show it,
                    // formatted with customer.balance. A total of 100 or more falls through to the
                    // lastPayment branch.
                    if (customer.creditBalance != 0 && approximateCost < customer.creditBalance && order.type.equals("Order")) {
                        surchargeDiscountMessage.setVisibility(View.VISIBLE);
                        surchargeDiscountMessage.setText(getString(R.string.surcharge_message, PriceFormat.formatCurrency(customer.balance)));
                    } else if (customer.lastPayment != 0  && order.type.equals("Order")) {
                        surchargeDiscountMessage.setVisibility(View.VISIBLE);

                        // With lastPayment 50, a total of 30 shows the below-payment message with
                        // 20 due. A total of 60 shows the receiving message with the customer's
                        // outstanding amount.
                        if(approximateCost < customer.lastPayment) {
                            double discountDue = customer.lastPayment - approximateCost;
                            surchargeDiscountMessage.setText(getString(R.string.discount_message_below, PriceFormat.formatCurrency(discountDue)));
                        } else if (approximateCost >= customer.lastPayment) {
                            surchargeDiscountMessage.setText(getString(R.string.discount_message_receiving, PriceFormat.currencyFormat.format(customer.outstanding)));
                        }
                    }
                    else {
                        // Hidden for other order types and when neither credit balance nor last
                        // payment applies.
                        surchargeDiscountMessage.setVisibility(View.GONE);
                    }
                    // Piece and line counts are shown as plain integers.
                    pieceCountCell.setDescription(String.valueOf(pieceCount));
                    lineCountCell.setDescription(String.valueOf(lineCount));
                });

        if (null != customSum) {
            cancelPriceSubscription();
            // The estimated value is formatted with the CustomSum's own display format before it
            // is shown in its cell.
            priceSubscription = OrderPricing.estimateCost(customSum, order)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Double>() {
                        @Override
                        public void accept(Double aDouble) throws Exception {
                            String format = customSum.displayFormat.format(aDouble);
                            customSumCell.setDescription(format);
                        }
                    });
        }
    }


}
