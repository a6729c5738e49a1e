/*
 * Edits a single order or template that is passed in through the launching intent, inside one
 * list: four header sections (summary, actions, add-items, item list header) sit above rows served
 * by a MutableOrderAdapter. Field edits, signature capture, delivery dates, copying, deleting and
 * sending all go through orderDao and then refresh the matching summary cell. Barcode scans and
 * bus events add items, bump quantities or change rows, and each such path ends by re-subscribing
 * to OrderPricing totals and re-checking whether the sort bar should show. The totals subscription
 * is held in one field, replaced on every refresh and disposed in onPause.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.guardanis.sigcap.c;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.zensanix.ViewDismissListener;
import net.zensanix.app.CustomerSummary;
import net.zensanix.app.R;
import net.zensanix.app.SpeedEntryDialog;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.MutableOrderAdapter;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.dialogs.CustomerDetailsDialog;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.holders.OrderActionsHolder;
import net.zensanix.app.holders.OrderEditItemHolder;
import net.zensanix.app.holders.OrderSummarySection;
import net.zensanix.app.holders.SearchActionsHolder;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.database.ItemCodeLookup;
import net.zensanix.database.ItemSelector;
import net.zensanix.data.Logger2;
import net.zensanix.catalog.ItemLookupResult;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ModelHolder;
import net.zensanix.events2.ModelWrapper;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.helpers.OrderLogger;
import net.zensanix.helpers.PreferenceHelper;
import net.zensanix.helpers.SortMenu;
import net.zensanix.loading.OrderTotals;
import net.zensanix.loading.OrderPricing;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.Operation;
import net.zensanix.model.Transaction;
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
import net.zensanix.ui.order.SpeedEntryFragment;

/**
 * Receives CopyOrderDialog results through onOrderCopied and ScanResultsDialogFragment picks
 * through onScanResultSelected, so instances pass themselves to those dialogs and to the details
 * adapter.
 */
public class BlindOrderEditActivity extends BaseOrderActivity implements CopyOrderDialog.CopyOrderListener, ScanResultsDialogFragment.ScanResultListener
{
    static final String TAG;
    AppSettings settings;
    /**
     * Holds only detailsAdapter; the four sections are list header views, not pieces of this
     * adapter.
     */
    com.commonsware.cwac.merge.MergeAdapter adapter;
    OrderSummarySection summarySection;
    OrderActionsHolder actionsSection;
    SearchActionsHolder addItemsSection;
    OrderEditItemHolder itemsSection;
    ListView listView;
    MutableOrderAdapter detailsAdapter;
    /**
     * Reset on every scan in onScanEvent before the item lookup result is acted on.
     */
    private EntryTracker entryTracker;
    /**
     * Holds the same text as the literal bundle key that onCreate reads the saved sort option
     * from.
     */
    public final String sortOptionKey;
    /**
     * Character limit applied by the length filter on the name, PO and comment edit dialogs.
     */
    final int maxLength;
    /**
     * Despite the name this is the customer repository; onClickSendOrder calls its isValid(order)
     * as part of the attention check.
     */
    private CustomerRepository validator;
    private SortMenu sortPicker;
    private SortOption sortOption;
    /**
     * Kept so a second network callback does not stack another send dialog while one is already
     * showing.
     */
    private AlertDialog sendDialog;
    /**
     * The live OrderPricing subscription; subscribeToTotals and onPause dispose it so at most one
     * is active.
     */
    private Disposable subscription;
    
    static {
        TAG = "BlindOrderEditActivity";
    }
    
    /**
     * The repository comes from the app component at construction time, before onCreate runs.
     */
    public BlindOrderEditActivity() {
        this.sortOptionKey = "SORT_OPTION";
        this.maxLength = 255;
        this.validator = ZensaNixApp.component.customerRepository();
    }
    
