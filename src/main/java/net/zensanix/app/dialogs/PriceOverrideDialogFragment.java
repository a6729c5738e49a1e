/*
 * Lets the user override or clear the list price of one order line, found by SKU. newInstance
 * looks the item up and keeps it and the OrderDaoHelper in static fields, and also stores the
 * order id and SKU in the arguments. onCreateDialog falls back to those arguments when the static
 * item is null. Both buttons go through applyPrice, which caps the price at the maximum from
 * AppSettings, writes the item, and posts a LabelRemovedEvent when the update succeeds.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.PriceFormat;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.repo.AppSettings;

public class PriceOverrideDialogFragment extends SizedDialogFragment {
    public static final String TAG = "p";
    /**
     * These static fields are shared by every instance and set by newInstance, so the latest call
     * decides which item any open dialog edits. A dialog restored in a new process looks its item
     * up again from its arguments.
     */
    private static OrderDaoHelper pricingService;
    private static LabelItem currentItem;
    private EditText priceField;
    private LayoutInflater inflater;
    private AppSettings session;

    public PriceOverrideDialogFragment() {
    }

    public static PriceOverrideDialogFragment newInstance(Order Order, String sku) {

        pricingService = OrderDaoHelper.Companion.getInstance();
        // The lookup happens here, when the fragment is created, not when the dialog is shown.
        currentItem = pricingService.findDetailBySku(Order, sku);

        PriceOverrideDialogFragment fragment = new PriceOverrideDialogFragment();
        Bundle args = new Bundle();
        args.putLong("orderId", Order.id);
        args.putString("sku", sku);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        session = ZensaNixApp.appComponent.appSettings();
        inflater = requireActivity().getLayoutInflater();
        // When the item is null, as in a new process where statics start empty, it is looked up
        // again from the order id and SKU in the arguments.
        if (currentItem == null) {
            pricingService = OrderDaoHelper.Companion.getInstance();
            currentItem = pricingService.findDetailBySku(pricingService.findOrderById(requireArguments().getLong("orderId")),
                    requireArguments().getString("sku"));
        }

        View view = inflater.inflate(R.layout.dialog_override_price, null);
        priceField = (EditText) view.findViewById(R.id.override_price_et);
        // The field starts with the current override if one is set, otherwise with the unit cost,
        // formatted by PriceFormat.decimalFormat.
        double price = currentItem.listPrice != null ? currentItem.listPrice : currentItem.unitCost;
        priceField.setText(PriceFormat.decimalFormat.format(price));

        return new AlertDialog.Builder(requireActivity())
            .setTitle("Price Override")
            .setView(view)
            .setPositiveButton("Override", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String priceString = priceField.getText().toString();
                    // Empty input clears the override, the same as Revert. Text that
                    // Double.parseDouble cannot read, such as a lone ".", leaves the price as it was.
                    if (!priceString.isEmpty()) {
                        try {
                            applyPrice(PriceOverrideDialogFragment.this, Double.parseDouble(priceString));
                        } catch (NumberFormatException e) {
                            // not a price: nothing is changed
                        }
                    } else {
                        applyPrice(PriceOverrideDialogFragment.this, null);
                    }
                }
            })

            .setNegativeButton("Revert", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Revert always clears the override by passing null.
                    applyPrice(PriceOverrideDialogFragment.this, null);
                }
            }).create();
    }

    /**
     * Static, so it takes the fragment to reach its session. A null price clears listPrice. A
     * price above getMaxPrice is replaced by the maximum: with a maximum of 999.99, an entry of
     * 1500 stores 999.99 and an entry of 50 stores 50. The event is posted only when updateDetail
     * returns true.
     */
    static void applyPrice(PriceOverrideDialogFragment fragment, Double price) {
        if (price!=null && price > fragment.session.getMaxPrice()) {
            currentItem.listPrice = fragment.session.getMaxPrice();
        } else {
            currentItem.listPrice = price;
        }
        if (pricingService.updateDetail(currentItem)) {
            MainThreadBus.post(new LabelRemovedEvent(currentItem));
        }
    }
}
