/*
 * Runs a download whose scope the user chooses: first the settings, then catalogs, documents and
 * item files for the customers the user picks. onCreate shows a customer-list download fragment
 * and starts the settings download through that fragment's callback. When the fragment reports
 * completion, catalogs are purged and a picker lists every customer from the repository.
 * Confirming the picked customers swaps in the shared download queue fragment and queues all the
 * downloads, then shows the startup dialog. Error and cancel dialogs leave through
 * openMainActivity.
 */
package net.zensanix.app.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.CustomerListDownloadFragment;
import net.zensanix.app.fragments.DownloadBaseActivity;
import net.zensanix.app.fragments.DownloadFilesFragment;
import net.zensanix.app.fragments.SelectCustomersFragment;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.data.Logger2;
import net.zensanix.helpers.DownloadRequests;
import net.zensanix.model.AssortmentListing;
import net.zensanix.model.Customer;
import net.zensanix.model.SearchFilter;
import net.zensanix.query.SqlBuilder;

/**
 * Downloads a subset of the data, determined by the user.
 */
public class CustomDownloadActivity extends DownloadBaseActivity
    implements CustomerListDownloadFragment.DownloadCallback,
                  DownloadFilesFragment.DownloadProgressListener,
                  SelectCustomersFragment.SelectCustomersListener {

    /**
     * Set in onCustomersSelected and read later by the confirm button's handler, so it holds
     * whichever selection was made last before OK was pressed.
     */
    private ArrayList<Customer> selectedCustomers;
    private CustomerRepository customerRepository = ZensaNixApp.appComponent.getCustomerRepository();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_download);
        // Created before the settings download starts because the download's callback comes from
        // this fragment.
        final CustomerListDownloadFragment dl = CustomerListDownloadFragment.newInstance();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frameLayoutFragment, dl);
        transaction.commit();

        // If opening the settings download throws, the error is logged and shown here, as dl is
        // not attached yet.
        try {
            DownloadRequests.createSettingsDownload(dl.createSettingsCallback()).load();
        } catch (IOException e) {
            Logger2.Holder.getInstance().logThrowable(e);
            onError(getString(R.string.error_opening_settings));
        }
    }

    @Override
    public final void onError(String message) {
        // The dialog's single button goes to openMainActivity, so an error leaves this screen
        // rather than offering a retry.
        new AlertDialog.Builder(this)
                .setTitle("Download error")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        openMainActivity();
                    }
                })
                .show();
    }

    @Override
    public final void onComplete() {
        // Catalog data is purged using the assortments currently stored for the user, before any
        // new catalogs are queued.
        CatalogDatabase.purgeCatalogs(UserDatabase.getInstance().getAssortments());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The picker receives a new ArrayList built from the repository's full customer list.
        transaction.replace(R.id.frameLayoutFragment, SelectCustomersFragment.newInstance(
                new ArrayList<Customer>(customerRepository.getAllCustomers())));
        transaction.commit();
    }

    @Override
    public final void onSelectionCancelled() {
        // Yes leaves through openMainActivity, while No has a null listener, so it only closes the
        // dialog and leaves the picker showing.
        new AlertDialog.Builder(this)
                .setTitle("Cancel")
                .setMessage("Cancel choosing customers?")
                .setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        openMainActivity();
                    }
                })
                .setNegativeButton(R.string.no_text, null)
                .show();
    }

    @Override
    public final void onCustomersSelected(ArrayList<Customer> models) {
        // Kept in a field because the anonymous click handler below reads selectedCustomers, not
        // the models parameter.
        selectedCustomers = models;

        AlertDialog.Builder alert =
                new AlertDialog.Builder(this)
                        .setTitle("Confirm customers")
                        .setMessage(this.getResources().getQuantityString(
                                R.plurals.select_these_n_customers, models.size(), models.size()))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.frameLayoutFragment, downloadQueue);
                                // commitNow attaches the queue fragment synchronously, before the
                                // download calls below run, instead of on a later frame as commit
                                // would.
                                transaction.commitNow();

                                UserDatabase ud = UserDatabase.getInstance();
                                //  Download the needed catalogs
                                Set<String> customerIds = new HashSet<>();
                                for (Customer c : selectedCustomers) {
                                    customerIds.add(c.custId);
                                }
                                // appendList adds the customer ids to the IN clause, and their
                                // values are passed separately through getArgs. Grouping by
                                // assortment and OrderType returns one listing per pair, so a
                                // catalog shared by several customers is queued once per pair, not
                                // once per customer.
                                SqlBuilder query = new SqlBuilder("WHERE CustID IN").appendList(
                                        customerIds
                                ).append("GROUP BY assortment, OrderType");

                                for (AssortmentListing a : ud.getSession().assortmentListingDao.queryRaw(query.sql.toString(), query.getArgs())) {
                                    downloadCatalog(a.label);
                                }

                                //  Download the document files
                                for (final Customer c : selectedCustomers) {
                                    downloadDocument(c);
                                }

                                //  Download the item files
                                for (SearchFilter add : ud.getTemplatesForCustomers(selectedCustomers)) {

                                    downloadItem(add);
                                }

                                // Label formats and receipts are queued whatever customers were
                                // chosen, and the startup dialog is shown once everything has been
                                // queued.
                                downloadLabelFormats();

                                downloadReceipts();

                                showStartupDialog();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);

        alert.show();
    }

}
