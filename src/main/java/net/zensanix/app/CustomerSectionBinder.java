/*
 * Builds and refreshes a status screen's updates and customer sections. The constructor creates
 * two header cells, an icon action cell and an inflated customer cell, and exposes them as public
 * fields for the caller to place in a layout. setUpdateListener joins both update views to one
 * click handler that checks the network and then shows the login dialog, shows the download-mode
 * dialog or starts the download activity. updateViews reads the current values from AppSettings,
 * the AssortmentManager and the CustomerRepository on each call, so the views show only what held
 * at the last call.
 */
package net.zensanix.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.List;

import net.zensanix.app.activities.CustomDownloadActivity;
import net.zensanix.app.activities.DownloadUpdatesActivity;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.dialogs.LoginDialogFragment;
import net.zensanix.app.holders.CustomerInfoCell;
import net.zensanix.assortment.AssortmentManager;
import net.zensanix.catalog.Assortment;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.helpers.HeaderCell;
import net.zensanix.helpers.NetworkChecker;
import net.zensanix.model.Customer;
import net.zensanix.repo.AppSettings;

public final class CustomerSectionBinder {
    /**
     * Taken from appComponent.getTimeProvider(); its count() is the number of customers, used both
     * for the download decision and for the customers header title.
     */
    private CustomerRepository preferences;
    private Context context;

    private final AppSettings account;
    private final AssortmentManager customerRepository;

    /**
     * Selects a Customer
     */
    public CustomerInfoCell customerCell;
    public HeaderCell customersHeader;

    /**
     * Updates an Assortment
     */
    public IconActionCell updatesCell;
    public HeaderCell updatesHeader;

    /**
     * Chooses which line set updateViews puts in the customer cell: true shows the recent order
     * lines, false (the default) shows the balance lines. Set it before calling updateViews.
     */
    public boolean expanded = false;

    public CustomerSectionBinder(Context context, AppSettings account, AssortmentManager customerRepository) {
        // This reads ZensaNixApp.appComponent, so the application's onCreate must already have run.
        this.preferences = ZensaNixApp.appComponent.getTimeProvider();
        this.context = context;
        this.account = account;
        this.customerRepository = customerRepository;

        LayoutInflater inflater = LayoutInflater.from(context);

        updatesHeader = new HeaderCell(context);
        updatesHeader.setId(R.id.headerUpdates);
        updatesHeader.titleView.setText("Updates");
        updatesHeader.actionButton.setText(R.string.action_update);

        updatesCell = new IconActionCell(context, null);
        updatesCell.setId(R.id.actionCellDownloadUpdates);
        // Placeholder title only; updateViews replaces it with either the no-previous-update text
        // or the last-update summary.
        updatesCell.titleView.setText(R.string.statusTab_lastUpdatedAt);
        updatesCell.iconView.setImageResource(R.drawable.fa_download_1);

        customersHeader = new HeaderCell(context);
        customersHeader.setId(R.id.headerSelectCustomer);
        customersHeader.actionButton.setText(R.string.action_choose);

        // Inflated with no parent, so the root gets no layout params from a container; the caller
        // must attach customerCell.root itself.
        customerCell = new CustomerInfoCell(inflater.inflate(R.layout.choose_customer_cell, null, false));
        customerCell.root.setId(R.id.actionCellSelectCustomer);
    }

    /**
     * Joins the updates header's button and the updates cell to the update, started from the given
     * tab: a network check, then the login dialog, the download-mode dialog or the download.
     */
    public void setUpdateListener(final Fragment tab) {
        View.OnClickListener update = new View.OnClickListener() {
            // Created once per listener and reused on every click, as is the dialog field below,
            // so a later click can still reach a mode dialog shown by an earlier one.
            NetworkChecker checker = new NetworkChecker(tab.getActivity(), account);
            Dialog dialog;

            @Override
            public void onClick(View v) {
                final FragmentActivity activity = tab.getActivity();
                final FragmentManager fm = tab.getFragmentManager();
                // The tab may be detached when the click arrives; without an activity or fragment
                // manager nothing can be shown, so the click is dropped.
                if (activity == null || fm == null) { return; }

                checker.checkConnection().subscribe(new Consumer<NetworkChecker.ConnectionStatus>() {
                    @Override
                    public void accept(NetworkChecker.ConnectionStatus status) throws Exception {

                        // Only GOOD leads anywhere; every other connection status ends the click
                        // with no message.
                        switch (status) {

                            case GOOD:
                                // A user who is not logged in gets only the login dialog, and the
                                // download waits for a later click.
                                if (!account.isLoggedIn()) {
                                    new LoginDialogFragment().show(fm, "LOGIN_DIALOG");
                                } else {
                                    // with a single customer or no mode choice, download directly
                                    if (preferences.count() == 1 || !account.isDownloadModeSelectable()) {
                                        // Closes a mode dialog left open by an earlier click
                                        // before the download starts.
                                        if (dialog != null)
                                            dialog.dismiss();
                                        // start download process
                                        Intent intent = new Intent(tab.getContext(), DownloadUpdatesActivity.class);
                                        // Ensures the fragment is still attached before starting
                                        // the activity, and fails loudly with
                                        // IllegalStateException if it is not.
                                        if (tab.getHost() == null) {
                                            throw new IllegalStateException("Fragment " + tab + " not attached to Activity");
                                        }
                                        tab.startActivityForResult(intent, -1);
                                    } else {
                                        // Without a context no dialog can be built, so the click
                                        // ends here.
                                        if (tab.getContext() == null)
                                            return;
                                        // A new dialog replaces the field on each such click, and
                                        // both button handlers below close the one they belong to.
                                        dialog = new Dialog(tab.getContext());
                                        dialog.setTitle("Select Download Mode");
                                        dialog.setContentView(R.layout.dialog_download_mode);
                                        dialog.findViewById(R.id.button_full_download).setOnClickListener(view -> {
                                            dialog.dismiss();
                                            tab.startActivityForResult(new Intent(tab.getContext(), DownloadUpdatesActivity.class), -1);
                                        });
                                        // The custom download starts with startActivity, so unlike
                                        // the full download it has no request code.
                                        dialog.findViewById(R.id.button_custom_download).setOnClickListener(view -> {
                                            dialog.dismiss();
                                            tab.startActivity(new Intent(tab.getContext(), CustomDownloadActivity.class));
                                        });
                                        dialog.show();
                                    }
                                }
                                break;

                            default: // do nothing otherwise
                                break;
                        }
                    }
                });

            }
        };
        updatesHeader.actionButton.setOnClickListener(update);
        updatesCell.setOnClickListener(update);
    }

