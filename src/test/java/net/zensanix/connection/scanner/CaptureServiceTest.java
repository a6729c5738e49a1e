/*
 * Tests the app's scanner manager against a local scanner service that listens on its default port
 * and records the methods clients call on it. The test instance subscribes to the main-thread bus,
 * so scans the app posts land in the scans list. The first test finds that, with an empty app key
 * in the resources, going to the foreground calls nothing on the service and adds no source. The
 * second connects a manager itself with fixed test credentials and the app's own listener. It then
 * follows one device through the connected toast, a scan, and release with the disconnected toast.
 */
package net.zensanix.connection.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.client.CaptureClient;
import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanResult;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import capture.StandInCaptureService;

/**
 * Scanners reached through the Capture service (its stand-in on localhost:18481). The service
 * takes only apps that name themselves with a developer id and app key, which the build supplies
 * in R.string.capture_developer_id and R.string.capture_app_key (empty in this tree).
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureServiceTest {
    /**
     * Device id registered with the service and used again when asking it to scan.
     */
    private static final String GUID = "{5A4C6F2E-0000-4000-8000-000000000001}";
    /**
     * Filled by onScan on each ScanResult the bus delivers.
     */
    private final List<ScanResult> scans = new ArrayList<>();
    private StandInCaptureService service;

    @Subscribe
    public void onScan(ScanResult scan) {
        scans.add(scan);
    }

    @Before
    public void setUp() throws Exception {
        service = new StandInCaptureService(StandInCaptureService.DEFAULT_PORT);
        service.setWaitMillis(200);
        // Registers one device; its name is what the connected and disconnected toasts show.
        service.addDevice(GUID, "Stand-in S700", 0x00010001);
        // From here onScan receives ScanResult posts; tearDown unregisters before closing the
        // service.
        MainThreadBus.register(this);
    }

    @After
    public void tearDown() {
        MainThreadBus.unregister(this);
        // Leaves the foreground if the first test entered it.
        Foreground.leave();
        service.close();
    }

    @Test
    public void withoutTheBuildsAppKeyTheAppLeavesTheServiceAlone() throws Exception {
        // Precondition for this test: the build's resources hold an empty app key.
        assertEquals("", RuntimeEnvironment.getApplication().getString(R.string.capture_app_key));
        Foreground.launch();
        // Gives the app time to reach the service before the test checks that nothing was called.
        Thread.sleep(300);
        Wait.idle();
        assertTrue(service.methodsCalled().isEmpty());
        // The manager's singleton holds no scanner source either.
        assertTrue(BelvoMexScannerManager.getInstance().sources.isEmpty());
    }

    @Test
    public void withAnAppKeyTheServicesScannerDeliversScans() throws Exception {
        // As start() does with the build's values; the app's own listener turns events into scans.
        Field listener = BelvoMexScannerManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // A manager of the test's own, released in finally so later tests don't inherit its
        // connection.
        BelvoMexScannerManager.CaptureManager capture = new BelvoMexScannerManager.CaptureManager();
        // The app id is android: followed by the package name, with fixed developer id and app
        // key.
        capture.connect(new AppCredentials("android:" + RuntimeEnvironment.getApplication().getPackageName(), "test-developer", "test-app-key"),
                (CaptureClient.Listener) listener.get(BelvoMexScannerManager.getInstance()));
        try {
            Wait.until("Capture scanner", () -> BelvoMexScannerManager.getInstance().sources.size() == 1);
            // The source is added on the service's thread; its toast follows on the main thread.
            String connected = ZensaNixApp.getAppContext().getString(R.string.toast_scannerConnected, "Stand-in S700");
            Wait.until("connected toast", () -> connected.equals(ShadowToast.getTextOfLatestToast()));
            // The scan is repeated until the service returns 1.
            Wait.until("device opened", () -> service.scan(GUID, "5901234123457", 19) == 1);
            Wait.until("scan", () -> scans.size() == 1);
            assertEquals("5901234123457", scans.get(0).label);
            // The app reports this scan's symbology by name, as EAN 13.
            assertEquals("EAN 13", scans.get(0).symbology);
        } finally {
            capture.release();
        }
        // After release the source list empties, and the disconnected toast names the same device.
        Wait.until("Capture scanner gone", () -> BelvoMexScannerManager.getInstance().sources.isEmpty());
        assertEquals(ZensaNixApp.getAppContext().getString(R.string.toast_scannerDisconnected, "Stand-in S700"), ShadowToast.getTextOfLatestToast());
    }
}
