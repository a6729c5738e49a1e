package net.zensanix.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.MainPagerAdapter;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LoginDialogFragment;
import net.zensanix.app.dialogs.OrderCreateDialog;
import net.zensanix.app.dialogs.PrintingFormatDialog;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.app.mode.OrderActionFactory;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.CustomerDatabase;
import net.zensanix.dao.impls.DocumentDatabase;
import net.zensanix.dao.impls.SearchFilterDatabase;
import net.zensanix.dao.impls.UserDatabase;
import net.zensanix.data.db.AssortmentDatesDatabase;
import net.zensanix.database.Permissions;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.helpers.UploadQueue;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.model.batch.Batch;
import net.zensanix.model.batch.BatchLabel;
import net.zensanix.model.batch.BatchManager;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanResult;
import net.zensanix.scanui.SingleScanFragment;
import net.zensanix.ui.debug.DebugActivity;
import net.zensanix.ui.ezpair.model_selection.ModelSelectionActivity;

/**
 * The launcher: a pager of tabs (Ordering, and Printing and Documents when the settings enable
 * them) under an options menu. It is the host the tabs' dialogs report to, and it takes the orders
 * the order screens hand over for sending.
 */
public class MainActivity extends AppCompatActivity implements OrderCreateDialog.OrderCreateListener,
        LoginDialogFragment.LoginListener, CustomerChooserDialog.OnCustomerSelectedListener,
        ScanResultsDialogFragment.ScanResultListener, LabelBatchDialog.LabelBatchListener,
        PrintingFormatDialog.PrintingFormatListener, CopyOrderDialog.CopyOrderListener {

    /** Extra carrying an Order to queue for upload. */
    public static final String INTENT_ORDER_FOR_SENDING = "INTENT_ORDER_FOR_SENDING";
    /** Extra carrying a ScanResult for the Printing tab. */
    public static final String INTENT_SCAN_FOR_PRINTING = "INTENT_SCAN_FOR_PRINTING";

    private AppSettings settings;
    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private LinearLayout tabStrip;
    private boolean printingEnabled;
    private boolean documentsEnabled;
    private ScanResult pendingScan;
    private boolean resumed;

    /**
     * Resets the app: clears the settings (keeping the server and login when retainCredentials is
     * set), deletes the downloaded databases and starts a fresh MainActivity in a new task.
     */
    public static void restart(Activity activity, boolean retainCredentials) {
        ZensaNixApp.appComponent.appSettings().resetPreferences(retainCredentials, retainCredentials);
        UserDatabase.deleteDatabase();
        CatalogDatabase.deleteAllCatalogs();
        CustomerDatabase.deleteAll();
        SearchFilterDatabase.deleteAll();
        DocumentDatabase.reset();
        AssortmentDatesDatabase.clearAssortmentDates(activity.getApplicationContext());

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Brings MainActivity back to the front on its Printing tab and hands it the scan, which the
     * tab handles like a scan of its own.
     */
    public static void showPrintTabForScan(Activity activity, ScanResult scan) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(INTENT_SCAN_FOR_PRINTING, scan);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = ZensaNixApp.appComponent.appSettings();
        printingEnabled = settings.isPrintingEnabled();
        documentsEnabled = settings.isDocumentsEnabled();

        tabStrip = findViewById(R.id.main_tabs);
        viewPager = findViewById(R.id.main_pager);
        pagerAdapter = new MainPagerAdapter(this);
        pagerAdapter.populateTabs();
        // Every tab stays alive, so the Printing tab hears scans and permission results while the
        // Ordering tab is shown.
        viewPager.setOffscreenPageLimit(Math.max(1, pagerAdapter.fragments.size() - 1));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markSelectedTab(position);
            }
        });
        buildTabStrip();

        // A recreated activity has already handled the extras of its intent.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A download may have switched the Printing or Documents tab on or off: start over with
        // the new set of tabs.
        if (printingEnabled != settings.isPrintingEnabled() || documentsEnabled != settings.isDocumentsEnabled()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        deliverPendingScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    private void handleIntent(Intent intent) {
        Order order = intent.getParcelableExtra(INTENT_ORDER_FOR_SENDING);
        if (order != null) {
            // Removed so the order is queued once, however often the intent is read again.
            intent.removeExtra(INTENT_ORDER_FOR_SENDING);
            viewPager.setCurrentItem(0);
            UploadQueue.getInstance().enqueue(order);
        }
        ScanResult scan = intent.getParcelableExtra(INTENT_SCAN_FOR_PRINTING);
        if (scan != null) {
            intent.removeExtra(INTENT_SCAN_FOR_PRINTING);
            pendingScan = scan;
        }
    }

    /**
     * Shows the Printing tab and gives it the waiting scan once the tab is resumed. Without a
     * Printing tab the scan is dropped.
     */
    private void deliverPendingScan() {
        if (pendingScan == null || !resumed) return;
        int position = printingTabPosition();
        if (position < 0) {
            pendingScan = null;
            return;
        }
        viewPager.setCurrentItem(position);
        PrintingTabFragment tab = findPrintingTab();
        if (tab != null && tab.isResumed()) {
            ScanResult scan = pendingScan;
            pendingScan = null;
            tab.onScanEvent(scan);
        } else {
            // The pager adds its fragments on its first layout; try again after it.
            viewPager.post(this::deliverPendingScan);
        }
    }

    private int printingTabPosition() {
        for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
            if (pagerAdapter.fragments.get(i) instanceof PrintingTabFragment) return i;
        }
        return -1;
    }

    /** The Printing tab the fragment manager holds, which after a restore is not the adapter's. */
    private PrintingTabFragment findPrintingTab() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrintingTabFragment) return (PrintingTabFragment) fragment;
        }
        return null;
    }

    private void buildTabStrip() {
        tabStrip.removeAllViews();
        for (int i = 0; i < pagerAdapter.titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(pagerAdapter.titles.get(i));
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        markSelectedTab(viewPager.getCurrentItem());
    }

    private void markSelectedTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
    }

    // =========================================================================
    // Options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_main_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_main_download_documents:
                startActivity(new Intent(this, DownloadDocumentsListActivity.class));
                return true;
            case R.id.action_main_debug:
                startActivity(new Intent(this, DebugActivity.class));
                return true;
            case R.id.action_main_test:
                startActivity(new Intent(this, TestActivity.class));
                return true;
            case R.id.action_main_ezpair_models:
                startActivity(new Intent(this, ModelSelectionActivity.class));
                return true;
            case R.id.action_main_label_batch_settings:
                startActivity(new Intent(this, TempLabelBatchSettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // =========================================================================
    // The Printing tab's cells (section_labels)

    /** The customer's search filters, with no batch: a chosen item prints at once or opens the label editor. */
    public void onClickBrowseSearchFilters(View view) {
        Customer customer = settings.getCustomer();
        CatalogLabelActivity.start(this, customer.name, 2, customer, null, null, null);
    }

    /** The camera scanner, once permitted; the Printing tab handles its scan as a scanner's. */
    public void onClickScanUsingCamera(View view) {
        PermissionHelper.requestWithRationale(this, PermissionHelper.PermissionRequest.USE_SOFTSCANER);
    }

    // =========================================================================
    // Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100: printer discovery, asked for by the Printing tab's device section.
        if (requestCode == 100) {
            PrintingTabFragment tab = findPrintingTab();
            if (tab != null) tab.onPermissionsResult(requestCode, grantResults);
            return;
        }
        // The camera for the login dialog's QR scan or the Printing tab's camera cell.
        if (requestCode == PermissionHelper.PermissionRequest.USE_SOFTSCANER.ordinal()) {
            if (Permissions.allGranted(grantResults)) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // One read fills the login; the continuous scanner is for order screens (it needs a ModelListener host).
                transaction.add(new SingleScanFragment(), "SoftScan");
                transaction.commitAllowingStateLoss();
            } else {
                Toast.makeText(this, R.string.camera_permission_required, Toast.LENGTH_LONG).show();
            }
        }
    }

    // =========================================================================
    // Dialog listeners

    @Override
    public void onOrderCreated(Order order) {
        OrderActionFactory.INSTANCE.forOrder(order).openEdit(this);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onOrderCopied(Order order) {
        OrderActionFactory.INSTANCE.forOrder(order).openEdit(this);
    }

    @Override
    public void onCopyCancelled() {
    }

    /**
     * Stores the server and login and, when they make a usable configuration, counts the user as
     * logged in and starts the download, which is what proves the login. Otherwise the login
     * dialog comes back.
     */
    @Override
    public void onLoginAttempt(String server, String username, String password) {
        settings.setServerUrl(server);
        settings.setLoginUsername(username);
        settings.setLoginPassword(password);
        if (settings.isValidServerConfig(settings.getFullServerUrl(), username, password)) {
            settings.markAuthenticated();
            DownloadUpdatesActivity.start(this);
        } else {
            Toast.makeText(this, R.string.login_invalid, Toast.LENGTH_LONG).show();
            new LoginDialogFragment().show(getSupportFragmentManager(), "LOGIN_DIALOG");
        }
    }

    @Override
    public void onLoginCancelled() {
    }

    /** The chosen customer becomes the session's customer, and the tabs hear of it. */
    @Override
    public void onCustomerSelected(Customer customer) {
        settings.setCustomer(customer);
        MainThreadBus.post(customer);
    }

    /** An item picked from the Printing tab's scan results becomes a label. */
    @Override
    public void onScanResultSelected(Transaction pick) {
        PrintingTabFragment tab = findPrintingTab();
        if (tab != null) tab.addLabel(pick);
    }

    @Override
    public void onBatchSelected(BatchLabel forBatch, Batch selectedBatch) {
        // A label of another format is refused, and BatchManager says so.
        if (BatchManager.INSTANCE.addLabelToBatch(forBatch, selectedBatch)) {
            Toast.makeText(this, R.string.added_label_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancelled3() {
    }

    /** A new batch is named and saved before the label is added to it. */
    @Override
    public void onBatchCreated(String batchName, BatchLabel forBatch) {
        final Batch batch = BatchManager.INSTANCE.createBatch(settings.getDefaultBatchSettings());
        batch.customerName = batchName;
        BatchManager.INSTANCE.saveBatch(batch);
        if (BatchManager.INSTANCE.addLabelToBatch(forBatch, batch)) {
            Toast.makeText(this, R.string.added_label_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFormatSelected(String selectedFormatName) {
        settings.setSelectedLabelFormat(selectedFormatName);
    }

    @Override
    public void onCancelled2() {
    }
}
