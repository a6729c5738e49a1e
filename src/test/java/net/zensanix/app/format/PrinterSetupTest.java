/*
 * Configures printers from the device section of the Printing tab, reached by choosing the label
 * shelf-2x1.zpl. A StandInPrinter answers network discovery and TCP connections, and can also be
 * wired to Robolectric's Bluetooth socket. setUp logs in and checks that the printer cell reads
 * "not connected". Each test then picks a printer by address and type and waits for that cell's
 * title, and the Bluetooth tests also calibrate. Device cells are addressed by index: 1 is the
 * printer, 2 the TCP port field and 3 calibration. tearDown calls AppFlow.closeAll before closing
 * the printer and the server.
 */
package net.zensanix.app.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.UUID;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.customviews.IconActionCell;
import net.zensanix.app.customviews.TcpPortLayout;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;

import n25c.net.printing.ui.fragment.PrinterDiscoveryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import printer.StandInPrinter;
import server.OrderServer;

/** Configuring a printer from the Printing tab's device section: discovery, type, TCP port, calibration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough for the Printing tab to lay out its device section
public class PrinterSetupTest {
    private OrderServer server;
    /**
     * The network printer shared by setUp and the TCP test; pickBluetoothPrinter makes its own
     * printer for each device.
     */
    private StandInPrinter standIn;
    private MainActivity main;
    private ViewGroup devices;
    private IconActionCell printerCell;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        // The port it really listens on is read back with getPort() later, so the test does not
        // rely on a fixed number.
        standIn.start(0);
        main = AppFlow.logInAndDownload(server);
        devices = PrintingFlow.devices(PrintingFlow.choose(main, "shelf-2x1.zpl"));
        printerCell = (IconActionCell) PrintingFlow.deviceCell(devices, 1);
        // Precondition: no printer is connected before a test picks one.
        assertEquals(main.getString(R.string.printer_not_connected), printerCell.titleView.getText().toString());
    }

    @After
    public void tearDown() throws Exception {
        AppFlow.closeAll();
        standIn.close();
        server.stop();
    }

    @Test
    public void networkPrinterIsFoundAndConnectsOnTheTcpPortTheUserTypes() throws Exception {
        // Discovery replies go out on PrintingFlow.DISCOVERY_PORT, so the picker lists this
        // printer by its address.
        standIn.answerDiscovery(PrintingFlow.DISCOVERY_PORT);
        PrinterDiscoveryFragment discovery = PrintingFlow.openDiscovery(main, devices);
        // Nothing listens on the app's default port 6101: the app says why it could not connect.
        PrintingFlow.pick(main, discovery, standIn.getAddress(), "ZEBRA");
        Wait.until("the connection error", () -> ShadowToast.getLatestToast() != null);
        // The toast gives host:port and the socket's reason, with 6101 as the port the app tried.
        assertEquals("Could not connect to " + standIn.getAddress() + ":6101: Connection refused", ShadowToast.getTextOfLatestToast());
        // A failed connection still records the chosen printer type and link, marked not
        // connected.
        assertEquals("Zebra Network Printer (not connected)", printerCell.titleView.getText().toString());
        // Cell 2 is the TCP port field; it is visible for a network printer, while the Bluetooth
        // test expects it GONE.
        TcpPortLayout portField = (TcpPortLayout) PrintingFlow.deviceCell(devices, 2);
        assertEquals(View.VISIBLE, portField.getVisibility());
        // The row holds its field: shown, and tall enough to see and tap it.
        assertTrue("port row " + portField.getHeight() + " px, its field " + portField.getEditText().getHeight() + " px",
                portField.getEditText().isShown() && portField.getHeight() >= portField.getEditText().getHeight() && portField.getEditText().getHeight() > 0);
        // Until the user types, the field holds the default 6101.
        assertEquals("6101", portField.getEditText().getText().toString());

        // The port is typed into the field and the printer is picked again, with no separate save
        // step, so the second connection uses the typed port.
        portField.getEditText().setText(String.valueOf(standIn.getPort()));
        PrintingFlow.pick(main, PrintingFlow.openDiscovery(main, devices), standIn.getAddress(), "ZEBRA");
        Wait.until("printer connected", () -> printerCell.titleView.getText().toString().equals("Zebra Network Printer (connected)"));
        // The first command the printer records after connecting is the SGD getvar query for
        // appl.name.
        assertEquals("! U1 getvar \"appl.name\"", standIn.sgdCommands().get(0));
    }

    /**
     * A printer paired over Bluetooth (Robolectric's adapter and socket; the link's two ends go to a
     * stand-in printer), found by the device section's discovery and picked with that type.
     */
    private StandInPrinter pickBluetoothPrinter(String mac, String name, String type) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled first, so the adapter counts as on when discovery and the connection use it.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        StandInPrinter printer = new StandInPrinter("V85.20.19Z", name);
        BluetoothSocket link = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Bytes the app writes to the socket reach the printer through the output sink, and the
        // printer's replies are fed back as the socket's input.
        printer.attach(shadowOf(link).getOutputStreamSink(), shadowOf(link).getInputStreamFeeder());

        PrinterDiscoveryFragment discovery = PrintingFlow.openDiscovery(main, devices);
        // The found broadcast and then the finished broadcast follow the system's discovery order,
        // and the picker lists the device from the first one.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Wait.idle();
        // The Bluetooth device is picked by its MAC, the same string the remote device was created
        // with.
        PrintingFlow.pick(main, discovery, mac, type);
        return printer;
    }

    private void calibrate(String mode) {
        // Cell 3 opens CalibrationDialogFragment with its list of modes.
        PrintingFlow.deviceCell(devices, 3).performClick();
        Wait.idle();
        ListView modes = AppFlow.fragment(main, CalibrationDialogFragment.class).requireDialog().findViewById(R.id.list_calibration_types);
        // itemWithText finds the mode by its label, so the order of the modes does not matter.
        shadowOf(modes).performItemClick(PrintingFlow.itemWithText(modes, mode));
        // The dialog closes once the printer took the commands (or the app said it could not).
        Wait.until("calibration dialog closed", () -> main.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof CalibrationDialogFragment));
    }

    @Test
    public void zebraPrinterOverBluetoothConnectsAndCalibrates() throws Exception {
        StandInPrinter zebra = pickBluetoothPrinter("00:22:58:01:02:03", "BT Zebra", "ZEBRA");
        Wait.until("printer connected", () -> printerCell.titleView.getText().toString().equals("Zebra Bluetooth Printer (connected)"));
        // Bluetooth hides the TCP port cell entirely.
        assertEquals(View.GONE, PrintingFlow.deviceCell(devices, 2).getVisibility());
        // receivedText holds everything sent over the link, and the connection query appears at
        // its start.
        assertTrue(zebra.receivedText().startsWith("zebra! U1 getvar \"appl.name\""));

        calibrate("BAR SENSE");
        // The wait ends when the app's last calibration command has arrived; after that the
        // printer's media.sense_mode setting must read "bar", matching BAR SENSE.
        Wait.until("calibrated", () -> zebra.receivedText().endsWith("~jc^xa^jus^xz\n"));
        assertEquals("bar", zebra.setting("media.sense_mode"));
    }

    @Test
    public void tscPrinterOverBluetoothConnectsAndCalibrates() throws Exception {
        StandInPrinter tsc = pickBluetoothPrinter("00:1B:82:0A:0B:0C", "BT TSC", "TSC");
        Wait.until("printer connected", () -> printerCell.titleView.getText().toString().equals("TSC Bluetooth Printer (connected)"));

        calibrate("GAP SENSE");
        // The TSC calibration ends with GAPDETECT and CR LF, checked on the received text only.
        Wait.until("calibrated", () -> tsc.receivedText().endsWith("GAPDETECT\r\n"));
    }
}
