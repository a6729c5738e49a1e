/*
 * Builds each row of the order list: a status icon, the name and type, the customer, the item
 * count and approximate cost, a warning for unsent orders, the sent date and confirmation for sent
 * orders, and a popup menu of send, delete and copy actions. Row views are reused through an
 * OrderCellHolder stored as the view's tag, so each bind sets again the fields a previous order
 * may have set. Counts and totals come from the order helper singleton. Each action, including a
 * row tap, is passed to the NodeListener with the order itself, and actionsEnabled controls both
 * the copy action and whether the row is enabled.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.holders.OrderCellHolder;
import net.zensanix.catalog.SellingMode;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.model.Customer;
import net.zensanix.model.Operation;
import net.zensanix.model.Order;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.NodeListener;

public final class OrderAdapter extends GenericListAdapter<Order> {
    private final AppSettings settings =
	        ZensaNixApp.appComponent.getSettings();
    public boolean actionsEnabled = true;

    NodeListener actionHandler;

    public OrderAdapter(Context context, NodeListener actionHandler) {
        super(context);
        this.actionHandler = actionHandler;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
	    LayoutInflater inflater = this.inflater;
	    // A new cell is inflated when there is nothing to recycle or the recycled view carries
	    // another kind of tag, so the cast below cannot fail.
	    if (rowView == null || !(rowView.getTag() instanceof OrderCellHolder)) {
		    rowView = inflater.inflate(R.layout.cell_order, parent, false);
		    rowView.setTag(new OrderCellHolder(rowView));
	    }

	    final OrderCellHolder holder = (OrderCellHolder)rowView.getTag();
	    final Order order = getItem(position);

	    // set the icon based on order status
	    switch (order.type) {
		    case "Credit":
		    case "Return":
		    case "Pickup":
		    case "Pickups":
		    case "Pick_Up_Request":
			    if (Operation.fromString(order.status)
					    == Operation.UNSENT) {
				    holder.orderIcon.setImageResource(R.drawable.fa_reply);
			    } else if (Operation.fromString(order.status)
					    == Operation.SENT) {
				    holder.orderIcon.setImageResource(R.drawable.fa_truck);
			    } else {
				    holder.orderIcon.setImageDrawable(null);
			    }
			    break;
		    default:
			    if (Operation.fromString(order.status)
					    == Operation.UNSENT) {
				    holder.orderIcon.setImageResource(R.drawable.fa_cube_open);
			    } else {
				    holder.orderIcon.setImageResource(R.drawable.fa_cube);
			    }
			    break;
	    }


	    // An empty name shows the unnamed-order text instead.
	    holder.orderNameText.setText(order.name.isEmpty() ?
			    holder.resources.getString(R.string.order_name_unnamed) :
			    order.name);
	    holder.orderTypeText.setText(order.type.isEmpty() ? "" : order.type);

	    // The customer is looked up by code in the holder's catalog. If none matches, the row
	    // shows the unavailable text and a warning with no sent details, and all the cost and
	    // status handling below is skipped.
	    final Customer customer = holder.catalog.findByCode(order.customerId);
	    if (customer == null) {
		    holder.warningMessage.setText(R.string.no_customer_available);
		    holder.warningMessage.setVisibility(View.VISIBLE);
		    holder.warningIcon.setVisibility(View.VISIBLE);
		    holder.customerText.setText(R.string.customer_unavailable);
		    holder.informationText.setText("");
		    holder.sentDateText.setVisibility(View.GONE);
		    holder.confirmationText.setVisibility(View.GONE);
	    } else {
		    holder.customerText.setText(
				    customer.getDisplayName());
		    holder.warningMessage.setVisibility(View.GONE);
		    holder.warningIcon.setVisibility(View.GONE);
	    }

	    if (customer != null) {
		    // Opens the catalog for this customer and order type; its only use below is the null
		    // test in the substitution check.
		    final CatalogDatabase catalog =
				    CatalogDatabase.openCatalog(customer, order.type);

		    OrderDaoHelper.Companion complexTransactionDAO
				    = OrderDaoHelper.Companion;
		    OrderDaoHelper orderDetails
				    = complexTransactionDAO.getInstance();
		    // E.g. 3 items and a total of 12.5 give the plural text for 3 followed by " -
		    // Approximate Cost: $12.50"; Locale.ENGLISH keeps the decimal point a dot whatever the
		    // device language.
		    int itemCount = orderDetails.getItemCount(order);
		    double cost = orderDetails.getOrderTotal(order);
		    holder.informationText.setText(
				    String.format(Locale.ENGLISH,
						    "%s - Approximate Cost: $%.2f",
						    holder.resources.getQuantityString(
								    R.plurals.numberOfCatalogItems,
								    itemCount, itemCount), cost));

		    Operation status = Operation.fromString(order.status);
		    // Templates and unsent orders hide the sent date and confirmation, which a recycled
		    // row for a sent order may have shown.
		    if (status == Operation.TEMPLATE ||
				    status == Operation.UNSENT) {
			    holder.sentDateText.setVisibility(View.GONE);
			    holder.confirmationText.setVisibility(View.GONE);
		    }

		    // An unsent order shows at most one warning: the first that applies, checked in this
		    // order: no items, no customer, a printed date before today, a missing signature where
		    // the order type needs one, items awaiting substitution, items awaiting confirmation.
		    // When none applies, the warning views are hidden.
		    if (status == Operation.UNSENT) {
			    String warningMessage = "";
			    if (itemCount == 0) {
				    warningMessage = "Empty";
			    } else if (holder.catalog.findByCode(order.customerId)
					    == null) {
				    warningMessage = "Customer Unavailable";
			    } else if (order.printedDate != null && order.printedDate
					    .before(DateUtils2.today())) {
				    warningMessage = "Invalid Delivery Date";
			    } else if (holder.session.isSignatureRequired(order.type)
					    && order.payload == null) {
				    warningMessage = "Requires signature";
			    } else if (catalog != null &&
					    holder.catalog.isValid(order)
					    && orderDetails.getSubstituteCount(order) > 0) {
				    warningMessage = "Requires item substitution";
			    } else if (orderDetails.getConfirmationCount(order) > 0) {
				    warningMessage = "Requires item confirmations";
			    }
			    if (warningMessage.isEmpty()) {
				    holder.warningMessage.setVisibility(View.GONE);
				    holder.warningIcon.setVisibility(View.GONE);
			    } else {
				    holder.warningMessage.setText(warningMessage);
				    holder.warningMessage.setVisibility(View.VISIBLE);
				    holder.warningIcon.setVisibility(View.VISIBLE);
			    }
		    }

		    // Sent orders show the last attempt date as an English abbreviated month, two-digit
		    // day and four-digit year, plus the confirmation number, with any warning hidden.
		    if (status == Operation.SENT) {
			    holder.warningMessage.setVisibility(View.GONE);
			    holder.warningIcon.setVisibility(View.GONE);
			    holder.sentDateText.setVisibility(View.VISIBLE);
			    holder.confirmationText.setVisibility(View.VISIBLE);
			    Context context = holder.root.getContext();
			    holder.sentDateText.setText(context
					    .getString(R.string.send_date,
						    new SimpleDateFormat("MMM dd, yyyy",
								    Locale.ENGLISH).format(
								    order.lastAttemptDate)));
			    holder.confirmationText.setText(
					    context.getString(R.string.confirmation_number,
							    order.confirmation));
		    }
	    }

	    // These values are computed for every row, including rows with no customer, because the
	    // menu items below depend on them.
	    OrderDaoHelper.Companion complexTransactionDAO =
			    OrderDaoHelper.Companion;
	    OrderDaoHelper details = complexTransactionDAO.getInstance();
	    int orderSize = details.getItemCount(order);
	    // printed is true for any selling mode other than packaged; copy is offered only then, and
	    // only while actions are enabled.
	    boolean printed = settings.getSellingMode(order.type)
			    != SellingMode.PACKAGED;

	    // configure popup menu
	    holder.copyItem.setVisible(actionsEnabled && printed);
	    // Send needs an unsent order with at least one item; delete is offered for unsent orders
	    // and templates.
	    holder.sendItem.setVisible(
			    Operation.fromString(order.status).equals(
					    Operation.UNSENT) &&
					    orderSize > 0);
	    holder.deleteItem.setVisible(
			    Operation.fromString(order.status).equals(
					    Operation.UNSENT) ||
					    Operation.fromString(order.status)
							    .equals(Operation.TEMPLATE));

	    // The listeners are attached again on every bind, so each menu item acts on the order
	    // shown now, not on one the recycled holder showed before.
	    holder.sendItem.setOnMenuItemClickListener(
			    new MenuItem.OnMenuItemClickListener() {
		                @Override
		                public boolean onMenuItemClick(MenuItem item) {
			                actionHandler.onSendOrder(order);
			                return true;
		                }
	                });
	    holder.deleteItem.setOnMenuItemClickListener(
			    new MenuItem.OnMenuItemClickListener() {
		                @Override
		                public boolean onMenuItemClick(MenuItem item) {
			                actionHandler.onOrderDeleteRequested(order);
			                return true;
		                }
	                });
	    holder.copyItem.setOnMenuItemClickListener(
			    new MenuItem.OnMenuItemClickListener() {
		                @Override
		                public boolean onMenuItemClick(MenuItem item) {
			                actionHandler.onCopyOrder(order);
			                return true;
		                }
	                });
	    holder.root.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
			                actionHandler.onOrderSelected(order);
		                }
	                }
	    );
	    // A disabled root does not deliver taps, so the selection listener above does not fire
	    // while actions are off.
	    holder.root.setEnabled(actionsEnabled);

	    return rowView;
    }
}
