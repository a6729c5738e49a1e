package net.zensanix.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import net.zensanix.app.R;
import net.zensanix.app.activities.DownloadUpdatesActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.LoginDialogFragment;
import net.zensanix.app.dialogs.SimpleListDialog;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.helpers.HeaderCell;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanResult;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.OrderServer;

/**
 * The app's own paths to its common states: launch from the launcher intent, log in through the
 * login dialog, run DownloadUpdatesActivity to its end.
 */
public final class AppFlow {
    private AppFlow() {
    }

    /** MainActivity from the manifest's launcher intent, created, started and resumed. */
    public static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(MainActivity.class, launcher);
    }

    /** Builds, sets up and resumes the activity for an intent (e.g. one the app started). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        Live.track();
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Wait.idle();
        return activity;
    }

    /**
     * For a test's @After: pauses, stops and destroys the activities of this test, as Android does
     * when they go, so none (nor its ViewModels) stays subscribed on the app's bus (Robolectric keeps
     * the app's static parts, e.g. MainThreadBus, from one test to the next).
     */
    public static void closeAll() {
        endActivities();
        Wait.idle();
    }

    /** closeAll without running the main looper. */
    private static void endActivities() {
        for (Activity activity : new ArrayList<>(Live.resumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        for (Activity activity : new ArrayList<>(Live.started)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
        }
        for (Activity activity : new ArrayList<>(Live.created)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
    }

    /** The activities of the current application that are resumed / started (AppFlow.start registers it). */
    private static final class Live {
        static final Set<Activity> resumed = new LinkedHashSet<>();
        static final Set<Activity> started = new LinkedHashSet<>();
        static final Set<Activity> created = new LinkedHashSet<>();
        static Application tracked;

        static void track() {
            Application app = RuntimeEnvironment.getApplication();
            if (app == tracked) return;
            endActivities();
            try {
                Statics.joinThisApp();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            tracked = app;
            resumed.clear();
            started.clear();
            created.clear();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityStarted(Activity activity) { started.add(activity); }
                @Override public void onActivityResumed(Activity activity) { resumed.add(activity); }
                @Override public void onActivityPaused(Activity activity) { resumed.remove(activity); }
                @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
                @Override public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                @Override public void onActivityDestroyed(Activity activity) { created.remove(activity); }
            });
        }
    }

    /** The activity the given one started last, of the given type (fails if it started another). */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return start(type, next);
    }

    /** Puts the device on Wi-Fi (Robolectric starts it on mobile data only, which the app warns about). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the Ordering tab's UPDATE button; without a login this opens the login dialog. */
    public static void clickUpdates(MainActivity main) {
        OrderListFragment ordering = fragment(main, OrderListFragment.class);
        ((HeaderCell) ordering.requireView().findViewById(R.id.headerUpdates)).actionButton.performClick();
        Wait.idle();
    }

    /** Fills the open login dialog as a user would and presses its OK button. */
    public static void submitLogin(MainActivity main, String server, String user, String password) {
        LoginDialogFragment login = fragment(main, LoginDialogFragment.class);
        Dialog dialog = login.requireDialog();
        ((EditText) dialog.findViewById(R.id.edit_server_url)).setText(server);
        ((EditText) dialog.findViewById(R.id.edit_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }

    /**
     * From the app's start: logs in to the server with the seed account through the login dialog,
     * runs the DownloadUpdatesActivity it opens until its end dialog shows (failing unless every
     * download succeeded), presses OK and returns the MainActivity that reopens.
     */
    public static MainActivity logInAndDownload(OrderServer server) {
        return logInAndDownload(server, TestServer.PASSWORD, done -> {
            String texts = Views.texts(done);
            if (!texts.contains(RuntimeEnvironment.getApplication().getString(R.string.downloads_finished_title)) || !texts.contains(", 0 failed")) {
                throw new AssertionError("download did not end cleanly:\n" + texts);
            }
        });
    }

    /** As logInAndDownload(server), with that password; checkEnd checks the download screen's end dialog before OK. */
    public static MainActivity logInAndDownload(OrderServer server, String password, Consumer<Dialog> checkEnd) {
        onWifi();
        MainActivity main = launch();
        clickUpdates(main);
        submitLogin(main, TestServer.address(server), TestServer.USER, password);
        DownloadUpdatesActivity download = startNext(main, DownloadUpdatesActivity.class);
        Dialog done = waitForDownloads(download);
        checkEnd.accept(done);
        ((androidx.appcompat.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        main.finish();
        return startNext(download, MainActivity.class);
    }

    /** Waits until the download screen shows its closing dialog (finished, or failed) and returns it. */
    public static Dialog waitForDownloads(Activity download) {
        String finished = download.getString(R.string.downloads_finished_title);
        String failed = download.getString(R.string.download_failed_title);
        Wait.until("downloads finished", () -> {
            Dialog d = Views.latestDialog();
            if (d == null || !d.isShowing()) return false;
            String texts = Views.texts(d);
            return texts.contains(finished) || texts.contains(failed);
        });
        return Views.latestDialog();
    }

    /** On the Ordering tab: opens the customer chooser by its CHOOSE button and taps the customer of that name. */
    public static void chooseCustomer(MainActivity main, String name) {
        OrderListFragment ordering = fragment(main, OrderListFragment.class);
        ((HeaderCell) ordering.requireView().findViewById(R.id.headerSelectCustomer)).actionButton.performClick();
        Wait.idle();
        ListView customers = fragment(main, CustomerChooserDialog.class).requireDialog()
                .findViewById(R.id.listView_chooseCustomerDialog);
        PrintingFlow.clickRow(customers, name);
    }

    /**
     * On the Ordering tab (a customer chosen): taps New order and the order type of that name in
     * the type dialog (the tab's list must be tall enough to hold the cell: @Config(qualifiers = "h3000dp")).
     */
    public static void newOrder(MainActivity main, String orderType) {
        fragment(main, OrderListFragment.class).requireView().findViewById(R.id.actionCellNewOrder).performClick();
        Wait.idle();
        PrintingFlow.clickRow(((SimpleListDialog) Views.latestDialog()).listView, orderType);
    }

    /** Chooses the customer, opens a new order of type Order and returns the edit screen it starts (MainActivity goes to the back). */
    public static OrderEditActivity editNewOrder(MainActivity main, String customer) {
        chooseCustomer(main, customer);
        newOrder(main, "Order");
        PrintingFlow.sendToBack(main);
        return startNext(main, OrderEditActivity.class);
    }

    /** A scanner back end's reading, posted on the app's bus as they post it. */
    public static void scan(String code) {
        MainThreadBus.post(new ScanResult(code, "SPP input"));
        Wait.idle();
    }

    /** A DataWedge scanner reads the code. */
    public static void scanByDataWedge(Context context, String code) {
        context.sendBroadcast(new Intent("zz.data.wedge").putExtra("com.symbol.datawedge.data_string", code));
        Wait.idle();
    }

    /** The fragment of that type the activity holds (fails if none). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity.getClass().getSimpleName());
    }
}
