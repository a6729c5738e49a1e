/*
 * Hosts one catalog fragment, chosen by the search type in the intent, for adding items to an
 * order. The customer and order come from the intent through getCustomer and getOrder. onCreate
 * opens the order repository and the catalog for that order's type before it checks for restored
 * state, so both are ready after recreation too. A scan either closes the screen, when
 * popForScanEvents was requested, or opens OrderEditActivity for the scan. Choosing a search
 * filter restarts this activity in search-results mode.
 */
package net.zensanix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.LabelBatchFilterFragment;
import net.zensanix.app.fragments.OrderBrowseFragment;
import net.zensanix.app.fragments.OrderCatalogFragment;
import net.zensanix.app.fragments.OrderSearchFragment;
import net.zensanix.app.fragments.OrderSettingsDialog;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.events2.CartUpdatedEvent;
import net.zensanix.events2.TextWrapper;
import net.zensanix.helpers.KeyboardAndFileUtils;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.Customer;
import net.zensanix.model.Option;
import net.zensanix.model.Order;
import net.zensanix.model.SearchFilter;
import net.zensanix.repo.StatusListener;
import net.zensanix.scan.ScanResult;

public class CatalogOrderActivity extends BaseOrderActivity implements StatusListener {

    private static final String TAG2 = CatalogLabelActivity.class.getSimpleName();

    /**
     * When true, a scan only finishes this activity; when false, the scan opens the order editor.
     */
    private boolean popForScanEvents = false;

    @SuppressWarnings("unused")
    public static void start(Activity activity, String parentTitle, Integer searchType, Customer customer, Order order, Option category, SearchFilter
            searchFilter, boolean popForScanEvents) {
        // Extras are read back by onCreate, getCustomer, getOrder and getOrderType under these
        // exact keys.
        Intent intent = new Intent(activity, CatalogOrderActivity.class);

        intent.putExtra("PARAM_PARENT_TITLE", parentTitle);
        intent.putExtra("PARAM_SEARCH_TYPE", searchType);
        intent.putExtra("CUSTOMER", customer);
        intent.putExtra("ORDER", order);
        intent.putExtra("CATEGORY", category);
        intent.putExtra("PARAM_SEARCH_FILTER", searchFilter);
        intent.putExtra("PARAM_POP_FOR_SCAN_EVENTS", popForScanEvents);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment_activity);
        
        final Intent intent = getIntent();

        // Defaults to false when the extra is missing.
        popForScanEvents = intent.getBooleanExtra("PARAM_POP_FOR_SCAN_EVENTS", false);

        String parentTitle = intent.getStringExtra("PARAM_PARENT_TITLE");
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The action bar can be null for some themes, so the title is only set when it exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(parentTitle);
        }

        // Without a customer or order, setup stops here: the catalog is not opened and no fragment
        // is added.
        if (customer == null || order == null) return;

        orderRepository = OrderDaoHelper.Companion.getInstance();
        itemLoader = CatalogDatabase.openCatalog(customer, order.type);

        Option category = intent.getParcelableExtra("CATEGORY");
        SearchFilter searchFilter = intent.getParcelableExtra("PARAM_SEARCH_FILTER");

        // Keep screen on setting
        if (ZensaNixApp.appComponent.getSettings().keepScreenOn()) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restored fragments come back on their own; only a first start adds one.
        if (savedInstanceState != null) return;

        // A missing search type reads as 0, the browse fragment.
        final Integer searchType = intent.getIntExtra("PARAM_SEARCH_TYPE", 0);

        new StringBuilder("Search type = ").append(searchType);
        new StringBuilder("Customer = ").append(customer);
        new StringBuilder("Order id = ").append(order.id);

        // Create a new fragment and add it to the activity using a fragment transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        final Fragment fragment;
        final String TAG;

        // Same mapping as the label screen, but order fragments, each added under its own tag; any
        // unknown value browses.
        switch (searchType) {
            case 0:
                fragment = OrderBrowseFragment.newInstance(order, customer, category, popForScanEvents);
                TAG = OrderBrowseFragment.TAG;
                break;
            case 1:
                fragment = OrderCatalogFragment.newInstance(order, customer, category);
                TAG = OrderCatalogFragment.TAG7;
                break;
            case 2:
                fragment = LabelBatchFilterFragment.newInstance(customer);
                TAG = LabelBatchFilterFragment.TAG;
                break;
            case 3:
                fragment = OrderSearchFragment.newInstance(order, customer, searchFilter);
                TAG = OrderSearchFragment.TAG8;
                break;
            default:
                fragment = OrderBrowseFragment.newInstance(order, customer, category, popForScanEvents);
                TAG = OrderBrowseFragment.TAG;
                break;
        }

        transaction.replace(R.id.catalog_activity_fragment, fragment, TAG);
        transaction.commit();
    }
    @Override
    final Customer getCustomer() {
        return getIntent().getParcelableExtra("CUSTOMER");
    }

    @Override
    final String getOrderType() {
        // Reads the order type from the "ORDER" parcel, not from the order field.
        Order order = getIntent().getParcelableExtra("ORDER");
        return order.type;
    }

    @Override
    final Order getOrder() {
        return getIntent().getParcelableExtra("ORDER");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                // The settings dialog is opened for the current order type.
                OrderSettingsDialog.newInstance(orderType).show(getSupportFragmentManager(), OrderSettingsDialog.TAG);
                return true;

            case android.R.id.home:
                finish();

                KeyboardAndFileUtils.hideKeyboardForView(getCurrentFocus());

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Subscribe
    public void onScanEvent(ScanResult scan) {
        // In pop mode the scan only closes this screen and does not open the editor.
        if (popForScanEvents) {
            finish();
            return;
        }

        // Opens the order editor for this order and customer with the scan result.
        OrderEditActivity.startForScan(this, order, customer, scan);
    }

    @Subscribe
    public void onSharedPreferenceChangedEvent(TextWrapper event) {
        // Handle changes in the user's shared preferences

        switch (event.text) {
            // Only this preference key triggers a cart refresh; others are ignored.
            case "DISPLAY_EXTRA_ITEM_INFORMATION":
                MainThreadBus.post(new CartUpdatedEvent());
                break;
        }
    }

    @Override
    public final void onSearchFilterSelected(SearchFilter searchFilter) {
        // Restarts this activity in search mode (3) with the filter's template name as its title,
        // passing on the same customer, order and popForScanEvents.
        CatalogOrderActivity.start(this, searchFilter.templateName,
                3,
                customer,
                order,
                null,
                searchFilter,
                popForScanEvents);
    }
}
