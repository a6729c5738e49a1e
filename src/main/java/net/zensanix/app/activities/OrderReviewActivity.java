/*
 * Shows one saved order read-only and offers actions on it. onCreate loads the full order from the
 * DAO using the id from the intent's order extra, stacks header sections on a ListView and builds
 * the item adapter. onStart fills the summary cells and starts an asynchronous custom-sum
 * estimate, which onStop cancels. The sort menu and the direction icon share sortMenu.selectedSort
 * and sortOrder to reload the adapter, and both values survive recreation through the saved
 * bundle. The actions copy the order, print a receipt or resend the order after a connection
 * check, and buildItemRow supplies the adapter's rows.
 */
package net.zensanix.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import app.net.printing.domain.printer.Printer;
import net.zensanix.OrderItemRow;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.OrderItemAdapter;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.customviews.SummaryCell;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.LabelFormatDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.catalog.CustomSum;
import net.zensanix.catalog.ItemFlag;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.data.ListUtils;
import net.zensanix.data.Logger2;
import net.zensanix.printing.observers.CompletableErrorObserver;
import net.zensanix.printing.manager.PrinterManager;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.helpers.PriceFormat;
import net.zensanix.helpers.SortMenu;
import net.zensanix.loading.OrderPricing;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Operation;
import net.zensanix.model.Order;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.BatchSnapshot;
import net.zensanix.model.batch.ReportDocument;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ConfigResolver;
import net.zensanix.repo.ItemListener;

/**
 * Show details listing the final order.
 */

