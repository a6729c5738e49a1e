/*
 * Renders an order's items read-only. The config resolver turns each sorted item into an
 * OrderItemRow, whose transaction, substitute text, price, supplier text, flags and quantity are
 * bound into an ImmutableItemHolder. reload fetches the items through the order helper, sorted,
 * and passes them to setItems, from which getItem reads.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import java.util.Locale;

import net.zensanix.OrderItemRow;
import net.zensanix.app.holders.ImmutableItemHolder;
import net.zensanix.app.holders.OrderDetailAdapter;
import net.zensanix.catalog.ItemFlag;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.catalog.ItemPath;
import net.zensanix.catalog.PriceInformation;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.filter.SortDirection;
import net.zensanix.filter.SortOption;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.repo.ConfigResolver;

/**
 * Renders the items of an order, each resolved to an {@link OrderItemRow}
 * and shown through an {@link ImmutableItemHolder}.
 */
public final class OrderItemAdapter extends GenericListAdapter<LabelItem> {
	/**
	 * Used as a source of its inflater, substitute helper, substitute label and price formatter;
	 * it does not bind rows itself here.
	 */
	private OrderDetailAdapter renderer;

    private OrderDaoHelper pricing;
    private Order order;
    private ConfigResolver listener;

    public OrderItemAdapter(Context context, ConfigResolver listener,
		                    Order order, OrderDaoHelper pricing,
		                    SortOption option,
		                    SortDirection direction) {
        super(context);
        this.renderer = new OrderDetailAdapter(context);
        this.listener = listener;
        this.pricing = pricing;
        this.order = order;
        reload(option, direction);
    }

    @Override
    public final View getView(int position, @Nullable View view,
                              ViewGroup parent) {
        LabelItem labelItem = (LabelItem)getItem(position);
        // The row is rebuilt from the sku on every bind, and the fields shown come from row.item
        // rather than from the list's own item.
        OrderItemRow row = listener.buildItemRow(labelItem.sku);

	    // the holder returned here is discarded
	    ImmutableItemHolder.inflate(inflater, view, parent);

	    ImmutableItemHolder holder = ImmutableItemHolder.inflate(
			    renderer.inflater, view, parent);
	    LabelItem item = row.item;
	    Transaction transaction = row.transaction;
	    ItemPath itemPath = renderer.substituteHelper.createPriceInformation(transaction);
	    holder.summaryPart.bind(itemPath);
	    String detail = renderer.substituteLabel(item);
	    holder.substituteMessage.setText(detail);
	    // The substitute message and, below, the reason text are hidden when null or empty.
	    holder.substituteMessage.setVisibility(detail != null && !detail.isEmpty()
			    ? View.VISIBLE : View.GONE);
	    // A missing transaction shows placeholder text in place of the description.
	    String description = transaction != null ? transaction.description
			    : "No Description Available";
	    holder.detailsPart.setDescription(description);
	    holder.detailsPart.setSku(item.sku);
	    PriceInformation price = renderer.summaryFormatter.createPriceInformation(
			    item, transaction, false);
	    holder.detailsPart.bindPrice(price);
	    String comment = item.supplier;
	    holder.reasonText.setText(comment);
	    holder.reasonText.setVisibility(comment != null && !comment.isEmpty()
			    ? View.VISIBLE : View.GONE);
	    // Only the checkboxes for flags present in the row are set: each enabled flag shows its
	    // display name and value, and a disabled one is hidden. E.g. a flag with index 2 controls
	    // flagCheckBoxes[1].
	    for (ItemFlag flag : row.flags) {
		    ItemFlagConfig config = flag.getConfig();
		    // flag indices are 1-based
		    CheckBox box = holder.flagCheckBoxes[config.index - 1];
		    if (!config.getEnabled()) {
			    box.setVisibility(View.GONE);
			    continue;
		    }
		    box.setVisibility(View.VISIBLE);
		    box.setText(config.displayName);
		    box.setChecked(flag.getValue());
	    }

        // The quantity is formatted with Locale.ENGLISH, so it is written with ASCII digits on any
        // device language.
        int quantity = item.quantity;
        holder.quantityText.setText(
		        String.format(Locale.ENGLISH, "%d", quantity));
        return holder.itemView;
    }

	/**
	 * The helper sorts using the property built from option and direction, and setItems replaces
	 * the current items.
	 */
	public final void reload(SortOption option, SortDirection direction) {
        setItems(pricing.getOrderDetailsSorted(order,
                SortOption.Companion.toSortingProperty(option, direction)));
    }
}
