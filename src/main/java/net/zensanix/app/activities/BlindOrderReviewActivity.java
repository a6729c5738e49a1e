/*
 * Shows a stored order for review only, with all rows in one ListView that a MergeAdapter builds
 * from four header views followed by a sorted item adapter. onCreate reloads the order by the id
 * of the parcel in the intent, then fills the summary cells, hides the actions that do not apply,
 * decodes the signature image and sets up sorting. The ascending/descending toggle and the sort
 * menu both reload the same ImmutableOrderAdapter, which calls back into buildItemRow for each
 * SKU. Sending first checks the network, then asks for confirmation and hands the order to
 * MainActivity; copying opens CopyOrderDialog and, once a copy is made, switches to the edit
 * screen.
 */
package net.zensanix.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.adapters.ImmutableOrderAdapter;
import net.zensanix.app.holders.OrderActionsHolder;
import net.zensanix.app.holders.OrderEditItemHolder;
import net.zensanix.app.holders.OrderSummarySection;
import net.zensanix.app.holders.SignatureViewHolder;
import net.zensanix.catalog.ItemFlag;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.data.Logger2;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.helpers.SortMenu;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;
import net.zensanix.OrderItemRow;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ConfigResolver;
import net.zensanix.repository.CustomerRepository;

public class BlindOrderReviewActivity extends BaseActivity implements CopyOrderDialog.CopyOrderListener, ConfigResolver {
    /**
     * Tag passed to Logger2 when the send dialog is confirmed.
     */
    public final String logTag = BlindOrderReviewActivity.class.getSimpleName();

    /**
     * Keys for the sort option, direction icon and direction that onCreate reads back from the
     * saved-instance Bundle.
     */
    public final String sortOptionKey = "SORT_OPTION";
    public final String orderingIconKey = "ORDERING_ICON";
    public final String orderingMethodKey = "ORDERING_METHOD";

    private AppSettings settings;
    private CustomerRepository preferences = ZensaNixApp.appComponent.getCustomerRepository();

    private SortOption sortOption;
    /**
     * Items are listed in descending order until the user toggles the direction or a saved value
     * replaces it.
     */
    private SortDirection orderingMethod = SortDirection.DESCENDING;

    private CatalogDatabase itemLoader;
    private OrderDaoHelper orderRepository;
    private Disposable connectionCheckDisposable;

    /**
     * The repository copy of the order, not the parcel from the intent; the send dialog and the
     * copy dialog both use it.
     */
    Order order;
    /**
     * Initialized in onCreate
     */
    com.commonsware.cwac.merge.MergeAdapter adapter;
    /**
     * Item rows shown after the headers; the sort toggle and the sort menu reload it in place.
     */
    ImmutableOrderAdapter sortedAdapter;

    ListView listView;

    /**
     * Header holders inflated against listView in onCreate and added to the MergeAdapter in the
     * order they appear on screen.
     */
    OrderSummarySection orderHeader;
    OrderActionsHolder optionsSection;
    SignatureViewHolder signatureSection;
    OrderEditItemHolder itemsHeader;