public class OrderReviewActivity extends BaseActivity implements CopyOrderDialog.CopyOrderListener, ConfigResolver {
    public final String TAG = OrderReviewActivity.class.getSimpleName();
    /**
     * Bundle keys for the selected sort option and its direction; onSaveInstanceState writes them
     * and onCreate reads them back under the same keys.
     */
    public final String sortOptionKey = "SORT_OPTION";
    public final String orderingMethodKey = "ORDERING_METHOD";
    private ListView listView;
    private TextView disclaimerView;
    private SummaryCell orderNameCell;
    private SummaryCell purchaseOrderCell;
    private SummaryCell confirmationNumberCell;
    private SummaryCell commentCell;
    private SummaryCell deliveryDateCell;
    private SummaryCell customerCell;
    private SummaryCell lineCountCell;
    private SummaryCell orderTypeCell;
    private SummaryCell pieceCountCell;
    private SummaryCell approximateCostCell;
    SummaryCell customSumCell;
    private ImageView signatureImageView;
    private TextView signatureHeader;
    private OrderItemAdapter adapter;
    private OrderDaoHelper orderDao;
    private LabelFormatDatabase labelFormatDatabase;
    private CatalogDatabase catalogDatabase;
    Order order;
    CustomSum customSum;
    private ImageView sortIcon;
    private ImageView orderingIcon;
    private SortOption restoredSortOption;
    /**
     * Starts descending, which matches the caret-down icon; the ordering icon flips it and
     * onSaveInstanceState stores it by its enum name.
     */
    private SortDirection sortOrder = SortDirection.DESCENDING;
    private SortMenu sortMenu;
    private AppSettings settings;
    private final PrinterManager printerManager = ZensaNixApp.appComponent.printerManager();
    private final CustomerRepository customerRepository = ZensaNixApp.appComponent.customerRepository();
    /**
     * Holds the in-flight custom sum estimate. It is disposed on stop and before each new
     * estimate, so only one subscription can write to the cell.
     */
    private Disposable customSumDisposable;
    /**
     * Holds the subscription from the most recent resend connection check. Each click overwrites
     * it, and only onDestroy disposes it.
     */
    private Disposable connectionCheckDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_review);

        settings = ZensaNixApp.appComponent.appSettings();
        LayoutInflater inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.list_view_order_review_details);
        // Passing the list as parent with attach set to false gives each section layout params for
        // the list without adding it as a child, since addHeaderView adds it below.
        ViewGroup orderSummarySection = (ViewGroup) inflater.inflate(R.layout.activity_order_review_summary_section, listView, false);
        ViewGroup actionsSection = (ViewGroup) inflater.inflate(R.layout.activity_order_review_actions_section, listView, false);
        ViewGroup itemsSection = (ViewGroup) inflater.inflate(R.layout.activity_order_edit_items_in_order_section, listView, false);
        ViewGroup signatureSection = (ViewGroup) inflater.inflate(R.layout.activity_order_review_signature_section, listView, false);
        // Headers show in the order they are added: summary, actions, signature, items. The
        // adapter's rows follow all of them, so the items header sits directly above the items.
        listView.addHeaderView(orderSummarySection, "SUMMARY_SECTION", true);
        listView.addHeaderView(actionsSection, "ACTIONS_SECTION", true);
        listView.addHeaderView(signatureSection, "SIGNATURE_SECTION", true);
        listView.addHeaderView(itemsSection, "ITEMS_IN_ORDER_SECTION", true);

        TextView orderSummaryTitle = (TextView) findViewById(R.id.textView_order_summary_title);
        orderNameCell = (SummaryCell) findViewById(R.id.cell_order_name);
        orderTypeCell = (SummaryCell) findViewById(R.id.cell_order_type);
        commentCell = (SummaryCell) findViewById(R.id.cell_comment);
        purchaseOrderCell = (SummaryCell) findViewById(R.id.cell_po);
        lineCountCell = (SummaryCell) findViewById(R.id.cell_line_count);
        pieceCountCell = (SummaryCell) findViewById(R.id.cell_piece_count);
        approximateCostCell = (SummaryCell) findViewById(R.id.cell_approximate_cost);
        customSumCell = (SummaryCell) findViewById(R.id.cell_custom_sum);
        deliveryDateCell = (SummaryCell) findViewById(R.id.cell_delivery_date);
        customerCell = (SummaryCell) findViewById(R.id.cell_customer);
        confirmationNumberCell = (SummaryCell) findViewById(R.id.cell_confirmation_number);
        disclaimerView = (TextView) findViewById(R.id.disclaimer);
        signatureImageView = (ImageView) findViewById(R.id.signature_imageview);
        signatureHeader = (TextView) findViewById(R.id.signature_header);

        Order partialOrder = (Order) getIntent().getParcelableExtra("order");
        orderDao = OrderDaoHelper.Companion.getInstance();
        // The intent's order supplies only its id. The full record, including payload and status,
        // comes from the DAO, and every later use reads this reloaded order.
        order = orderDao.findOrderById(partialOrder.id);

        this.setTitle(String.format(getString(R.string.orderReviewActivity_title), order.type));
        orderSummaryTitle.setText(String.format(getString(R.string.order_summary_title), order.type.toUpperCase()));

        // Can't send an order twice
        if (Operation.fromString(order.status) == Operation.SENT) {
            // The send cell is looked up inside the inflated actions section, which is not a child
            // of the activity's content view at this point.
            View sendOrderCell = actionsSection.findViewById(R.id.cell_send_order);
            sendOrderCell.setVisibility(View.GONE);
        }

        byte[] sign = order.payload;
        // A non-null payload is decoded as the signature image. Without one, the whole signature
        // section is dropped from the list instead of being left empty.
        if (sign != null) {
            signatureImageView.setVisibility(View.VISIBLE);
            // BitmapFactory returns null for bytes it cannot decode, which leaves the image view
            // blank.
            Bitmap image = BitmapFactory.decodeByteArray(sign, 0, sign.length);
            signatureImageView.setImageBitmap(image);

        } else {
            listView.removeHeaderView(signatureSection);
        }

        customer = this.customerRepository.findByCode(order.customerId);
        catalogDatabase = CatalogDatabase.openCatalog(customer, order.type);
        labelFormatDatabase = LabelFormatDatabase.getInstance();

        ItemListener itemListener = new ItemListener() {
            @Override
            public void onSortSelected(SortOption query) {
                // A choice in the sort menu keeps the current direction, so only the sort field
                // changes.
                adapter.reload(query, sortOrder);
            }
        };

        /**
         * Remove the receipt print button unless receipt printing is enabled and this order type has a receipt format.
         */
        if (!settings.isReceiptPrintingEnabled() || settings.getReceiptFormatName(order.type) == null) {
            IconActionCell printReceiptCell = (IconActionCell) findViewById(R.id.cell_print_receipt);
            printReceiptCell.setVisibility(View.GONE);
        }

        orderingIcon = (ImageView) findViewById(R.id.orderingIcon);
        orderingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the direction and keeps the icon in step with it. For example, DESCENDING
                // becomes ASCENDING with the caret-up icon, and the list reloads using the menu's
                // current selection.
                sortOrder = sortOrder == SortDirection.DESCENDING ? SortDirection.ASCENDING : SortDirection.DESCENDING;
                orderingIcon.setImageResource(sortOrder == SortDirection.DESCENDING ? R.drawable.fa_caret_down : R.drawable.fa_caret_up);
                adapter.reload(sortMenu.selectedSort, sortOrder);
            }
        });

        // This runs only on recreation. The direction string was written with name(), so parse
        // reads back the same constant, and the icon is set to match because the layout default
        // may differ.
        if (savedInstanceState != null) {
            Serializable restoredValue = savedInstanceState.getSerializable(sortOptionKey);
            restoredSortOption = (SortOption) restoredValue;
            sortOrder = SortDirection.Companion.parse(savedInstanceState.getString(orderingMethodKey));

            if (sortOrder.equals(SortDirection.ASCENDING)) {
                orderingIcon.setImageResource(R.drawable.fa_caret_up);
            } else {
                orderingIcon.setImageResource(R.drawable.fa_caret_down);
            }
        }

        SortOption[] options = SortOption.getBasicOptions();
        // On a fresh start restoredSortOption is still null and is passed unchanged, so SortMenu
        // decides the initial selection.
        sortMenu = new SortMenu(this, options, restoredSortOption, itemListener);

        sortIcon = (ImageView) findViewById(R.id.sortIcon);
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortMenu.createMenu(view).show();
            }
        });

        // The adapter is created after sortMenu so that its initial sort comes from the menu's
        // selection, which may have been restored.
        adapter = new OrderItemAdapter(this, this, order, orderDao, sortMenu.selectedSort, sortOrder);
        listView.setAdapter(adapter);

        TextView itemsTitle = (TextView) findViewById(R.id.textView_items_header);
        itemsTitle.setText(String.format(getString(R.string.order_items_title), order.type.toUpperCase()));

        // A null custom sum means none is configured for this order type, and onStart then hides
        // its cell.
        customSum = settings.getCustomSum(orderType);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable(sortOptionKey, sortMenu.selectedSort);

        bundle.putString(orderingMethodKey, sortOrder.name());

    }

    @Override
    public void onStart() {
        super.onStart();

        // These totals are recomputed on every start, so returning from another screen shows the
        // current counts and cost.
        String totalQuantity = Integer.toString(orderDao.getPieceCount(order));
        String lineItemCount = Integer.toString(orderDao.getLineCount(order));
        String cost = PriceFormat.currencyFormat.format(orderDao.getApproximateCost(order));
        String name = order.name;
        String purchaseOrder = order.po;
        String comment = order.comment;
        String disclaimer = settings.getDisclaimer();

        // Get data values.
        customerCell.setDescription(customer.getDisplayName());
        orderTypeCell.setDescription(order.type);
        pieceCountCell.setDescription(totalQuantity);
        lineCountCell.setDescription(lineItemCount);
        approximateCostCell.setDescription(cost);
        confirmationNumberCell.setDescription(order.confirmation);

        // Fill in labels from the settings.
        customerCell.setTitle(settings.getCustomerLabel());
        orderTypeCell.setTitle(settings.getOrderTypeLabel());
        pieceCountCell.setTitle(settings.getPieceCountLabel());
        lineCountCell.setTitle(settings.getLineCountLabel());
        approximateCostCell.setTitle(settings.getApproximateCostLabel());
        confirmationNumberCell.setTitle(settings.getConfirmationNumberLabel());
        deliveryDateCell.setTitle(settings.getDeliveryDateLabel());
        orderNameCell.setTitle(settings.getOrderNameLabel());
        purchaseOrderCell.setTitle(settings.getPurchaseOrderLabel());
        commentCell.setTitle(settings.getCommentLabel());

        // Fill in data and show cell if not empty.
        if (!name.equals("")) {
            orderNameCell.setVisibility(View.VISIBLE);
            orderNameCell.setDescription(name);
        }

        if (!purchaseOrder.equals("")) {
            purchaseOrderCell.setVisibility(View.VISIBLE);
            purchaseOrderCell.setDescription(purchaseOrder);
        }

        if (!comment.equals("")) {
            commentCell.setVisibility(View.VISIBLE);
            commentCell.setDescription(comment);
        }

        // Only a null disclaimer hides the view; an empty string still shows it with no text.
        if (disclaimer == null) {
            disclaimerView.setVisibility(View.GONE);
        } else {
            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setText(disclaimer);
        }

        // Ship Date format
        if (settings.isDeliveryDateShown(order.type)) {
            Date shipDate = this.order.printedDate;
            String orderShipString = null;
            if (shipDate != null) {
                orderShipString = DateUtils2.DATE_FORMAT.format(shipDate);
            }

            deliveryDateCell.setVisibility(orderShipString == null ? View.GONE : View.VISIBLE);
            deliveryDateCell.setDescription(orderShipString);

        } else {
            deliveryDateCell.setVisibility(View.GONE);
        }

        if (customSum == null) {
            customSumCell.setVisibility(View.GONE);
        } else {
            customSumCell.setTitle(customSum.label);
            if (customSum != null) {
                // Any estimate still running is disposed before the new one starts, so a repeated
                // onStart cannot leave two subscriptions writing to the cell. The result arrives
                // on the main thread and is formatted with the custom sum's own display format.
                cancelPendingRequest();
                customSumDisposable = OrderPricing.estimateCost(customSum, order)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Double>() {
                            @Override
                            public void accept(Double val) throws Exception {
                                String customTotal = customSum.displayFormat.format(val);
                                customSumCell.setDescription(customTotal);
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops a pending estimate from updating the cell while the screen is stopped. onStart
        // requests it again.
        cancelPendingRequest();
    }

    @Override
    public void onDestroy() {
        // The connection check is disposed here so that its callback cannot build a dialog on a
        // destroyed activity.
        if (connectionCheckDisposable != null && !connectionCheckDisposable.isDisposed()) {
            connectionCheckDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no estimate was started or it has already finished or been disposed, so it
     * can be called from onStart and onStop alike.
     */
    private void cancelPendingRequest() {
        if (customSumDisposable != null && !customSumDisposable.isDisposed()) {
            customSumDisposable.dispose();
        }
    }

    public void onClickCopyAsNew(View view) {
        // The dialog reports back through onOrderCopied or onCopyCancelled, which this activity
        // implements as the CopyOrderListener.
        CopyOrderDialog dialog = CopyOrderDialog.newInstance(order);
        dialog.show(getSupportFragmentManager(), "CopyOrder");
    }

    /**
     * Builds a receipt from the format named for this order type, the order's details and the
     * catalog items matching their codes, then sends it to the connected printer. With no format
     * name it returns silently. A missing format or a missing printer each shows a toast instead.
     */
    public void onClickPrintReceipt(View view) {
        String receiptFormatName = settings.getReceiptFormatName(order.type);
        List<LabelItem> orderDetails = orderDao.getDetails(order);
        if ((receiptFormatName != null)) {
            BatchSnapshot receiptFormat = labelFormatDatabase.getReceiptFormat(receiptFormatName);
            List<String> codes = ListUtils.extractCodes(orderDetails);
            List<Transaction> itemsInOrder = catalogDatabase.getItemsBySkus(codes);
            if ((receiptFormat != null)) {
                ReportDocument document = new ReportDocument(
                        receiptFormat, order, customer, orderDetails, itemsInOrder);

                Printer printer = this.printerManager.getPrinter();
                if (printer == null) {
                    Toast.makeText(getBaseContext(), R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Completion and errors from printing are observed on the main thread by
                    // CompletableErrorObserver, which gets the application-level context.
                    ZensaNixApp.appComponent.receiptPrinter(printer).print(document).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableErrorObserver(getBaseContext()));
                }

            } else {
                Toast.makeText(getBaseContext(), "Receipt format not found", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sending begins only after an asynchronous connection check. Only GOOD opens the confirmation
     * dialog; every other status is ignored without feedback.
     */
    public void onClickReSendOrder(View view) {

        // Get connection status
        NetworkChecker networkChecker = new NetworkChecker(this, settings);
        connectionCheckDisposable = networkChecker.checkConnection().subscribe(new Consumer<NetworkChecker.ConnectionStatus>() {
            @Override
            public void accept(NetworkChecker.ConnectionStatus status) throws Exception {
                switch (status) {
                    case GOOD:
                        // connection is good enough to send the order

                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderReviewActivity.this);
                        builder.setTitle(R.string.dialog_sendOrder_title)
                                .setNegativeButton(R.string.dialog_cancel, null)
                                .setPositiveButton(R.string.action_send, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Logger2.holder.getInstance().logInfoWithException(TAG, "Click positive button on send order dialog, sending order", null);
                                        dialog.dismiss();

                                        // MainActivity receives the order under this extra key and
                                        // does the sending; this screen stays open underneath it.
                                        Intent intent = new Intent(OrderReviewActivity.this, MainActivity.class);
                                        intent.putExtra("INTENT_ORDER_FOR_SENDING", order);
                                        startActivity(intent);
                                    }
                                })
                                .show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    final Customer getCustomer() {
        Intent intent = getIntent();
        Customer customer = intent.getParcelableExtra("CUSTOMER");
        return customer;
    }

    @Override
    final String getOrderType() {
        Order order = getIntent().getParcelableExtra("order");
        return order.type;
    }

    @Override
    public final void onOrderCopied(Order copy) {
        // Opens the editor on the copy and finishes this screen so that Back does not return to
        // the old order.
        OrderEditActivity.start(this, copy);
        this.finish();//don't bother going back to this one
    }

    @Override
    public final void onCopyCancelled() {
        //nothing to do
    }

    @Override
    public final OrderItemRow buildItemRow(String sku) {
        LabelItem detail = this.orderDao.findDetailBySku(order, sku);
        Transaction item = this.catalogDatabase.findItemForOrder(detail, this.orderType);
        OrderInfo info = this.priceLookup.getLastOrder(sku);
        List<String> upcs = this.catalogDatabase.getUpcsBySku(sku);
        List<ItemFlag> orderFields = this.buildOrderFields(detail);
        return new OrderItemRow(detail, item, info, upcs, orderFields);
    }

    /**
     * Returns one ItemFlag per configured flag, in settings order, each pairing the config with
     * the detail's flag at that config's index. An empty config list gives an empty list.
     */
    private List<ItemFlag> buildOrderFields(LabelItem detail) {
        List<ItemFlag> actualFields = new ArrayList<>();
        for (ItemFlagConfig don : this.settings.getItemFlagConfigs()) {
            ItemFlag actualField = new ItemFlag(don, detail.getFlag(don.index));
            actualFields.add(actualField);
        }
        return actualFields;
    }


}
