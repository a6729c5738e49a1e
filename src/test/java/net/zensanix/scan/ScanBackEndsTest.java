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

import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.clbarcodeservice.MainService;
import com.solvilio.mxconnect.service.MXConnectService;
import com.squareup.otto.Subscribe;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.Wait;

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
import java.util.UUID;

/**
 * Scanning follows the app into and out of the foreground, and each back end ScanManager starts
 * delivers its stand-in's scans as ScanResult on the app's bus.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBackEndsTest {
    private final List<ScanResult> scans = new ArrayList<>();
    private ZensaNixApp app;
    private boolean started;
    private MXConnectService dataMan;

    @Subscribe
    public void onScan(ScanResult scan) {
        scans.add(scan);
    }

    @Before
    public void setUp() {
        app = (ZensaNixApp) RuntimeEnvironment.getApplication();
        MainThreadBus.register(this);
        // The DataMan reader's MX Connect service is on this device in every test.
        dataMan = Robolectric.setupService(MXConnectService.class);
        ComponentName component = new ComponentName("com.solvilio.mxconnect", MXConnectService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, dataMan.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        MainThreadBus.unregister(this);
        toBackground();
    }

    private void startApp() {
        Foreground.launch();
        started = true;
    }

    private void toBackground() {
        if (started) {
            Foreground.leave();
            started = false;
        }
    }

    /** Idles the main looper until n scans arrived. */
    private void awaitScans(int n) {
        Wait.until(n + " scans", () -> scans.size() >= n);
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
        Wait.idle();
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, service.onBind(new Intent()));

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
        startApp();
        for (int k = 0; k < 40; k++) { Thread.sleep(100); Wait.idle(); }
        java.lang.reflect.Field rf = net.zensanix.connection.events.SolvilioScannerManager.class.getDeclaredField("reader"); rf.setAccessible(true);
        System.err.println("DBG status=" + ((com.solvilio.barcode.parse.BarcodeReader) rf.get(net.zensanix.connection.events.SolvilioScannerManager.getInstance())).getStatus() + " cmds=" + dataMan.commands + " conn=" + dataMan.isConnected() + " toasts=" + ShadowToast.shownToastCount());
        Wait.until("DataMan reader connected", () -> ShadowToast.showedToast(
                app.getString(R.string.toast_scannerConnected, "DataMan reader")));
        assertTrue(dataMan.scan("0012345678905", "UPC/EAN"));
        awaitScans(1);
        assertEquals("0012345678905", scans.get(0).label);
        assertEquals("UPC/EAN", scans.get(0).symbology);
    }
}
