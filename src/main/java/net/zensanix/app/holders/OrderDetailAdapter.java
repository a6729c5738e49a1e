/*
 * Builds the list-row views for an order's detail screen, choosing one of six layouts from the row
 * kind and wiring each view's taps back to the listeners passed in. bindRow is the entry point for
 * rows. Each bind method casts the row to its subtype, gets a holder for convertView, fills it
 * from the row's label, transaction and order infos, and attaches listeners. Expansion state for
 * each SKU lives in one map shared by every row with that SKU, and falls back to the session
 * default. Price texts come from two factories built once in the constructor from the same
 * settings.
 */
package net.zensanix.app.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function2;
import net.zensanix.RowType;
import net.zensanix.app.ItemSelectedListenerBase;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.catalog.ExtendedExtraField;
import net.zensanix.catalog.ExtraField;
import net.zensanix.catalog.FieldAlertData;
import net.zensanix.catalog.FieldAlertsKt;
import net.zensanix.catalog.PriceInformationFactory;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.ModelListener;
import net.zensanix.repo.ResultListener;
import net.zensanix.repo.TextListener;

public final class OrderDetailAdapter {
    /**
     * Expansion overrides for each SKU, set by taps; a SKU with no entry follows the session
     * default. The map lives as long as this adapter, so the state survives rebinding of views.
     */
    private Map<String, Boolean> expandedStates = new HashMap<>();
    /**
     * Declared before the fields below because field initializers run in textual order; items and
     * itemExtras read from session and would see a null session if they came first.
     */
    private AppSettings session = ZensaNixApp.appComponent.getSettings();

    // Settings
    List<ExtraField> items = session.getFieldExtras();
    /**
     * Both lists are read once when the adapter is built, so settings changed later are not seen
     * by this adapter.
     */
    List<ExtendedExtraField> itemExtras = session.getExtendedExtraFields();

    public PriceInformationFactory summaryFormatter;
    public SummaryPriceInformationFactory substituteHelper;
    /**
     * Read once in the constructor from the display settings, and used to make quantity fields
     * select all their text on focus.
     */
    private boolean showSubstitutes;
    public final LayoutInflater inflater;
    private final Context context;

