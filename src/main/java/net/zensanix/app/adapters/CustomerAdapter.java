/*
 * Shows one row per customer with its display name and a details area that a button switches
 * between two summaries. A boolean array parallel to the item list holds each row's switch state,
 * and setItems rebuilds it at the new size, so replacing the list resets every row. Each bind
 * builds a CustomerSummary from the app settings and the customer, and the flag for that position
 * picks which lines the row shows.
 */
package net.zensanix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.CustomerSummary;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.holders.CustomerInfoCell;
import net.zensanix.model.Customer;
import net.zensanix.repo.AppSettings;

/**
 * An adapter for displaying small bits of information about customers.
 */
public final class CustomerAdapter extends GenericListAdapter<Customer> {
    private Context context;
    /**
     * One flag per position, false by default; index i belongs to items.get(i).
     */
    private boolean[] expanded;

    /**
     * Create this adapter with the given list of customers.
     * @param context The {@link android.content.Context} used for inflating and binding views.
     * @param customerList The list of {@link Customer} customers shown by this adapter.
     */
    public CustomerAdapter (Context context, List<Customer> customerList) {
        super(context);
        this.context = context;
        setItems(customerList);
    }

    @Override
    public final void setItems (List<Customer> items) {
        super.setItems(items);
        // Sized after super.setItems, so getCount already gives the new length; a list of 4
        // customers gets 4 false flags.
        expanded = new boolean[getCount()];
    }

    @Override
    public final View getView (final int position, View view, ViewGroup viewGroup) {
        final Customer customer = getItem(position);

        LayoutInflater li = this.inflater;
        CustomerInfoCell holder;
        if (view == null || !(view.getTag() instanceof CustomerInfoCell)) {
            view = li.inflate(R.layout.cell_customer, viewGroup, false);
            holder = new CustomerInfoCell(view);
            view.setTag(holder);
        } else {
            holder = (CustomerInfoCell) view.getTag();
        }

        holder.setTitle(customer.getDisplayName());

        View.OnClickListener expandClickListener = new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // Flips only this row's flag, then notifyDataSetChanged rebinds the rows so
                // getView takes the other branch for this position.
                expanded[position] = !expanded[position];
                notifyDataSetChanged();
            }
        };

        holder.detailsButton.setOnClickListener(expandClickListener);

        AppSettings appSettings = ZensaNixApp.appComponent.getAppContext();
        CustomerSummary summary = new CustomerSummary(appSettings, customer);

        // A customer whose summary has no details gets a disabled button and fixed text, and its
        // flag is never read.
        if (summary.hasNoDetails()) {
            holder.setDetailsEnabled(false);
            holder.setDetailsText("NO DETAILS");
        } else {
            // A true flag calls collapse and shows recent order lines; a false flag, the starting
            // state, calls expand and shows balance lines.
            if (expanded[position]) {
                holder.collapse();
                holder.setCustomerInfo(summary.getRecentOrderLines(), context);
            } else {
                holder.expand();
                holder.setCustomerInfo(summary.getBalanceLines(), context);
            }
        }
        return holder.root;
    }
}