    private SortMenu sortControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_review);

        settings = ZensaNixApp.appComponent.getSettings();

        adapter = new com.commonsware.cwac.merge.MergeAdapter();

        listView = findViewById(R.id.list_view_order_review_details);

        LayoutInflater inflater = getLayoutInflater();
        orderHeader = OrderSummarySection.create(inflater, listView);

        optionsSection = OrderActionsHolder.create(inflater, listView);

        final View signatureHeader = inflater.inflate(R.layout.activity_order_review_signature_section, listView, false);
        final SignatureViewHolder signatureViewHolder = new SignatureViewHolder(signatureHeader);
        signatureHeader.setTag(signatureViewHolder);
        // The tag was just set to signatureViewHolder, so signatureSection is that same holder.
        signatureSection = (SignatureViewHolder) signatureHeader.getTag();

        itemsHeader = OrderEditItemHolder.inflate(inflater, this.listView);

        final Order originalOrder = getIntent().getParcelableExtra("order");

        orderRepository = OrderDaoHelper.Companion.getInstance();

        // Only the id is taken from the intent's parcel, so the screen shows what the repository
        // holds for that order.
        order = orderRepository.getOrder(originalOrder.id);
        
        // Piece count (total quantity) and line count come from the repository and are turned into
        // strings for the summary cells.
        final String pieceCount = Integer.toString(orderRepository.getTotalQuantity(order));
        final String lineCount = Integer.toString(orderRepository.getLineCount(order));

        // Order summary information

        orderHeader.title.setText(String.format(getString(R.string.order_summary_title), order.type.toUpperCase()));
        // The review is read-only: the customer, name, PO and comment cells get a null click
        // listener, and most also lose their edit indicator.
        orderHeader.customerCell.setDescription(customer.getDisplayName());

        orderHeader.customerCell.setOnClickListener(null);

        orderHeader.orderTypeCell.setDescription(orderType);
        orderHeader.orderNameCell.setDescription(order.name);
        orderHeader.orderNameCell.setEditIndicatorDisplayed(false);
        orderHeader.confirmationNumberCell.setDescription(order.confirmation);
        orderHeader.orderNameCell.setOnClickListener(null);
        orderHeader.poCell.setDescription(order.po);
        orderHeader.poCell.setEditIndicatorDisplayed(false);
        orderHeader.poCell.setOnClickListener(null);
        orderHeader.commentCell.setDescription(order.comment);
        orderHeader.commentCell.setEditIndicatorDisplayed(false);
        orderHeader.commentCell.setOnClickListener(null);
        orderHeader.lineCountCell.setDescription(lineCount);
        orderHeader.pieceCountCell.setDescription(pieceCount);

        // Cost and surcharge rows are hidden on this screen whatever the order holds.
        orderHeader.approximateCostCell.setVisibility(View.GONE);
        orderHeader.surchargeMessage.setVisibility(View.GONE);

        // The sent disclaimer is the default; an unsent order has no confirmation number to show,
        // so that cell is hidden and the unsent disclaimer is used.
        String disclaimerText = settings.getSentDisclaimer();
        if (!order.isSent()) {
            orderHeader.confirmationNumberCell.setVisibility(View.GONE);
            disclaimerText = settings.getUnsentDisclaimer();
        }

        // An empty name, PO or comment hides its cell instead of showing a blank row.
        if (order.name.equals("")) {
            orderHeader.orderNameCell.setVisibility(View.GONE);
        }
        if (order.po.equals("")) {
            orderHeader.poCell.setVisibility(View.GONE);
        }
        if (order.comment.equals("")) {
            orderHeader.commentCell.setVisibility(View.GONE);
        }
        // The delivery date row appears only when the setting enables it for this order type and
        // the order has a printedDate; in that case the date is shown formatted with
        // DateUtils2.DATE_FORMAT.
        if (settings.isDeliveryDateEnabled(orderType)) {
            String deliveryDate = (order.printedDate != null) ? DateUtils2.DATE_FORMAT.format(order.printedDate) : null;
            orderHeader.deliveryDateCell.setVisibility((deliveryDate != null ? View.VISIBLE : View.GONE));

            orderHeader.deliveryDateCell.setOnClickListener(null);
            orderHeader.deliveryDateCell.setDescription(deliveryDate);
        } else {
            orderHeader.deliveryDateCell.setVisibility(View.GONE);
        }

        // A null disclaimer from the settings hides the disclaimer view.
        if (disclaimerText == null) {
            orderHeader.disclaimer.setVisibility(View.GONE);
        } else {
            orderHeader.disclaimer.setText(disclaimerText);
        }

        // Disable some options for this activity

        if (order.isSent()) {
            // A sent order cannot be sent again, so its send action is hidden; sign, delete, print
            // receipt and settings are hidden for every order here.
            optionsSection.sendCell.setVisibility(View.GONE);
        }
        
        optionsSection.signCell.setVisibility(View.GONE);
        optionsSection.deleteCell.setVisibility(View.GONE);
        optionsSection.printReceiptCell.setVisibility(View.GONE);
        optionsSection.settingsCell.setVisibility(View.GONE);

        // Decode the stored signature image into a bitmap in order to display it
        byte[] payloadAsBytes = order.payload;
        // A null payload means no signature and hides both signature views; otherwise the bytes
        // are decoded with BitmapFactory, which gives null for data it cannot decode, leaving the
        // image empty.
        if (payloadAsBytes != null) {
            signatureSection.signatureHeader.setVisibility(View.VISIBLE);
            signatureSection.signatureImage.setVisibility(View.VISIBLE);
            Bitmap signatureBitmap = BitmapFactory.decodeByteArray(payloadAsBytes, 0, payloadAsBytes.length);
            signatureSection.signatureImage.setImageBitmap(signatureBitmap);
        } else {
            signatureSection.signatureHeader.setVisibility(View.GONE);
            signatureSection.signatureImage.setVisibility(View.GONE);
        }

        // Item List masthead

        itemLoader = CatalogDatabase.openCatalog(customer, order.type);

        itemsHeader.headerText.setText(String.format(getString(R.string.order_items_title), order.type.toUpperCase()));
        // Sort option, direction icon and direction are restored only when the activity is being
        // recreated; on a first start the fields keep their defaults.
        if (savedInstanceState != null) {
            sortOption = (SortOption) savedInstanceState.getSerializable(sortOptionKey);

            String orderingDirectionIcon = savedInstanceState.getString(orderingIconKey);
            if (orderingDirectionIcon != null) {
                if (orderingDirectionIcon.equals(SortDirection.ASCENDING.toString())) {
                    itemsHeader.orderingIcon.setImageResource(R.drawable.fa_caret_up);
                } else {
                    itemsHeader.orderingIcon.setImageResource(R.drawable.fa_caret_down);
                }
            }
            orderingMethod = (SortDirection) savedInstanceState.getSerializable(orderingMethodKey);
        }

        // Switch between ascending and descending filters
        itemsHeader.orderingIcon.setOnClickListener(v -> {
            // Flips the direction, for example DESCENDING to ASCENDING, shows the caret that
            // matches (up for ascending) and reloads the items with the sort currently selected in
            // the menu.
            orderingMethod = orderingMethod == SortDirection.DESCENDING ? SortDirection.ASCENDING : SortDirection.DESCENDING;

            itemsHeader.orderingIcon.setImageResource(orderingMethod == SortDirection.DESCENDING ? R.drawable.fa_caret_down : R.drawable.fa_caret_up);

            sortedAdapter.reload(sortControl.selectedSort, orderingMethod);
        });

        // Prepare the sort control for items, a menu based on the simple sort options.
        // It is set up to update the displayed adapter when the selected option changes
        //noinspection ConstantConditions
        sortControl = new SortMenu(this, SortOption.Companion.getBasicOptions(), sortOption, option -> sortedAdapter.reload(option, orderingMethod));

        // The sort menu is anchored to the tapped icon; choosing an option reloads the adapter
        // through the callback passed to SortMenu.
        itemsHeader.sortIcon.setOnClickListener(v -> sortControl.createMenu(v).show());

        // Created after sortControl because it takes the menu's initial selection; the click
        // callbacks above use sortedAdapter only after onCreate returns, when it is already set.
        sortedAdapter = new ImmutableOrderAdapter(this, this, order, orderRepository, sortControl.selectedSort, orderingMethod);

        // Attach the rows in order to the main adapter
        adapter.addView(orderHeader.root);
        // The MergeAdapter shows rows in the order they are added: summary, actions, signature,
        // items header, then one row per item.
        adapter.addView(optionsSection.root);
        adapter.addView(signatureSection.root);
        adapter.addView(itemsHeader.rootView);
        adapter.addAdapter(sortedAdapter);

        listView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Customer is read from the intent's "CUSTOMER" extra on each call.
     */
    @Override
    final Customer getCustomer() {
        return getIntent().getParcelableExtra("CUSTOMER");
    }

    @Override
    final String getOrderType() {
        // Order type comes from the intent's parcel under "order", not from the reloaded order
        // field.
        Order order = getIntent().getParcelableExtra("order");
        return order.type;
    }

    @SuppressWarnings("unused")
    public void onClickCopyAsNew(View view) {
        // CopyOrderDialog reports back through onOrderCopied or onCopyCancelled.
        CopyOrderDialog.newInstance(order).show(getSupportFragmentManager(), "CopyOrder");
    }

    @Override
    public final void onOrderCopied(Order copied) {
        // Opens the copy in the blind edit screen and finishes the review, so Back does not return
        // here.
        BlindOrderEditActivity.launch(this, copied);
        finish();
    }

    @Override
    public void onDestroy() {
        // Disposes the pending connection check so its callback cannot open a dialog after the
        // activity is gone.
        if (connectionCheckDisposable != null && !connectionCheckDisposable.isDisposed()) {
            connectionCheckDisposable.dispose();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onClickSendOrder(View view) {
        NetworkChecker networkChecker = new NetworkChecker(this, settings);
        // Only a GOOD connection status shows the confirmation dialog; any other status does
        // nothing.
        connectionCheckDisposable = networkChecker.checkConnection().subscribe(status -> {
            switch (status) {
                case GOOD:
                    new androidx.appcompat.app.AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_sendOrder_title)
                            .setNeutralButton(R.string.dialog_cancel, null)
                            .setPositiveButton(R.string.action_send, (dialog, which) -> {
                                Logger2.holder.getInstance().logInfoWithException(logTag, "Click positive button on send order dialog, sending order", null);
                                dialog.dismiss();

                                // Sending is handed to MainActivity, which receives the order
                                // under "INTENT_ORDER_FOR_SENDING"; this activity stays open.
                                Intent sendOrderActivity = new Intent(BlindOrderReviewActivity.this, MainActivity.class);
                                sendOrderActivity.putExtra("INTENT_ORDER_FOR_SENDING", order);
                                startActivity(sendOrderActivity);
                            })
                            .show();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public final OrderItemRow buildItemRow(String sku) {
        // Builds one list row from the order's line for the SKU, the matching catalog transaction
        // for this order type, the SKU's last order info, its UPCs and its flag list.
        final LabelItem labelItem = orderRepository.findDetailBySku(order, sku);
        final Transaction tx = itemLoader.findItemForOrder(labelItem, orderType);
        final OrderInfo orderInfo = priceLookup.getLastOrder(sku);
        return new OrderItemRow(labelItem, tx, orderInfo, itemLoader.getUpcsBySku(sku), buildLineItems(labelItem));
    }

    /**
     * Returns one ItemFlag per configured flag, in configuration order, each holding the label
     * item's flag at the config's index; an empty config list gives an empty list.
     */
    private List<ItemFlag> buildLineItems(final LabelItem labelItem) {
        List<ItemFlag> itemFlags = new ArrayList<>();
        for (final ItemFlagConfig flagConfig : settings.getFlagConfigs()) {
            final boolean value = labelItem.getFlag(flagConfig.index);
            final ItemFlag flag = new ItemFlag(flagConfig, value);
            itemFlags.add(flag);
        }
        return itemFlags;
    }

    /**
     * Cancelling the copy leaves the review open unchanged.
     */
    @Override
    public final void onCopyCancelled() {
    }
}
