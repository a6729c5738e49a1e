/*
 * Base activity for screens that work on one customer and order type. onCreate asks the subclass
 * for both values and then opens three things for them: a catalog database, a customer database
 * and the matching assortment. Subclasses read all three through protected fields. For a scanned
 * sku it builds a display row from the catalog entry, the order history and the UPCs. Both the
 * camera button and the soft-scan menu item request the soft-scanner permission. The permission
 * callback then attaches a continuous or single scan fragment, or shows a toast if the permission
 * is denied.
 */
package net.zensanix.app.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.zensanix.RowType;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.OrderHistoryDialogFragment;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.database.Permissions;
import net.zensanix.catalog.Assortment;
import net.zensanix.customers.repository.SqliteAssortmentRepository;
import net.zensanix.helpers.CatalogPicker;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.model.Customer;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;
import net.zensanix.repo.AppSettings;
import net.zensanix.repo.NameResolver;
import net.zensanix.repo.TextListener;
import net.zensanix.scanui.ContinuousScanFragment;
import net.zensanix.scanui.SingleScanFragment;

/**
 * Base for screens tied to one customer and order type. Subclasses supply both through getCustomer and
 * getOrderType, which run inside this onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity implements TextListener, NameResolver {
    private static final String TAG = "a";

    /**
     * These fields are assigned once in onCreate and stay null until then, so subclasses may only
     * read them after calling super.onCreate.
     */
    protected CatalogDatabase inventory;
    protected CustomerDatabase priceLookup;
    protected Customer customer;
    protected String orderType;
    protected Assortment scanConfig;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // customer and orderType must be set before the catalog, customer database and assortment
        // are opened, because all three use them. The subclass getters run before the subclass's own
        // onCreate body, so they cannot rely on fields assigned there.
        this.customer = getCustomer();
        this.orderType = getOrderType();

        this.inventory = CatalogDatabase.openCatalog(this.customer, this.orderType);
        this.priceLookup = CustomerDatabase.openCustomer(this.customer);

        // The assortment repository is built on the base context and looked up with the same
        // customer and order type as the catalog.
        this.scanConfig = new SqliteAssortmentRepository(getBaseContext()).findAssortment(this.customer, this.orderType);
    }

    /**
     * Uses the View-parameter signature Android expects for onClick handlers declared in a layout,
     * and makes the same permission request as the soft-scan menu item.
     */
    public void onClickScanUsingCamera(View view) {
        PermissionHelper.requestWithRationale(this, PermissionHelper.PermissionRequest.USE_SOFTSCANER);
    }

    /**
     * The soft-scan item is consumed here by returning true. Other items go to AppCompatActivity.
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
     * Builds a row with no order detail. CatalogPicker picks one entry from the customer's
     * assortments for the sku, and that entry is combined with the customer's order history and
     * the catalog UPCs for the same sku.
     */
    @Override public RowType resolveRowType(String sku) {
        Transaction orderItem = CatalogPicker.pickItem(inventory.fetchCustomerAssortments(sku));
        List<OrderInfo> pastOrders = priceLookup.getOrderHistory(sku);
        return new RowType.ItemDisplay(orderItem, pastOrders, inventory.getUpcsBySku(sku));
    }

    /**
     * Final, so every subclass shows the same history dialog for a sku, under the fragment tag
     * "HISTORY DIALOG".
     */
    @Override public final void onTransactionNumberClicked(String itemSku) {
        OrderHistoryDialogFragment history = OrderHistoryDialogFragment.newInstance(itemSku);
        history.show(getSupportFragmentManager(), "HISTORY DIALOG");
    }

    @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                     final int[] grantResults) {
        // Request code 100 is not a PermissionRequest ordinal and needs no further handling here
        if (requestCode == 100) { return; }

        // Any other request code is used as an index into PermissionRequest.values(), so it must
        // be a valid ordinal or the lookup throws ArrayIndexOutOfBoundsException.
        final PermissionHelper.PermissionRequest request = PermissionHelper.PermissionRequest.values()[requestCode];
        // PermissionHelper.resultFor reduces the per-permission grant array to one result constant
        // for the switch below.
        final int permissionResult = PermissionHelper.resultFor(grantResults);
        switch (permissionResult) {
            case PermissionHelper.PermissionResult.GRANTED:
                switch (request) {
                    case USE_SOFTSCANER:
                        AppSettings settings = ZensaNixApp.appComponent.appSettings();
                        // The app setting decides between the continuous and the single scan
                        // fragment; both are added as dialog fragments tagged "SoftScan".
                        androidx.fragment.app.DialogFragment scanFragment = settings.isContinuousScanEnabled() ?
                                new ContinuousScanFragment() : new SingleScanFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(scanFragment, "SoftScan");
                        // commitAllowingStateLoss does not throw when the activity state has
                        // already been saved, which can happen when a permission result arrives.
                        transaction.commitAllowingStateLoss();
                        break;
                    default:
                        String msg = String.format("RequestCode = %d has all permissions granted but no action code is assigned to the permission callback",
                                requestCode);
                        break;
                }
                break;
            case PermissionHelper.PermissionResult.DENIED:
                // Only the soft-scanner request shows a toast on denial. Other denied requests get
                // no visible response here.
                switch (request) {
                    case USE_SOFTSCANER:
                        showDeniedToast();
                        break;
                }

                String msg = "Permissions are denied for action " + request.toString();
                break;
            default:
                msg = "This code should not be reachable. Action is " + request.toString();
                break;
        }
    }

    /**
     * Both getters are package-private and abstract, so only subclasses in this package can supply
     * them. They are called from onCreate before any subclass field initialised in the subclass's
     * onCreate is set.
     */
    abstract Customer getCustomer();
    abstract String getOrderType();

    /**
     * Shown with LENGTH_LONG so the reason the scanner did not open stays readable.
     */
    private void showDeniedToast() {
        String message = "Camera permissions are required to use the software scanner";
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
