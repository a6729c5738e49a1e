/*
 * Base for screens that edit one order. It extends the customer screen with the order itself, its
 * selling mode, the order DAO helper and item alerts. resolveRowType chooses the row shown for
 * each sku. The choice depends on whether the order already holds a detail for the sku, the
 * selling mode, whether the detail's pack still exists, and whether a substitute applies. Every
 * editing callback first re-reads the order's locked state from the DAO. A locked order gets a
 * lock warning and no change. Otherwise the callback writes through orderDetails and usually posts
 * an event on MainThreadBus so the views refresh. Quantities are clamped to the pack's minimum and
 * maximum.
 */
package net.zensanix.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zensanix.RowType;
import net.zensanix.app.AlertEvaluator;
import net.zensanix.app.AlertNotifier;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.OrderDialogParams;
import net.zensanix.app.dialogs.OrderDialogParams.ArchiveClickListener;
import net.zensanix.app.dialogs.OrderDialogParams.ConfirmClickListener;
import net.zensanix.app.dialogs.OrderLockedDialogFactory;
import net.zensanix.app.dialogs.PriceOverrideDialogFragment;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.catalog.FieldAlertData;
import net.zensanix.catalog.FieldAlertInformation;
import net.zensanix.catalog.ItemFlag;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.catalog.OrderStatus;
import net.zensanix.catalog.SellingMode;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.ModelWrapper;
import net.zensanix.helpers.CatalogPicker;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.model.events.LabelUpdatedEvent;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.ResultListener;
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceDialog;