    public OrderDetailAdapter(Context context) {
        this.summaryFormatter = new PriceInformationFactory(session);
        this.substituteHelper = new SummaryPriceInformationFactory(session);
        this.showSubstitutes = session.getDisplaySettings().substitutesEnabled();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Each case casts the row inside its bind method to the subtype for that kind, so a row whose
     * kind does not match its class throws ClassCastException. Kinds outside 0 to 5 get an empty
     * View with no content.
     */
    public View bindRow(final View convertView, ViewGroup parent, RowType row,
                        final ModelListener modelListener, final ResultListener resultListener,
                        final TextListener textListener) {
        switch (row.getKind()) {
            case 0: {
                return bindPlainItem(convertView, parent, row, resultListener, textListener);
            }
            case 1: {
                return bindEditableItem(convertView, parent, row, modelListener, textListener);
            }
            case 2: {
                return bindUnavailablePack(convertView, parent, row, modelListener);
            }
            case 3: {
                return bindUnavailableItem(convertView, parent, row, modelListener);
            }
            case 4: {
                return bindSubstituteRequired(convertView, parent, row, modelListener);
            }
            case 5: {
                return bindSubstituteNotFound(convertView, parent, row, modelListener);
            }
            default: {
                return new View(inflater.getContext());
            }
        }
    }

    /**
     * Example: with the default true and no map entry, this returns true; after one tap the map
     * holds false, and a second tap stores true again.
     */
    final boolean isExpanded(String sku) {
        if (expandedStates.containsKey(sku)) {
            return expandedStates.get(sku);
        }
        return session.isExpandedByDefault();
    }

    /**
     * Fills a read-only catalog item row with its expansion state, price texts, order infos and
     * extended fields, then sets three handlers: expand, add and the SKU action.
     */
    private View bindPlainItem(View convertView, ViewGroup parent, RowType row, final ResultListener resultListener, final TextListener textListener) {

        CatalogItemHolder holder = CatalogItemHolder.Companion.create(inflater, convertView, parent);
        final RowType.ItemDisplay display = (RowType.ItemDisplay) row;
        final Transaction transaction = display.getTransaction();
        final List<OrderInfo> orderInfos = display.getOrderInfos();
        final String sku = transaction.getNumber();

        holder.setFiltered(isExpanded(sku));
        holder.setInformation(substituteHelper.createPriceInformation(transaction));
        holder.setDescription(transaction.getNumber());
        holder.setText(transaction.getDescription());
        holder.setPriceInformation(summaryFormatter.createPriceInformation(null, transaction, true));
        holder.bind(transaction, orderInfos, items);
        holder.bindExtendedFields(transaction, itemExtras);
        // The first order info drives the price line; an empty list passes null.
        holder.setPrice(orderInfos.isEmpty() ? null : orderInfos.get(0));

        holder.setExpandClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, then rebinds the fields with the new filter so the row
                // redraws in place without a list refresh.
                expandedStates.put(sku, !isExpanded(sku));
                holder.setFiltered(isExpanded(sku));
                holder.bind(transaction, orderInfos, items);
                holder.bindExtendedFields(transaction, itemExtras);
            }
        });

        holder.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultListener.onItemSelected(display.getTransaction());
            }
        });

        holder.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textListener.onTransactionNumberClicked(transaction.getNumber());
            }
        });

        return holder.getContainerView();
    }

    /**
     * Fills an editable order line. The label carries the user's choices (flags, pack, reason,
     * quantity) and the transaction carries the catalog data. Every handler reports changes
     * through modelListener; the flag handler also updates the label, and the quantity handlers
     * also update the cell.
     */
    private View bindEditableItem(View convertView, ViewGroup parent, RowType row, final ModelListener modelListener, final TextListener textListener) {
        MutableOrderDetailCell cell = MutableOrderDetailCell.Creator.create(inflater, convertView, parent);

        RowType.EditableItemRow editableRow = (RowType.EditableItemRow) row;
        Order order = editableRow.getOrder();
        final LabelItem label = editableRow.getLabel();
        final Transaction transaction = editableRow.getTransaction();
        final List<OrderInfo> orderInfos = editableRow.getOrderInfos();
        final String sku = label.getSku();

        cell.setQuantitySelectAllOnFocus(this.showSubstitutes);
        cell.setFilterEnabled(isExpanded(sku));

        cell.setImageInformation(substituteHelper.createPriceInformation(transaction));
        // The listener is called first and the label's flag is set afterwards, so during
        // onFlagChanged the label still holds the old value.
        cell.setFlags(editableRow.getFlags(), new Function2() {
            @Override
            public Object invoke(Object flag, Object value) {
                modelListener.onFlagChanged(label, (Integer) flag, (Boolean) value);
                label.setFlag((Integer) flag, (Boolean) value);
                return null;
            }
        });

        cell.setPriceNote(transaction.getNumber());
        cell.setPriceText(transaction.getDescription());
        cell.setPriceInformation(summaryFormatter.createPriceInformation(label, transaction, true));
        cell.setSubstituteMessage(substituteLabel(label));

        cell.setSellingPacks(editableRow.getPackOptions());
        cell.setSellingPack(label.getSellPack());
        cell.setReasonCodes(editableRow.getReasonCodes());
        cell.setReasonCode(label.getReason());
        cell.bind(label, transaction, orderInfos, items);
        cell.setExtendedExtraFields(transaction, itemExtras);
        cell.setQuantity(label.getQuantity());
        // true is what is passed whenever the shown value equals the label's quantity, as the
        // typing handler below shows.
        cell.setQuantityTextColor(true);

        cell.setCatalogEntry(orderInfos.isEmpty() ? null : orderInfos.get(0));
        cell.setOverridePriceVisible(session.isOverridePriceAllowed());

        cell.setRootClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as in plain rows, but the state is keyed by the label's SKU, not by
                // the transaction number.
                expandedStates.put(sku, !isExpanded(sku));
                cell.setFilterEnabled(isExpanded(sku));
                cell.bind(label, transaction, orderInfos, items);
                cell.setExtendedExtraFields(transaction, itemExtras);
            }
        });

        cell.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onRemove(label);
            }
        });

        cell.setSellingPackSelectedListener(new ItemSelectedListenerBase() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reports the adapter item at the chosen position cast to String, so the spinner
                // adapter must hold strings.
                modelListener.onSellingPackSelected(label, (String) parent.getAdapter().getItem(position));
            }
        });

        cell.setReasonCodeSelectedListener(new ItemSelectedListenerBase() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                modelListener.onReasonCodeSelected(label, (String) parent.getAdapter().getItem(position));
            }
        });

        // Alert rules depend on the order type. The warning shows only for an inactive label with
        // at least one alert, and a tap passes only the first alert.
        final List<FieldAlertData> alerts = FieldAlertsKt.fieldAlertData(transaction, session.getAlertRules(order.getType()));
        if (!label.isActive() && !alerts.isEmpty()) {
            cell.setWarningMessage("Confirmation required - Tap this message to fix");
            cell.setWarningClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modelListener.onFieldAlertClicked(label, alerts.get(0));
                }
            });

        } else {
            // Clears the warning in every other case, so no message from an earlier bind of this
            // cell remains.
            cell.setWarningMessage(null);
        }

        // While the user types, updateQuantity gets true, and the text color shows whether the
        // typed value equals the label's quantity. When the value is entered, updateQuantity gets
        // false and the field is reset to the label's quantity, so a value the model did not apply
        // is replaced.
        cell.setQuantityListener(new MutableOrderDetailCell.QuantityListener() {
            @Override
            public void onQuantityChanged(int quantity) {
                modelListener.updateQuantity(label, quantity, true);
                cell.setQuantityTextColor(quantity == label.getQuantity());
            }

            @Override
            public void onQuantityEntered(int quantity) {
                modelListener.updateQuantity(label, quantity, false);
                cell.setQuantity(label.getQuantity());
                cell.setQuantityTextColor(true);
            }
        });

        cell.setIncrementClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with quantity 3, updateQuantity gets 4, and the field then shows
                // whatever quantity the label holds after the call.
                modelListener.updateQuantity(label, label.getQuantity() + 1, false);
                cell.setQuantity(label.getQuantity());
                cell.setQuantityTextColor(true);
            }
        });

        cell.setDecrementClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with quantity 1, updateQuantity gets 0, and the field then shows the
                // label's quantity after the call.
                modelListener.updateQuantity(label, label.getQuantity() - 1, false);
                cell.setQuantity(label.getQuantity());
            }
        });

        cell.setCatalogClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textListener.onTransactionNumberClicked(transaction.getNumber());
            }
        });
        cell.setOverridePriceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onOverridePriceClicked(label);
            }
        });

        return cell.getContainerView();
    }

    /**
     * Shows a row whose selling pack is no longer offered: a warning naming the SKU, a pack
     * spinner and a remove button.
     */
    private View bindUnavailablePack(View convertView, ViewGroup parent, RowType row, final ModelListener modelListener){
        RowType.UnavailablePackRow unavailableRow = (RowType.UnavailablePackRow) row;
        InvalidPackHolder holder = InvalidPackHolder.inflate(inflater, convertView, parent);

        final LabelItem label = unavailableRow.getLabel();

        List<String> packOptions = new ArrayList<>(unavailableRow.getPackOptions());
        // The current selling pack is inserted at position 0, ahead of the available options. This
        // changes a copy, not the list owned by the row.
        packOptions.add(0, label.getSellPack());

        holder.setWarningMessage(context.getString(R.string.item_is_no_longer_available_in_this_selling_pack, label.getSku()));
        // Position 0 of the spinner is the current pack, so choosing it reports the unchanged pack
        // to the listener.
        holder.setPackOptions(packOptions);

        holder.setOnPackSelectedListener(new ItemSelectedListenerBase() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String packType = (String) parent.getAdapter().getItem(position);
                modelListener.onSellingPackSelected(unavailableRow.getLabel(), packType);
            }
        });

        holder.setOnRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onRemove(unavailableRow.getLabel());
            }
        });

        return holder.itemView;
    }

    /**
     * Like the pack case, but with only a warning and a remove button.
     */
    private View bindUnavailableItem(View convertView, ViewGroup parent, RowType row, final ModelListener modelListener) {
        RowType.UnavailableItemRow unavailableRow = (RowType.UnavailableItemRow) row;
        InvalidItemHolder holder = InvalidItemHolder.inflate(inflater, convertView, parent);

        final LabelItem label = unavailableRow.getLabel();

        holder.setWarningMessage(context.getString(R.string.item_is_no_longer_available, label.getSku()));

        holder.setOnRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onRemove(unavailableRow.getLabel());
            }
        });

        return holder.itemView;
    }

    /**
     * Shows the original item's SKU, description and price status. The substitute appears only in
     * the tap callback, which gets the label, the original and the substitute together.
     */
    private View bindSubstituteRequired(View convertView, ViewGroup parent, RowType row, final ModelListener modelListener) {
        RowType.SubstituteRequiredRow substituteRow = (RowType.SubstituteRequiredRow) row;
        SubstituteRequiredCell cell = SubstituteRequiredCell.create(inflater, convertView, parent);

        final LabelItem label = substituteRow.getLabel();
        final Transaction original = substituteRow.getOriginal();
        final Transaction substitute = substituteRow.getSubstitute();

        cell.setSubtitle(original.getNumber());
        cell.setTitle(original.getDescription());
        cell.bindStatus(summaryFormatter.createPriceInformation(label, original, true));
        cell.setSubstituteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onSubstituteSelected(label, original, substitute);
            }
        });

        return cell.root;
    }

    /**
     * Shows the item with its price status and offers only removal of the label.
     */
    private View bindSubstituteNotFound(View convertView, ViewGroup parent, RowType row, final ModelListener modelListener) {
        RowType.SubstituteNotFoundRow notFoundRow = (RowType.SubstituteNotFoundRow) row;
        SubstituteNotFoundCell cell = SubstituteNotFoundCell.create(inflater, convertView, parent);

        final LabelItem label = notFoundRow.getLabel();
        final Transaction transaction = notFoundRow.getTransaction();

        cell.setSubtitle(transaction.getNumber());
        cell.setTitle(transaction.getDescription());
        cell.bindStatus(summaryFormatter.createPriceInformation(label, transaction, true));
        cell.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modelListener.onRemove(label);
            }
        });

        return cell.root;
    }

    /**
     * Returns null when the label has no location; otherwise formats the location and the label's
     * description into the substitute message.
     */
    public final String substituteLabel(LabelItem label) {
        if (label.getLocation() == null) {
            return null;
        }
        return context.getString(R.string.item_substitute_for, label.getLocation(), label.getDescription());
    }
}
