/*
 * Each test starts from the app's launch, logs in and downloads from a fresh OrderServer, and
 * reaches an open order or the printing tab. It then feeds barcode readings in through each
 * scanner back end's own entry point: DataWedge and Unitech broadcasts, the bound EltaLia service,
 * a bonded serial Bluetooth socket, and a Socket Mobile link reached by reflection. Finally it
 * checks the order line or label editor that results. The server and Foreground tracking are set
 * up before every test and undone after it.
 */
package net.zensanix.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.eltalia.clbarcodeservice.MainService;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.connection.scanner.SocketScanner2;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.UUID;

import server.OrderServer;

/** From the app's start, what each scanner back end's stand-in reads lands on the screen in front. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ScanToScreensTest {
    /**
     * The one application shared by broadcasts, system service shadows, permission grants and
     * string lookups in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped again in tearDown, so every test downloads the same
        // seed data.
        server = TestServer.start();
        Foreground.track();
    }

    @After
    public void tearDown() {
        // Undoes setUp in reverse order.
        Foreground.leave();
        server.stop();
    }

    /**
     * Sends the label type with a prefix, so "EAN13" goes out as "LABEL-TYPE-EAN13".
     */
    private void dataWedgeScan(String code, String labelType) {
        app.sendBroadcast(new Intent("zz.data.wedge")
                .putExtra("com.symbol.datawedge.data_string", code)
                .putExtra("com.symbol.datawedge.label_type", "LABEL-TYPE-" + labelType));
    }

    /** The order line showing that description, as laid out in the order screen's list. */
    private static View line(ListView lines, String description) {
        // Waits first because a scan reaches the list only after the app handles it. Matching the
        // description followed by a newline means it must be the row's whole first text, not the
        // start of a longer description.
        Wait.until(description + " on the order", () -> {
            for (int i = 0; i < lines.getChildCount(); i++) {
                if (Views.texts(lines.getChildAt(i)).startsWith(description + "\n")) return true;
            }
            return false;
        });
        // getChildCount counts only the rows laid out, which is why the class asks for a
        // 3000dp-tall screen. The error is reached only if the row is gone again after the wait.
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (Views.texts(lines.getChildAt(i)).startsWith(description + "\n")) return lines.getChildAt(i);
        }
        throw new AssertionError(description);
    }

    private static String quantity(ListView lines, String description) {
        // The quantity as the row's EditText shows it, so the check covers the screen and not just
        // the stored order.
        return ((EditText) line(lines, description).findViewById(R.id.editText_quantity)).getText().toString();
    }

    @Test
    public void eachBackEndsScanIsAddedToTheOpenOrder() throws Exception {
        // The scanners this handheld has: its EltaLia reader service, a paired serial scanner,
        // DataWedge and Unitech broadcasts (the DataMan reader: DataManReaderTest).
        MainService eltaLia = Robolectric.setupService(MainService.class);
        // Makes the EltaLia service look running to ActivityManager and answers a bind to its
        // component with the service's own binder, so its scan calls reach the app.
        ComponentName eltaLiaName = new ComponentName("com.eltalia.clbarcodeservice", MainService.class.getName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = eltaLiaName;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(eltaLiaName), eltaLiaName, eltaLia.onBind(new Intent()));
        // The serial port scanner type is set before launch, so the app uses the bonded device
        // below as its scanner.
        ZensaNixApp.appComponent.appSettings().setScannerType(ConnectionProfile.SERIAL_PORT_PROFILE);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // One bonded device named "CT10 Scanner".
        BluetoothDevice serial = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(serial).setName("CT10 Scanner");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(serial));
        // The socket uses the Serial Port Profile UUID. The test keeps it to write scanned bytes
        // into its input later.
        BluetoothSocket socket = serial.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        ListView lines = edit.findViewById(R.id.list_view_order_details);

        // A first scan of a code puts one of that item on the order.
        dataWedgeScan("012345678912", "EAN13");
        assertEquals("1", quantity(lines, "Pretzel twists 300 g"));

        app.sendBroadcast(new Intent("unitech.scanservice.data").putExtra("text", "023456789011"));
        assertEquals("1", quantity(lines, "Sparkling water lemon 12 x 355 ml"));

        // The EltaLia reading is checked only for its line appearing, not for its quantity.
        eltaLia.scan("023456789028", 'E', '0');
        line(lines, "Orange juice 1 l");

        // Bytes ending in a carriage return, fed to the serial socket as the scanner would send
        // them.
        shadowOf(socket).getInputStreamFeeder().write("034567890131\r".getBytes("US-ASCII"));
        assertEquals("1", quantity(lines, "Crushed tomatoes 400 g"));

        // Scanning the same code again should raise the pretzel line to 2, not add a second line.
        // The test waits because the quantity field updates after the scan is handled.
        dataWedgeScan("012345678912", "EAN13");
        Wait.until("second pretzel scan", () -> quantity(lines, "Pretzel twists 300 g").equals("2"));
    }

    /** A Socket Mobile scanner, EZ-Paired to this device, connects to the ScanAPI and its scan is added. */
    @Test
    public void aSocketMobileScannersScanIsAddedToTheOpenOrder() throws Exception {
        // Set before login so the app starts its Socket Mobile reader.
        ZensaNixApp.appComponent.appSettings().setScannerType(ConnectionProfile.SOCKET_MOBILE);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        ListView lines = edit.findViewById(R.id.list_view_order_details);

        // The ScanAPI listens on the serial port; the scanner connects to it.
        Object scanApi = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(SocketScanner2.getInstance(), "controller"), "reader"), "scanApi");
        // The bluetooth object and its server socket are null until the ScanAPI starts listening,
        // so the test waits for both before taking the socket.
        Wait.until("ScanAPI listening", () -> ReflectionHelpers.getField(scanApi, "bluetooth") != null && ReflectionHelpers.getField(ReflectionHelpers.getField(scanApi, "bluetooth"), "server") != null);
        BluetoothServerSocket listening = ReflectionHelpers.getField(ReflectionHelpers.getField(scanApi, "bluetooth"), "server");
        BluetoothDevice scanner = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:06:66:12:34:56");
        shadowOf(scanner).setName("Socket CHS [123456]");
        // Simulates the scanner connecting to that listening socket and returns the app's end of
        // the link.
        BluetoothSocket link = shadowOf(listening).deviceConnected(scanner);
        // The toast carries the scanner's name, and seeing it confirms the connection before any
        // bytes are sent.
        String connected = app.getString(R.string.toast_scannerConnected, "Socket CHS [123456]");
        Wait.until("scanner connected", () -> ShadowToast.showedToast(connected));

        // The code ends in a carriage return, as on the serial scanner.
        shadowOf(link).getInputStreamFeeder().write("023456789011\r".getBytes("US-ASCII"));
        assertEquals("1", quantity(lines, "Sparkling water lemon 12 x 355 ml"));
    }

    @Test
    public void aScanOnThePrintingTabOpensTheItemsLabel() {
        // Picks the shelf-2x1.zpl template and opens the editor mode, so that a scan should open
        // that item's label.
        MainActivity main = AppFlow.logInAndDownload(server);
        PrintingTabFragment tab = PrintingFlow.choose(main, "shelf-2x1.zpl");
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        Wait.idle();

        // The same code as the EltaLia reading above, expected to be orange juice.
        dataWedgeScan("023456789028", "EAN13");
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        Dialog editor = ((LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog();
        ListView fields = editor.findViewById(R.id.label_edit_field_list);
        // Builds each row through the adapter's getView, so rows not laid out on screen are read
        // too.
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            label.append(PrintingFlow.rowTexts(fields.getAdapter().getView(i, null, fields))).append('\n');
        }
        // The joined label text is the failure message, showing what the editor held.
        assertTrue(label.toString(), label.toString().contains("Orange juice 1 l"));
    }
}