public abstract class BaseOrderEditActivity extends BaseActivity implements ResultListener, ModelListener,
        NameResolver {

    /**
     * Initialised when the instance is constructed, so ZensaNixApp.appComponent must already exist
     * before this activity is created.
     */
    private AppSettings settings = ZensaNixApp.appComponent.appSettings();
    private CustomerRepository lookup = ZensaNixApp.appComponent.customerRepository();
    private EntryTracker entryTracker;
    private AlertEvaluator alertEvaluator;
    private AlertNotifier alertNotifier;
    private SellingMode scanMode;
    /**
     * Holds the most recent lock dialog so repeated edits on a locked order do not stack several
     * warnings.
     */
    private AlertDialog activeDialog;
    /**
     * Assigned in onCreate from getCurrentOrder and read by every callback; subclasses see it only
     * after super.onCreate.
     */
    protected Order currentOrder;
    protected OrderDaoHelper orderDetails;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate has already set this.customer, which the alert evaluator below needs.
        // scanMode depends on the current order's type.
        this.entryTracker = ZensaNixApp.appComponent.entryTracker();
        this.currentOrder = getCurrentOrder();
        // The selling mode is read once per screen and later steers both resolveRowType and the
        // price-override dialog choice.
        this.scanMode = settings.getSellingMode(this.currentOrder.type);

        this.orderDetails = OrderDaoHelper.Companion.getInstance();
        // The order's validity and the enabled flag for item alerts are read once here, so changes
        // made to them later are not seen by this evaluator while the activity lives.
        this.alertEvaluator = new AlertEvaluator(this.customer, this.lookup.isValid(this.currentOrder),
                this.settings.getItemAlertSettings(), this.settings.isItemAlertEnabled(this.currentOrder.type));
        // The notifier gets the activity and the entry tracker from the app component; it is used
        // only when an added item's status is not STANDARD.
        this.alertNotifier = new AlertNotifier(this, this.entryTracker);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the order-edit menu, which supplies the soft-scan item handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_order_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Consumes the soft-scan item with the same permission request as BaseActivity; other items
     * pass up the chain.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_soft_scan:
                PermissionHelper.requestWithRationale(this, PermissionHelper.PermissionRequest.USE_SOFTSCANER);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called at least twice while the screen is created, once through getOrderType and once in
     * onCreate, so each call must return the same order.
     */
    abstract Order getCurrentOrder();
    /**
     * The order type is the current order's type, so BaseActivity opens the catalog and assortment
     * per order type. This calls getCurrentOrder() rather than reading currentOrder, because
     * BaseActivity.onCreate invokes it before currentOrder is assigned.
     */
    @Override String getOrderType() {
        return getCurrentOrder().type;
    }

    /**
     * The order is looked up by id on every call, and it counts as locked once a send attempt
     * was made. orderDetails must already be set, so this is only valid after onCreate.
     */
    protected final Boolean isOrderLocked() {
        return orderDetails.findOrderById(this.currentOrder.id).isLocked();
    }

    /**
     * A new lock dialog is built only when none exists or the previous one is no longer showing;
     * its reference replaces the old one.
     */
    protected final void showLockedWarning() {
        if (activeDialog == null || !activeDialog.isShowing()) {
            OrderLockedDialogFactory lockDialogFactory = new OrderLockedDialogFactory(this);
            activeDialog = lockDialogFactory.createLockedDialog(this.currentOrder, this.customer).show();
        }
    }

    /**
     * Rows depend on the stored detail. Without a detail the row is a plain item row. With a
     * detail, BLIND mode always shows it against an empty catalog item. Otherwise a missing pack
     * gives an unavailable row, and a pack with a substitute sku, on an order that lookup accepts
     * as valid, gives a substitute row. Every other case gives an editable row.
     */
    @Override public final RowType resolveRowType(String itemSku) {
        LabelItem orderDetail = orderDetails.findDetailBySku(this.currentOrder, itemSku);
        List<Transaction> workingOrders = inventory.fetchCustomerAssortments(itemSku);
        // Order history is fetched only when the sku has assortment entries; an sku absent from
        // the assortment gets an empty history list.
        List<OrderInfo> pastOrders = workingOrders.isEmpty() ? Collections.emptyList() :
                priceLookup.getOrderHistory(itemSku);

        Transaction currentItem;
        if (orderDetail != null) {
            String itemSpawn = orderDetail.sellPack;
            currentItem = null;
            // The detail's pack name is matched against each entry's note, and the first match
            // wins; currentItem stays null when no entry matches.
            for (Transaction transaction : workingOrders) {
                if (transaction.note.equals(itemSpawn)) {
                    currentItem = transaction;
                    break;
                }
            }

            if (this.scanMode == SellingMode.BLIND) {
                return new RowType.DetailDisplay(orderDetail, CatalogDatabase.emptyItem(itemSku));
            }

            // An empty assortment means the sku itself is unavailable. Otherwise only the pack is
            // missing, and the row gets the available pack names to choose from.
            if (currentItem == null) {
                if (workingOrders.isEmpty()) {
                    return new RowType.UnavailableItemRow(orderDetail);
                } else {
                    return new RowType.UnavailablePackRow(orderDetail, toItemNames(workingOrders));
                }
            }

            // The matched entry's locale holds a substitute sku. The row stays editable when
            // lookup rejects the order or when there is no substitute.
            String substituteSku = currentItem.locale;
            if (!lookup.isValid(currentOrder) || substituteSku == null) {
                return new RowType.EditableItemRow(this.currentOrder, orderDetail, currentItem, pastOrders,
                        toItemNames(workingOrders), this.settings.getOrderTypeSettings(this.currentOrder.type),
                        buildDetailFields(orderDetail), this.inventory.getUpcsBySku(itemSku));
            }

            // The substitute sku is looked up in the catalog. A missing entry gives a not-found
            // row, so the row can tell a required substitution from one that cannot be done.
            Transaction replacement = this.inventory.findItemBySku(substituteSku);
            if (replacement != null) {
                return new RowType.SubstituteRequiredRow(orderDetail, currentItem, replacement);
            }
            return new RowType.SubstituteNotFoundRow(orderDetail, currentItem);
        } else {
            // No detail for this sku in the order, so the row is built the same way as in
            // BaseActivity.
            currentItem = CatalogPicker.pickItem(workingOrders);
            return new RowType.ItemDisplay(currentItem, pastOrders, inventory.getUpcsBySku(itemSku));
        }
    }

    /**
     * Produces one ItemFlag per configured flag, in config order, each carrying the detail's value
     * at that config's index.
     */
    private List<ItemFlag> buildDetailFields(LabelItem orderDetail) {
        List<ItemFlag> fieldVals = new ArrayList<>();
        List<ItemFlagConfig> groupConfigs = this.settings.getItemFlagConfigs();
        for (ItemFlagConfig groupConfig : groupConfigs) {
            fieldVals.add(new ItemFlag(groupConfig, orderDetail.getFlag(groupConfig.index)));
        }
        return fieldVals;
    }

    /**
     * Collects the pack name (note) of each entry in list order, keeping duplicates.
     */
    private static List<String> toItemNames(List<Transaction> transactions) {
        List<String> orders = new ArrayList<>();
        for (Transaction transaction : transactions) {
            orders.add(transaction.note);
        }
        return orders;
    }

    /**
     * A non-STANDARD status only raises an alert; the item is still added to the order afterwards.
     */
    @Override public final void onItemSelected(Transaction transaction) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        } else {
            OrderStatus itemStatus = this.alertEvaluator.evaluate(transaction);
            if (itemStatus != OrderStatus.STANDARD) {
                this.alertNotifier.alert(itemStatus);
            }
            LabelItem newDetail = this.orderDetails.addDetail(this.currentOrder, transaction);
            MainThreadBus.post(new LabelRemovedEvent(newDetail));
        }

    }

    /**
     * The update event is posted only when deleteOrderDetail reports success, so a failed delete
     * leaves the views as they were.
     */
    @Override public final void onRemove(final LabelItem orderDetail) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        if (this.orderDetails.deleteOrderDetail(orderDetail)) {
            MainThreadBus.post(new LabelUpdatedEvent(orderDetail));
        }
    }

    @Override public final void onSellingPackSelected(LabelItem orderDetail, String spawnName) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // Choosing the pack the detail already has changes nothing and posts no event.
        if (spawnName.equals(orderDetail.sellPack)) { return; }

        // The lookup result is dereferenced directly, so this method relies on the chosen pack
        // existing for the sku under the order type.
        Transaction itemSpawn = inventory.findItem(orderDetail.sku, spawnName, this.currentOrder.type);
        // Example: a pack with count 6 and sequence 0, and a configured maximum of 48. A quantity
        // of 3 becomes 6, a quantity of 60 becomes 48, and any quantity becomes 6 when
        // reset-on-pack-change is on.
        int upper = itemSpawn.sequence > 0 ? itemSpawn.sequence :
                settings.getMaxQuantity(spawnName);
        // Fall back to the pack's minimum quantity, otherwise cap at its maximum (0 means no maximum)
        if (settings.isQuantityResetOnPackChange() || orderDetail.quantity < itemSpawn.count) {
            orderDetail.quantity = itemSpawn.count;
        } else if (upper != 0 && orderDetail.quantity > upper) {
            orderDetail.quantity = upper;
        }

        // Unit cost and pack name are taken from the new catalog entry before the detail is saved.
        orderDetail.unitCost = itemSpawn.amount;
        orderDetail.sellPack = itemSpawn.note;
        this.orderDetails.updateDetail(orderDetail);
        MainThreadBus.post(new LabelRemovedEvent(orderDetail));
    }

    @Override public final void onReasonCodeSelected(LabelItem orderDetail, String newNote) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // The reason code is saved without posting an event.
        orderDetail.reason = newNote;
        this.orderDetails.updateDetail(orderDetail);
    }

    @Override public final void onFlagChanged(LabelItem orderDetail, int groupIndex, boolean value) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // Sets the flag at the given index, saves the detail and posts the same event type as item
        // add and pack change.
        orderDetail.setFlag(groupIndex, value);
        orderDetails.updateDetail(orderDetail);
        MainThreadBus.post(new LabelRemovedEvent(orderDetail));
    }

    @Override public final void updateQuantity(LabelItem orderDetail, int newQuantity, boolean isManual) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // The entry linked to the order is tried first. If none is found, the lookup falls back to
        // sku plus pack name under the order type.
        Transaction itemSpawn = inventory.findItemForOrder(orderDetail, this.orderType);
        // Either lookup must return an entry, because count and sequence are read from it without
        // a null check.
        if(itemSpawn == null)
            itemSpawn = inventory.findItem(orderDetail.sku, orderDetail.sellPack, this.orderType);
        // The pack count is the lower bound. The pack's sequence is the upper bound when it is
        // positive, otherwise the configured maximum for the pack name, and 0 means no cap.
        int lower = itemSpawn.count;
        int upper = itemSpawn.sequence > 0 ? itemSpawn.sequence :
                this.settings.getMaxQuantity(orderDetail.sellPack);

        // Warn once when a manual entry first crosses the soft warning threshold
        if (this.settings.isSoftWarningEnabled() &&
                newQuantity >= this.settings.getSoftWarningThreshold() &&
                isManual &&
                this.orderDetails.findDetailById(orderDetail.id).quantity < this.settings.getSoftWarningThreshold()) {
            // findDetailById reads the stored row, so the check compares against the quantity
            // saved before this update. With a threshold of 100, a manual change from a saved 80
            // to 120 shows the dialog, while one from 120 to 150 does not. The message shows the
            // value as entered, before clamping.
            String warningMsg = getString(R.string.soft_warning_message, newQuantity);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(warningMsg)
                    .setNeutralButton(R.string.soft_warning_ok, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        // Example with lower 6 and upper 48: 2 becomes 6, 60 becomes 48, 20 stays 20; with upper 0
        // any value of 6 or more is kept.
        if (newQuantity < lower) {
            newQuantity = lower;
        } else if (upper != 0 && newQuantity > upper) {
            newQuantity = upper;
        }

        orderDetail.quantity = newQuantity;
        orderDetails.updateDetail(orderDetail);
        // Quantity changes post a ModelWrapper around the detail rather than the label events the
        // other edits post.
        MainThreadBus.post(new ModelWrapper(orderDetail));
    }

    @Override public final void onSubstituteSelected(final LabelItem orderDetail, Transaction currentSubstitute,
                                                      Transaction newSubstitute) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // The message names the new substitute and the reason configured for the current entry's
        // batch.
        String subDescription = getString(R.string.item_substitute_by, newSubstitute.description, newSubstitute.number);
        final String substituteReason = getString(R.string.substitute_reason,
                settings.getSubstituteReason(currentSubstitute.batch));
        final CheckBox forAllBox = new CheckBox(this);
        // The checkbox gets the framework checkbox id so the dialog view can keep its checked
        // state across view state restoration.
        forAllBox.setId(android.R.id.checkbox);
        forAllBox.setText(R.string.perform_for_all_substitutes);

        Resources res = getBaseContext().getResources();
        int padding = res.getDimensionPixelOffset(R.dimen.small_padding);
        forAllBox.setPadding(padding, padding, padding, padding);

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning_action_required)
                .setView(forAllBox)
                .setMessage(subDescription + "\n" + substituteReason)
                .setPositiveButton(R.string.action_substitute, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int i) {
                        // See if the user wants to apply this substitution to all items
                        if (forAllBox.isChecked() == true) {
                            OrderDaoHelper.OrderCallback bulkCallbacks = new BulkSubstituteCallbacks();
                            for (LabelItem substituted : orderDetails.getSubstitutedDetails(currentOrder)) {
                                orderDetails.substituteDetail(currentOrder, substituted, null);
                            }
                            bulkCallbacks.onComplete();
                        } else {
                            // A single substitution reports its outcome through
                            // SubstituteCallbacks, which toast and refresh the cart.
                            orderDetails.substituteDetail(currentOrder, orderDetail, new SubstituteCallbacks());
                        }
                    }
                })
                .setNegativeButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int i) {
                        // Deleting, whether one detail or all substituted ones, posts no event
                        // here.
                        if (forAllBox.isChecked() == true) {
                            for (LabelItem substituted : orderDetails.getSubstitutedDetails(currentOrder)) {
                                orderDetails.deleteOrderDetail(substituted);
                            }
                        } else {
                            orderDetails.deleteOrderDetail(orderDetail);
                        }
                    }
                })
                .show();
    }

    @Override public final void onFieldAlertClicked(LabelItem detail, FieldAlertData notification) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // The dialog parameters bundle this activity, the DAO helper and the settings for the
        // confirm and archive listeners.
        OrderDialogParams dialogParams = new OrderDialogParams(this, orderDetails, this.settings);
        FieldAlertInformation alertInfo = dialogParams.settingsManager.getFieldAlertInformation(
                this.currentOrder.type, notification.field);
        CheckBox applyToAllBox = new CheckBox((Context) dialogParams.activity);
        applyToAllBox.setId(android.R.id.checkbox);
        applyToAllBox.setText(R.string.apply_to_all);
        int padding = applyToAllBox.getResources().getDimensionPixelOffset(R.dimen.small_padding);
        applyToAllBox.setPadding(padding, padding, padding, padding);
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) dialogParams.activity)
                .setTitle(R.string.warning_action_required)
                .setView(applyToAllBox);

        // The configured message may carry a placeholder for the field's value
        String message = alertInfo.message;
        // Example: a configured message "Value %s is unusual" with a field value of 12 becomes
        // "Value 12 is unusual". Without a configured message the fixed fallback text is used.
        if (message == null) {
            message = "Confirmation required";
        } else if (message.contains("%s")) {
            message = String.format(message, notification.value);
        }
        String acceptLabel = alertInfo.acceptLabel;
        String removeLabel = alertInfo.removeLabel;
        // Buttons fall back to "Accept" and "Remove" when the field alert has no labels
        // configured.
        builder = builder.setMessage(message)
                .setPositiveButton(acceptLabel == null ? "Accept" : acceptLabel,
                        new ConfirmClickListener(dialogParams, applyToAllBox, this.currentOrder, detail))
                .setNegativeButton(removeLabel == null ? "Remove" : removeLabel,
                        new ArchiveClickListener(dialogParams, applyToAllBox, this.currentOrder, detail));
        // The cart update is posted on every dismissal, whichever button closed the dialog or if
        // it was cancelled.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                MainThreadBus.post(new CartUpdatedEvent());
            }
        });
        builder.show();
    }

    @Override public final void onOverridePriceClicked(LabelItem detail) {
        if (isOrderLocked()) {
            showLockedWarning();
            return;
        }

        // PACKAGED mode edits by order id and detail id, while other modes edit by order
        // and sku. Both dialogs use the same tag.
        if (scanMode == SellingMode.PACKAGED) {
            OverridePriceDialog.newInstance(currentOrder.id, detail.id)
                    .show(getSupportFragmentManager(), PriceOverrideDialogFragment.TAG);
        } else {
            PriceOverrideDialogFragment.newInstance(this.currentOrder, detail.sku)
                    .show(getSupportFragmentManager(), PriceOverrideDialogFragment.TAG);
        }
    }

    /**
     * Inner, non-static class, so its toasts use the enclosing activity's base context. A failed
     * insert shows a toast but posts no cart update.
     */
    final class SubstituteCallbacks implements OrderDaoHelper.SubstitutionCallback {

        @Override public void onUnavailable() {
            Toast.makeText(getBaseContext(), "Substitute item does not exist, order detail deleted.",
                    Toast.LENGTH_LONG).show();
            MainThreadBus.post(new CartUpdatedEvent());
        }

        @Override public void onSubstituted() {
            MainThreadBus.post(new CartUpdatedEvent());
            Toast.makeText(getBaseContext(), "Substitute already existed in order.",
                    Toast.LENGTH_LONG).show();
        }

        @Override public void onInserted() {
            MainThreadBus.post(new CartUpdatedEvent());
        }

        @Override public void onInsertFailed() {
            Toast.makeText(getBaseContext(), "Failed to substitute order detail",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used only by the bulk path, which calls onComplete itself once after looping over the
     * substituted details.
     */
    final class BulkSubstituteCallbacks implements OrderDaoHelper.OrderCallback {

        @Override public void onComplete() {
            MainThreadBus.post(new CartUpdatedEvent());
        }
    }
}