    /**
     * Looks up the order's customer by code first; if none is found only a long toast is shown and
     * no activity starts, so getCustomer never has to handle a missing customer extra.
     */
    public static void launch(final Activity activity, final Order order) {
        OrderLogger.logOrder(BlindOrderEditActivity.TAG, order);
        final Intent intent = new Intent(activity, BlindOrderEditActivity.class);
        final Customer customer = ZensaNixApp.component.customerRepository().findByCode(order.customerId);
        if (customer == null) {
            Toast.makeText(activity, "Customer for this order is not available.", 1).show();
        }
        else {
            // These keys must match the ones getOrder and getCustomer read back.
            intent.putExtra("ORDER", order);
            intent.putExtra("CUSTOMER", customer);
            activity.startActivity(intent);
        }
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_order_edit);
        this.settings = ZensaNixApp.component.settings();
        this.adapter = new com.commonsware.cwac.merge.MergeAdapter();
        this.listView = (ListView)this.findViewById(R.id.list_view_order_details);
        final LayoutInflater layoutInflater = this.getLayoutInflater();
        // Templates and regular orders get different title strings, each filled with the order
        // type.
        if (this.order.isTemplate()) {
            this.setTitle(String.format(this.getString(R.string.orderEditActivity_template_title), this.order.type));
        }
        else {
            this.setTitle(String.format(this.getString(R.string.orderEditActivity_title), this.order.type));
        }
        this.entryTracker = ZensaNixApp.component.entryTracker();
        this.summarySection = OrderSummarySection.create(layoutInflater, this.listView);
        this.actionsSection = OrderActionsHolder.create(layoutInflater, this.listView);
        // The add-items holder is built by hand and stored as the view's tag, unlike the other
        // sections, which come from factory methods.
        final View view = layoutInflater.inflate(R.layout.activity_order_edit_add_items_section, this.listView, false);
        view.setTag(new SearchActionsHolder(view));
        this.addItemsSection = (SearchActionsHolder)view.getTag();
        this.itemsSection = OrderEditItemHolder.inflate(layoutInflater, this.listView);
        // Initial counts come straight from the DAO; later events replace them with values from
        // OrderPricing in subscribeToTotals.
        final String totalQuantity = Integer.toString(orderDao.getTotalQuantity(this.order));
        final String lineCount = Integer.toString(orderDao.getLineCount(this.order));
        this.summarySection.title.setText(String.format(this.getString(R.string.order_summary_title), new Object[] { this.order.type.toUpperCase() }));
        // Status, approximate cost and surcharge are hidden (8 is View.GONE), so this screen shows
        // only counts and text fields.
        this.summarySection.statusCell.setVisibility(8);
        this.summarySection.customerCell.setDescription(this.customer.getDisplayName());
        this.summarySection.orderTypeCell.setDescription(this.orderType);
        this.summarySection.lineCountCell.setDescription(lineCount);
        this.summarySection.pieceCountCell.setDescription(totalQuantity);
        this.summarySection.approximateCostCell.setVisibility(8);
        this.summarySection.surchargeMessage.setVisibility(8);
        this.summarySection.disclaimer.setText(this.settings.getDisclaimer());
        this.actionsSection.signCell.setTitle(String.format(this.getString(R.string.order_action_sign), new Object[] { this.order.type }));
        this.actionsSection.deleteCell.setTitle(String.format(this.getString(R.string.order_action_delete), new Object[] { this.order.type }));
        this.actionsSection.printReceiptCell.setVisibility(8);
        this.actionsSection.settingsCell.setVisibility(8);
        // Templates cannot be sent, so their send action is removed instead of being titled.
        if (this.order.isTemplate()) {
            this.actionsSection.sendCell.setVisibility(8);
        }
        else {
            this.actionsSection.sendCell.setTitle(String.format(this.getString(R.string.order_action_send), new Object[] { this.order.type }));
        }
        // All three catalog entry points are hidden, leaving the remaining add-items cells, such
        // as speed entry, as the ways to add lines.
        this.addItemsSection.searchCatalogCell.setVisibility(8);
        this.addItemsSection.browseCatalogCell.setVisibility(8);
        this.addItemsSection.searchFiltersCell.setVisibility(8);
        this.itemsSection.headerText.setText(String.format(this.getString(R.string.order_items_title), new Object[] { this.order.type.toUpperCase() }));
        // A null bundle leaves sortOption null, and SortMenu is then built with no preselected
        // option.
        if (bundle != null) {
            this.sortOption = (SortOption)bundle.getSerializable("SORT_OPTION");
        }
        // Reloads the rows with whatever sort is currently selected, acting as a manual refresh.
        this.itemsSection.orderingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                BlindOrderEditActivity.this.detailsAdapter.reload(BlindOrderEditActivity.this.sortPicker.selectedSort);
            }
        });
        this.sortPicker = new SortMenu(this, SortOption.getBasicOptions(), this.sortOption, new ItemListener() {
            @Override
            public final void onSortSelected(final SortOption sortOption) {
                BlindOrderEditActivity.this.detailsAdapter.reload(sortOption);
            }
        });
        this.itemsSection.sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                BlindOrderEditActivity.this.sortPicker.createMenu(view).show();
            }
        });
        // Must come after sortPicker exists because it reads selectedSort; the activity is passed
        // twice to fill two listener roles.
        this.detailsAdapter = new MutableOrderAdapter(this, this.order, orderDao, this, this, this.sortPicker.selectedSort);
        // Header order matters: focusOrderDetail and onDetailCreated count on exactly four headers
        // above the first item row. Headers are added before setAdapter, which older platform
        // versions require.
        this.listView.addHeaderView(this.summarySection.root, "SUMMARY_SECTION", true);
        this.listView.addHeaderView(this.actionsSection.root, "ACTIONS_SECTION", true);
        this.listView.addHeaderView(this.addItemsSection.root, "ADD_ITEM_SECTION", true);
        this.listView.addHeaderView(this.itemsSection.rootView, "ITEMS_IN_ORDER_SECTION", true);
        this.adapter.addAdapter(this.detailsAdapter);
        this.listView.setAdapter(this.adapter);
        // Shows any signature already stored on the order, or hides the image when payload is
        // null.
        this.showSignature(this.order.payload);
        this.updateItemsHeader();
        if (this.settings.isKeepScreenOn()) {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, applied only when the setting
            // is on.
            this.getWindow().addFlags(128);
        }
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        this.summarySection.orderNameCell.setDescription(this.order.name);
        this.summarySection.commentCell.setDescription(this.order.comment);
        this.summarySection.poCell.setDescription(this.order.po);
        // The delivery date cell is shown only for order types with delivery dates enabled; a null
        // printedDate shows as an empty string.
        if (this.settings.isDeliveryDateEnabled(this.order.type)) {
            String format;
            if (this.order.printedDate != null) {
                format = DateUtils2.DATE_FORMAT.format(this.order.printedDate);
            }
            else {
                format = "";
            }
            this.summarySection.deliveryDateCell.setDescription(format);
        }
        else {
            this.summarySection.deliveryDateCell.setVisibility(8);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        final Intent intent = this.getIntent();
        final ScanResult scanResult = (ScanResult)this.getIntent().getParcelableExtra("SCAN_EVENT");
        if (scanResult != null) {
            this.onScanEvent(scanResult);
            intent.removeExtra("SCAN_EVENT");
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops the totals subscription so its callback does not write to views while paused.
        this.disposeSubscription();
    }
    
    @Override
    final Order getOrder() {
        return (Order)this.getIntent().getParcelableExtra("ORDER");
    }
    
    @Override
    final Customer getCustomer() {
        return (Customer)this.getIntent().getParcelableExtra("CUSTOMER");
    }
    
    public void onClickSignatureImage(final View view) {
        this.captureSignature(null);
    }

    /*Принимает на вход – объект класса File - файл (подписи покупателя),
    *возвращает массив байтов файла
     */
    private static byte[] readFileBytes(final File file) {
        // The buffer is sized from file.length() cast to int and filled by one read call. It
        // returns null only when the file cannot be opened; read and close IOExceptions are
        // swallowed and the array is returned anyway.
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] array = new byte[(int)file.length()];
            try {
                fileInputStream.read(array);
            }
            catch (IOException ex) {}
            finally {
                try {
                    fileInputStream.close();
                }
                catch (IOException ex) {}
            }
            return array;
        }
        catch (FileNotFoundException ex2) {
            return null;
        }
    }
    
    public void onClickSignOrder(final View view) {
        this.captureSignature(null);
    }
    
    /**
     * The optional listener runs only after a file is delivered and stored, which lets
     * onClickSendOrder retry itself once a signature exists.
     */
    private void captureSignature(final SimpleActionListener simpleActionListener) {
        new c().a(this, new c.a_2() {
            @Override
            public final void a(final File file) {
                // On success the file bytes are saved to the order through the DAO and shown right
                // away, without waiting for a reload.
                final byte[] bytes = readFileBytes(file);
                BlindOrderEditActivity.this.orderDao.saveSignature(BlindOrderEditActivity.this.order, bytes);
                BlindOrderEditActivity.this.showSignature(bytes);
                if (simpleActionListener != null) {
                    simpleActionListener.onAction();
                }
            }
            
            @Override
            public final void a(final Throwable t) {
                // On failure the stored signature is cleared with null, and the image is redrawn
                // from whatever order.payload holds.
                BlindOrderEditActivity.this.orderDao.saveSignature(BlindOrderEditActivity.this.order, (byte[])null);
                BlindOrderEditActivity.this.showSignature(BlindOrderEditActivity.this.order.payload);
            }
        });
    }
    
    private void showSignature(final byte[] array) {
        // Visibility 0 is View.VISIBLE; the bytes are decoded in full into a bitmap for the
        // actions section image.
        if (array != null) {
            this.actionsSection.signatureImage.setVisibility(0);
            this.actionsSection.signatureImage.setImageBitmap(BitmapFactory.decodeByteArray(array, 0, array.length));
        }
        else {
            this.actionsSection.signatureImage.setVisibility(8);
        }
    }
    
    /* всплывающее окно подробной инфы о клиенте*/
    public void onClickCustomerInformation(final View view) {
        final CustomerDetailsDialog instance = CustomerDetailsDialog.newInstance(this.customer);
        // The dialog opens only when CustomerSummary produces at least one extra field line;
        // otherwise a long toast says there is nothing to show.
        if (new CustomerSummary(this.settings, this.customer).getExtraFieldLines().length() > 0) {
            instance.show(this.getSupportFragmentManager(), BlindOrderEditActivity.TAG);
        }
        else {
            Toast.makeText(this.getBaseContext(), R.string.no_customer_information_warning, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Opens an edit dialog prefilled with the current name and capped at maxLength characters. On
     * save the text goes into order.name, is stored with updateOrder and is copied to the summary
     * cell. Cancel changes nothing.
     */
    public void onClickOrderName(final View view) {
        final EditText editText = new EditText(this);
        editText.append(this.order.name);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        // 524288 is InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS.
        editText.setInputType(524288);
        ((InputMethodManager)this.getSystemService("input_method")).toggleSoftInput(2, 0);
        new AlertDialog.Builder(this).setTitle("Rename order").setView(editText).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, int i) {
                final String string = editText.getText().toString();
                BlindOrderEditActivity.this.order.name = string;
                BlindOrderEditActivity.this.orderDao.updateOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.summarySection.orderNameCell.setDescription(string);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).setOnDismissListener(new ViewDismissListener(this.getBaseContext(), view)).show();
    }
    
    /**
     * Same edit flow as onClickOrderName, but it writes order.po and the PO cell.
     */
    public void onClickPO(final View view) {
        final EditText editText = new EditText(this);
        editText.append(this.order.po);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        editText.setInputType(524288);
        ((InputMethodManager)this.getSystemService("input_method")).toggleSoftInput(2, 0);
        new AlertDialog.Builder(this).setTitle("Add PO").setView(editText).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, int i) {
                final String string = editText.getText().toString();
                BlindOrderEditActivity.this.order.po = string;
                BlindOrderEditActivity.this.orderDao.updateOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.summarySection.poCell.setDescription(string);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).setOnDismissListener(new ViewDismissListener(this.getBaseContext(), view)).show();
    }
    
    /**
     * Same edit flow as onClickOrderName, but it writes order.comment and the comment cell.
     */
    public void onClickComment(final View view) {
        final EditText editText = new EditText(this);
        editText.append(this.order.comment);
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        editText.setInputType(524288);
        ((InputMethodManager)this.getSystemService("input_method")).toggleSoftInput(2, 0);
        new AlertDialog.Builder(this).setTitle("Add Comment").setView(editText).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, int i) {
                final String string = editText.getText().toString();
                BlindOrderEditActivity.this.order.comment = string;
                BlindOrderEditActivity.this.orderDao.updateOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.summarySection.commentCell.setDescription(string);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).setOnDismissListener(new ViewDismissListener(this.getBaseContext(), view)).show();
    }
    
    /**
     * The picker cannot go earlier than tomorrow. It starts on the stored delivery date, or on
     * tomorrow when none is set.
     */
    public void onClickSetDeliveryDate(final View view) {
        final DatePicker datePicker = new DatePicker(this);
        final Calendar tomorrow = DateUtils2.tomorrow();
        datePicker.setCalendarViewShown(false);
        datePicker.setMinDate(tomorrow.getTime().getTime());
        final Calendar calendar = (this.order.printedDate == null) ? tomorrow : new GregorianCalendar();
        if (this.order.printedDate != null) {
            calendar.setTime(this.order.printedDate);
        }
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        datePicker.updateDate(calendar.get(1), calendar.get(2), calendar.get(5));
        new AlertDialog.Builder(this).setTitle(R.string.set_delivery_date_dialog_title).setView(datePicker).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                final Date dateOf = DateUtils2.dateOf(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                // Checked again on save: a date before tomorrow's moment is rejected with a toast
                // naming tomorrow, and the order keeps its old date.
                if (dateOf.getTime() < tomorrow.getTime().getTime()) {
                    Toast.makeText(BlindOrderEditActivity.this.getBaseContext(), BlindOrderEditActivity.this.getString(R.string.delivery_date_invalid_message, new Object[] { DateUtils2.DATE_FORMAT.format(tomorrow.getTime()) }), 1).show();
                    return;
                }
                BlindOrderEditActivity.this.order.printedDate = dateOf;
                BlindOrderEditActivity.this.orderDao.updateOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.summarySection.deliveryDateCell.setDescription(DateUtils2.DATE_FORMAT.format(dateOf));
            }
        }).setNegativeButton(R.string.dialog_clear, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int n) {
                BlindOrderEditActivity.this.order.printedDate = null;
                BlindOrderEditActivity.this.orderDao.updateOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.summarySection.deliveryDateCell.setDescription("");
            }
        }).setNeutralButton(R.string.dialog_cancel, null).show();
    }
    
    /**
     * Checks run in a fixed order and stop at the first that fails: already sent, no lines, lines
     * needing attention (checked only when validator.isValid accepts the order), then a required
     * signature that is missing. Only when all pass does the network check run.
     */
    public void onClickSendOrder(final View view) {
        if (this.order.isSent()) {
            Toast.makeText(this, R.string.orderUploadError_orderPreviouslySent, 0).show();
        }
        else if (orderDao.getLineCount(this.order) == 0) {
            Toast.makeText(this, R.string.orderUploadError_orderEmpty, 0).show();
        }
        else if (this.validator.isValid(this.order) && orderDao.countItemsNeedingAttention(this.order) != 0L) {
            Toast.makeText(this, R.string.warning_order_items_require_attention, 1).show();
        }
        else if (this.settings.isSignatureRequired(this.order.type) && this.order.payload == null) {
            Toast.makeText(this, R.string.warning_signature_required, 1).show();
            // Retry sending once the signature has been captured
            this.captureSignature(new SimpleActionListener() {
                @Override
                public final void onAction() {
                    BlindOrderEditActivity.this.onClickSendOrder(BlindOrderEditActivity.this.getWindow().getDecorView().getRootView());
                }
            });
        }
        else {
            new NetworkChecker(this, this.settings).checkConnection().subscribe(new Consumer() {
                @Override
                public final void accept(final Object o) throws Exception {
                    final NetworkChecker.ConnectionStatus connectionStatus = (NetworkChecker.ConnectionStatus)o;
                    // Only a GOOD status shows the send dialog; every other status does nothing,
                    // with no message.
                    switch (connectionStatus) {
                        case GOOD: {
                            if (BlindOrderEditActivity.this.sendDialog == null || !BlindOrderEditActivity.this.sendDialog.isShowing()) {
                                BlindOrderEditActivity.this.sendDialog = new AlertDialog.Builder(BlindOrderEditActivity.this).setTitle(R.string.dialog_sendOrder_title).setNeutralButton(R.string.dialog_cancel, null).setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialogInterface, int n) {
                                        Logger2.Holder.getInstance().logInfoWithException(BlindOrderEditActivity.TAG, "Click positive button on send order dialog, sending order", null);
                                        dialogInterface.dismiss();
                                        // Sending is handed to MainActivity with the order as an
                                        // extra. 67108864 is FLAG_ACTIVITY_CLEAR_TOP, and this
                                        // activity finishes before the new one starts.
                                        final Intent intent = new Intent(BlindOrderEditActivity.this, MainActivity.class);
                                        intent.putExtra("INTENT_ORDER_FOR_SENDING", BlindOrderEditActivity.this.order);
                                        intent.addFlags(67108864);
                                        BlindOrderEditActivity.this.finish();
                                        BlindOrderEditActivity.this.startActivity(intent);
                                    }
                                }).show();
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }
    
    public void onClickDeleteOrder(final View view) {
        // The title names the order's kind from Operation.fromString(status), in lower case.
        new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.dialog_deleteThisX_title, new Object[] { Operation.fromString(this.order.status).getLabel(this.getResources()).toLowerCase() })).setNeutralButton(R.string.dialog_cancel, null).setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, int i) {
                // The activity closes straight after the delete, with no undo.
                BlindOrderEditActivity.this.orderDao.deleteOrder(BlindOrderEditActivity.this.order);
                BlindOrderEditActivity.this.finish();
            }
        }).show();
    }
    
    public void onClickCopyAsNew(final View view) {
        CopyOrderDialog.newInstance(this.order).show(this.getSupportFragmentManager(), "CopyOrder");
    }
    
    @Override
    public final void onOrderCopied(final Order order) {
        launch(this, order);
        this.finish();
    }
    
    @Override
    public final void onCopyCancelled() {
    }
    
    /**
     * Stops with a short toast when there is no customer. Otherwise the keyboard-entry preference
     * picks the dialog variant, which uses the framework fragment manager, or the fragment
     * variant, which uses the support one.
     */
    public void onClickSpeedEntry(final View view) {
        if (this.customer == null) {
            Toast.makeText(this, R.string.customer_unavailable, 0).show();
            return;
        }
        if (PreferenceHelper.isKeyboardEntryEnabled()) {
            SpeedEntryDialog.newInstance(this.order, this.customer).show(this.getFragmentManager(), "QuickEntry");
        }
        else {
            SpeedEntryFragment.newInstance(this.order, this.customer).show(this.getSupportFragmentManager(), "QuickEntry");
        }
    }
    
    private void updateItemsHeader() {
        // Loads the full detail list only to test emptiness; the sort bar is hidden (8) when the
        // order has no lines.
        final List<LabelItem> details = orderDao.getOrderDetails(this.order);
        final OrderEditItemHolder itemsSection = this.itemsSection;
        byte visibility;
        if (details.isEmpty()) {
            visibility = 8;
        }
        else {
            visibility = 0;
        }
        itemsSection.sortByView.setVisibility((int)visibility);
    }
    
    @Subscribe
    public void onDetailCreated(final LabelCreatedEvent labelCreatedEvent) {
        final MutableOrderAdapter detailsAdapter = this.detailsAdapter;
        final ListView listView = this.listView;
        if (labelCreatedEvent.label.batchId == detailsAdapter.order.id.longValue()) {
            final long id = labelCreatedEvent.label.id;
            boolean found = false;
            search: {
                for (int i = 0; i < detailsAdapter.items.size(); ++i) {
                    if (detailsAdapter.items.get(i).id.equals(id)) {
                        found = true;
                        break search;
                    }
                }
                found = false;
            }
            if (!found) {
                detailsAdapter.items.add(0, labelCreatedEvent.label);
                detailsAdapter.notifyDataSetChanged();
            }
            listView.setSelection(listView.getHeaderViewsCount());
        }
        // Totals and the header are refreshed even when the event belonged to another order.
        this.subscribeToTotals();
        this.updateItemsHeader();
    }
    
    @Subscribe
    public void onDetailUpdated(final LabelRemovedEvent labelRemovedEvent) {
        this.detailsAdapter.reload(this.sortPicker.selectedSort);
        this.subscribeToTotals();
        this.updateItemsHeader();
    }
    
    @Subscribe
    public void onOrderUpdated(final OrderUpdatedEvent orderUpdatedEvent) {
        this.subscribeToTotals();
        this.updateItemsHeader();
    }
    
    @Subscribe
    public void onDetailDeleted(final LabelUpdatedEvent labelUpdatedEvent) {
        final MutableOrderAdapter detailsAdapter = this.detailsAdapter;
        if (labelUpdatedEvent.label.batchId == detailsAdapter.order.id.longValue()) {
            for (int n = 0; n < detailsAdapter.items.size(); ++n) {
                if (detailsAdapter.items.get(n).id.equals(labelUpdatedEvent.label.id)) {
                    detailsAdapter.items.remove(n);
                    detailsAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        this.subscribeToTotals();
        this.updateItemsHeader();
    }
    
    @Subscribe
    public void onReloadData(final CartUpdatedEvent cartUpdatedEvent) {
        this.detailsAdapter.reload(this.sortPicker.selectedSort);
        this.subscribeToTotals();
        this.updateItemsHeader();
    }
    
    @Subscribe
    public void onOrderDetailQuantityUpdated(final ModelWrapper modelWrapper) {
        final MutableOrderAdapter detailsAdapter = this.detailsAdapter;
        final LabelItem labelItem = modelWrapper.model;
        for (int i = 0; i < detailsAdapter.items.size(); ++i) {
            if (detailsAdapter.items.get(i).id.equals(labelItem.id)) {
                detailsAdapter.items.set(i, labelItem);
                break;
            }
        }
        this.subscribeToTotals();
    }
    
    @Subscribe
    public void focusOrderDetail(final ModelHolder modelHolder) {
        final MutableOrderAdapter detailsAdapter = this.detailsAdapter;
        final long id = modelHolder.model.id;
        int n = 0;
        while (true) {
            if (n >= detailsAdapter.items.size()) {
                n = -1;
                break;
            }
            if (id == detailsAdapter.items.get(n).id.longValue()) {
                break;
            }
            ++n;
        }
        if (n == -1) {
            return;
        }
        // Offset by the four header sections above the items
        this.listView.smoothScrollToPosition(n + 4);
    }
    
    @Override
    public final void onScanResultSelected(final Transaction transaction) {
        final LabelItem labelItem = orderDao.addItem(this.order, transaction);
        MainThreadBus.post(new ModelHolder(labelItem));
        MainThreadBus.post(new ContinuousScanFragment.ScanSelection(labelItem, this.inventory.findItemBySku(labelItem.sku)));
    }
    
    private void subscribeToTotals() {
        // The previous subscription is disposed first so an older, slower result cannot overwrite
        // newer counts.
        this.disposeSubscription();
        this.subscription = OrderPricing.getOrderInfo(this.order).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(final Object o) throws Exception {
                final OrderTotals orderInfo = (OrderTotals)o;
                final int pieceCount = orderInfo.pieceCount;
                final int lineCount = orderInfo.lineCount;
                BlindOrderEditActivity.this.summarySection.pieceCountCell.setDescription(String.valueOf(pieceCount));
                // Piece and line counts are the only summary values refreshed from pricing.
                BlindOrderEditActivity.this.summarySection.lineCountCell.setDescription(String.valueOf(lineCount));
            }
        });
    }
    
    @Subscribe
    public void onScanEvent(final ScanResult scanResult) {
        ScanResultsDialogFragment.dismiss(this.getSupportFragmentManager());
        final ItemLookupResult lookup = new ItemCodeLookup(new ItemSelector(PriceSettings.getMode()), this.customer, this.order).lookup(scanResult.symbology, scanResult.label);
        this.entryTracker.reset();
        if (lookup instanceof ItemLookupResult.OrderDetailExists) {
            this.incrementItemQuantity(((ItemLookupResult.OrderDetailExists)lookup).orderDetail);
            return;
        }
        if (lookup instanceof ItemLookupResult.MultipleOrderDetailsExist) {
            this.incrementItemQuantity(((ItemLookupResult.MultipleOrderDetailsExist)lookup).orderDetailList.get(0));
            return;
        }
        final LabelItem labelItem = orderDao.addItem(this.order, CatalogDatabase.emptyItem(scanResult.label));
        MainThreadBus.post(new ModelHolder(labelItem));
        MainThreadBus.post(new ContinuousScanFragment.ScanSelection(labelItem, this.inventory.findItemBySku(labelItem.sku)));
    }
    
    private void incrementItemQuantity(final LabelItem labelItem) {
        // Adds one to the stored quantity, for example 3 becomes 4. The posted LabelRemovedEvent
        // makes onDetailUpdated reload the rows, and the ModelHolder then scrolls to the line.
        orderDao.updateQuantity(labelItem, labelItem.quantity + 1);
        MainThreadBus.post(new LabelRemovedEvent(labelItem));
        MainThreadBus.post(new ModelHolder(labelItem));
        MainThreadBus.post(new ContinuousScanFragment.ScanSelection(labelItem, this.inventory.findItemBySku(labelItem.sku)));
    }
    
    private void disposeSubscription() {
        // Skips a null or already disposed subscription, so calling it repeatedly, as onPause and
        // subscribeToTotals do, is harmless.
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
    }
}