    public void updateViews() {
        // Provide latency details if the assortment has been retrieved.
        final Date lastSuccess = account.getLastUpdateDate();
        // A null date means no update was ever recorded, so only the no-previous-update text is
        // shown and the assortment counts are skipped.
        boolean hasSuccess = lastSuccess != null;

        if (!hasSuccess) {
            updatesCell.titleView.setText(R.string.statusTab_noPreviousUpdate);
        } else {
            // Let them know when they last updated
            boolean wasSuccessful = account.wasLastUpdateSuccessful();

            String when = account.formatDate(lastSuccess);

            List<Assortment> assortments = customerRepository.getAssortments();

            List<Assortment> partialUpdates = customerRepository.filterUpdated(assortments);

            // Both counts are unique codes: all assortments against those that filterUpdated
            // returns. Example: 10 unique codes with 7 updated gives the "7 of 10" text; equal
            // counts, including 0 and 0, give the all-updated text.
            int totalItems = customerRepository.countUniqueCodes(assortments);
            int totalUpdatedItems = customerRepository.countUniqueCodes(partialUpdates);

            String str;
            if (wasSuccessful)
                str = context.getString(R.string.statusTab_lastUpdatedAt, when);
            else
                str = context.getString(R.string.statusTab_lastUpdateFailedAt, when);

            final String partialStr;
            if (totalUpdatedItems == totalItems)
                partialStr = context.getString(R.string.all_customers_were_updated);
            else
                partialStr = context.getString(R.string.d_of_d_customers_were_updated, totalUpdatedItems, totalItems);

            // The count line is added on a second line only when its resource text is not empty.
            if (!partialStr.isEmpty())
                str += "\n" + partialStr;

            updatesCell.titleView.setText(str);
        }

        // How many customers do we have?
        final int customerCount = preferences.count();
        final String customerName = account.getCustomerLabel();

        // The plural form is picked by customerCount, and the count and the customer label are
        // then passed as the two format arguments.
        final String customerTitle = context.getResources().getQuantityString(
                R.plurals.statusTab_nCustomersAvailable,
                customerCount,
                customerCount,
                customerName);
        customersHeader.titleView.setText(customerTitle);

        // Have we selected a customer?
        final Customer customer = account.getSelectedCustomer();
        if (customer != null) {
            customerCell.setDetailsVisible(true);
            customerCell.setIconResource(R.drawable.fa_user);
            customerCell.setTitle(customer.getDisplayName());

            CustomerSummary summary = new CustomerSummary(account, customer);
            // When both line sets are empty the cell shows a fixed text, disables its details and
            // hides the info list.
            if (summary.hasNoDetails()) {
                customerCell.setDetailsText("NO DETAILS");
                customerCell.setDetailsEnabled(false);
                customerCell.infoList.setVisibility(View.GONE);
            } else {
                // expanded true calls collapse and shows the recent order lines; false calls
                // expand and shows the balance lines.
                if (expanded) {
                    customerCell.collapse();
                    customerCell.setCustomerInfo(summary.getRecentOrderLines(), context);
                } else {
                    customerCell.expand();
                    customerCell.setCustomerInfo(summary.getBalanceLines(), context);
                }
            }
        } else {
            // With no selected customer the cell switches to the crossed user icon and the
            // not-selected title, and its details are hidden.
            customerCell.setIconResource(R.drawable.fa_user_x);
            customerCell.setTitle(context.getString(R.string.statusTab_noCustomerSelected));
            customerCell.setDetailsVisible(false);
        }
    }
}
