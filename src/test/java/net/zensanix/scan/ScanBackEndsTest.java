package net.zensanix.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.clbarcodeservice.MainService;
import com.solvilio.mxconnect.service.MXConnectService;
import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.helpers.MainThreadBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Scanning follows the app into and out of the foreground, and each back end ScanManager starts
 * delivers its stand-in's scans as ScanResult on the app's bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBackEndsTest {
    private final List<ScanResult> scans = new ArrayList<>();
    private ZensaNixApp app;
    private ActivityController<MainActivity> main;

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

    /** The launcher opens MainActivity; the app comes to the foreground. */
    private void startApp() {
        // Android creates the manifest's providers as the process starts; Robolectric leaves it to us.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        idle();
    }

    /** The user leaves the app: after the process lifecycle's delay the app is in the background. */
    private void toBackground() {
        if (main != null) {
            main.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main = null;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until n scans arrived or 10 s passed. */
    private void awaitScans(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; scans.size() < n && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(n, scans.size());
    }

    @Test
    public void dataWedgeScansArriveOnlyWhileTheAppIsInTheForeground() throws Exception {
        startApp();
        app.sendBroadcast(new Intent("zz.data.wedge")
                .putExtra("com.symbol.datawedge.data_string", "0012345678905")
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-EAN13"));
        awaitScans(1);
        assertEquals("0012345678905", scans.get(0).label);
        assertEquals("EAN13", scans.get(0).symbology);

        toBackground();
        app.sendBroadcast(new Intent("zz.data.wedge").putExtra("com.symbol.datawedge.data_string", "0099"));
        idle();
        assertEquals(1, scans.size());
    }

    @Test
    public void unitechScanArrives() throws Exception {
        startApp();
        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "4006381333931\n"));
        awaitScans(1);
        assertEquals("4006381333931", scans.get(0).label);
    }

    @Test
    public void eltaLiaServiceConnectsAndDeliversScansWithTheirSymbology() throws Exception {
        ComponentName component = new ComponentName("com.eltalia.clbarcodeservice", MainService.class.getName());
        MainService service = Robolectric.setupService(MainService.class);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));

        startApp();
        assertEquals(app.getString(R.string.toast_scannerConnected, "Eltalia scanner"), ShadowToast.getTextOfLatestToast());
        // The app asked the service to lead each code with its AIM code id.
        assertEquals(TransmitCodeIDType.AimCodeId, service.scanParameters.transmitCodeIdType);

        service.scan("0012345678905", 'E', '0');
        awaitScans(1);
        assertEquals("UPC/EAN", scans.get(0).symbology);
        assertEquals("0012345678905", scans.get(0).label);

        toBackground();
        assertEquals(app.getString(R.string.toast_scannerDisconnected, "Eltalia scanner"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bondedSerialScannerDeliversScans() throws Exception {
        ZensaNixApp.appComponent.appSettings().setScannerType(ConnectionProfile.SERIAL_PORT_PROFILE);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(scanner).setName("CT10 Scanner");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(scanner));
        BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        startApp();
        shadowOf(socket).getInputStreamFeeder().write("0012345678905\r\n".getBytes("US-ASCII"));
        awaitScans(1);
        assertEquals("0012345678905", scans.get(0).label);
        assertEquals("SPP input", scans.get(0).symbology);
    }

    @Test
    public void dataManReaderDeliversScans() throws Exception {
        java.lang.reflect.Field rf0 = net.zensanix.connection.events.SolvilioScannerManager.class.getDeclaredField("reader"); rf0.setAccessible(true);
        Object r0 = rf0.get(net.zensanix.connection.events.SolvilioScannerManager.getInstance());
        System.err.println("DBG before=" + (r0 == null ? null : ((com.solvilio.barcode.parse.BarcodeReader) r0).getStatus()));
        MXConnectService service = Robolectric.setupService(MXConnectService.class);
        ComponentName component = new ComponentName("com.solvilio.mxconnect", MXConnectService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(new Intent()));

        startApp();
        for (long end = System.currentTimeMillis() + 10_000; !service.isConnected() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        java.lang.reflect.Field rf = net.zensanix.connection.events.SolvilioScannerManager.class.getDeclaredField("reader"); rf.setAccessible(true);
        System.err.println("DBG reader=" + ((com.solvilio.barcode.parse.BarcodeReader) rf.get(net.zensanix.connection.events.SolvilioScannerManager.getInstance())).getStatus());
        System.err.println("DBG started=" + shadowOf(app).peekNextStartedService() + " bound=" + shadowOf(app).getBoundServiceConnections() + " status=" + net.zensanix.connection.events.SolvilioScannerManager.getInstance().getSources() + " cmds=" + service.commands);
        assertTrue(service.scan("0012345678905", "UPC/EAN"));
        awaitScans(1);
        assertEquals("0012345678905", scans.get(0).label);
        assertEquals("UPC/EAN", scans.get(0).symbology);
    }
}
