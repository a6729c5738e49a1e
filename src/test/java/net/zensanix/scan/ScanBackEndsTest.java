/*
 * Tests the scanning back ends the app starts, judged by the ScanResult objects it posts on its
 * main-thread bus and by the toasts and broadcasts it sends. startApp brings the app to the
 * foreground and records that it did. toBackground leaves only if the app was started, so tearDown
 * can call it whatever the test did. Three back ends are covered. The first is a broadcast scanner
 * whose intents count only while the app is in front. The second is a bound barcode service that
 * connects, shows its status, and turns AIM code ids into symbologies. The third is a scan API
 * that one app owns at a time through claim and suspend broadcasts.
 */
package net.zensanix.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.clbarcodeservice.MainService;
import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scanning follows the app into and out of the foreground; the rules of the back ends ScanManager
 * starts, as seen on the app's bus (scans reaching the screens: ScanToScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBackEndsTest {
    /**
     * Filled by onScan on each ScanResult the bus delivers.
     */
    private final List<ScanResult> scans = new ArrayList<>();
    private ZensaNixApp app;
    /**
     * True between startApp and toBackground, so leave is called once and only after a launch.
     */
    private boolean started;

    @Subscribe
    public void onScan(ScanResult scan) {
        scans.add(scan);
    }

    @Before
    public void setUp() {
        app = (ZensaNixApp) RuntimeEnvironment.getApplication();
        MainThreadBus.register(this);
    }

    @After
    public void tearDown() {
        MainThreadBus.unregister(this);
        toBackground();
    }

    private MainActivity startApp() {
        started = true;
        return Foreground.launch();
    }

    private void toBackground() {
        if (started) {
            Foreground.leave();
            started = false;
        }
    }

    /** Idles the main looper until n scans arrived. */
    private void awaitScans(int n) {
        // Waits for at least n scans, then asserts exactly n, so an extra scan also fails the
        // test.
        Wait.until(n + " scans", () -> scans.size() >= n);
        assertEquals(n, scans.size());
    }

    @Test
    public void dataWedgeScansArriveOnlyWhileTheAppIsInTheForeground() throws Exception {
        startApp();
        // The action and extras the app's receiver reads; the label type LABEL-TYPE-EAN13 must
        // come out as the symbology EAN13.
        app.sendBroadcast(new Intent("zz.data.wedge")
                .putExtra("com.symbol.datawedge.data_string", "0012345678905")
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-EAN13"));
        awaitScans(1);
        assertEquals("0012345678905", scans.get(0).label);
        assertEquals("EAN13", scans.get(0).symbology);

        toBackground();
        // Sent after leaving the foreground; after idling, the count must still be one.
        app.sendBroadcast(new Intent("zz.data.wedge").putExtra("com.symbol.datawedge.data_string", "0099"));
        Wait.idle();
        assertEquals(1, scans.size());
    }

    @Test
    public void eltaLiaServiceConnectsAndDeliversScansWithTheirSymbology() throws Exception {
        ComponentName component = new ComponentName("com.eltalia.clbarcodeservice", MainService.class.getName());
        // Makes the service appear running to the ActivityManager and hands its binder to
        // bindService for that component.
        MainService service = Robolectric.setupService(MainService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, service.onBind(new Intent()));
        // Printing is switched on before launch, because the status check below reads the Printing
        // tab.
        ZensaNixApp.appComponent.appSettings().load(new JSONObject().put("zensanix.settings.printing.enabled", "true"));

        MainActivity main = startApp();
        // Launching in front connects to the service, and the toast names the scanner.
        assertEquals(app.getString(R.string.toast_scannerConnected, "Eltalia scanner"), ShadowToast.getTextOfLatestToast());
        // With no Bluetooth scanner module chosen, the Printing tab shows the built-in scanner.
        View status = AppFlow.fragment(main, PrintingTabFragment.class).requireView().findViewById(R.id.cell_scanner_status);
        // The status cell's title is the connected string with the scanner's name.
        assertEquals(app.getString(R.string.scanner_name_connected, "Eltalia scanner"),
                ((TextView) status.findViewById(R.id.cell_title)).getText().toString());
        // The app asked the service to lead each code with its AIM code id.
        assertEquals(TransmitCodeIDType.AimCodeId, service.scanParameters.transmitCodeIdType);

        // The characters E and 0 form the AIM id ]E0, which the app reports as UPC/EAN while
        // passing the label through unchanged.
        service.scan("0012345678905", 'E', '0');
        awaitScans(1);
        assertEquals("UPC/EAN", scans.get(0).symbology);
        assertEquals("0012345678905", scans.get(0).label);

        toBackground();
        // Leaving the foreground ends the service link, with a toast naming the scanner.
        assertEquals(app.getString(R.string.toast_scannerDisconnected, "Eltalia scanner"), ShadowToast.getTextOfLatestToast());
    }

    /** The ScanAPI (Socket Mobile profile) is one owner at a time: the app claims it and yields it to another app. */
    @Test
    public void socketMobileClaimsTheScanApiAndYieldsItToAnotherApp() {
        // The profile is set before startApp, so the launched app claims the scan API.
        ZensaNixApp.appComponent.appSettings().setScannerType(ConnectionProfile.SOCKET_MOBILE);
        startApp();
        // Exactly one ownership broadcast from this app so far: its claim.
        assertEquals(Collections.singletonList("com.app.scanapi.action.OWNERSHIP_CLAIM"), ownershipBroadcasts());

        // Another package claims the API, and the app must answer with suspended as its latest
        // ownership broadcast.
        app.sendBroadcast(new Intent("com.app.scanapi.action.OWNERSHIP_CLAIM").putExtra("com.app.scanapi.extra.PACKAGE", "com.other.scanner.app"));
        Wait.idle();
        List<String> sent = ownershipBroadcasts();
        assertEquals("com.app.scanapi.action.OWNERSHIP_SUSPENDED", sent.get(sent.size() - 1));
    }

    /** The ownership broadcasts this app sent, in order. */
    private List<String> ownershipBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Keeps only scan API actions that carry this app's package in the extra, so the
            // test's own claim for the other package is left out.
            if (intent.getAction().startsWith("com.app.scanapi.action.") && app.getPackageName().equals(intent.getStringExtra("com.app.scanapi.extra.PACKAGE"))) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }
}
