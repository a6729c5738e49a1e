/*
 * Checks the text a receipt print sends to a StandInPrinter for an order of two scanned items.
 * setUp starts a TestServer and the printer, logs in, opens a new "Order" for Corner Market and
 * scans two UPCs. Each test connects the printer through the order screen with connectPrinter and
 * compares what printReceipt captured. The expected body is ORDER_PART, followed either by an
 * unsigned placeholder or, after signing, by the signature commands.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.SimpleListDialog;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import printer.StandInPrinter;
import server.OrderServer;

/** An order's receipt, printed from the order screen with the order type's receipt format from the server. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    private OrderServer server;
    private StandInPrinter standIn;
    private OrderEditActivity edit;

    /** A new "Order" for Corner Market holding two scanned items, open in its editor. */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        // Started before login so it is listening when a test connects to it.
        standIn.start(0);
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        ListView orders = AppFlow.fragment(main, OrderListFragment.class).requireView().findViewById(R.id.listView);
        // The New order cell is a row inside the order list; the order type is then picked from a
        // SimpleListDialog.
        PrintingFlow.viewInList(orders, R.id.actionCellNewOrder).performClick();
        Wait.idle();
        PrintingFlow.clickRow(((SimpleListDialog) Views.latestDialog()).listView, "Order");
        edit = AppFlow.startNext(main, OrderEditActivity.class);
        // Main is sent back so the editor is in front when the two UPCs are scanned.
        PrintingFlow.sendToBack(main);
        for (String upc : new String[]{"012345678912", "023456789011"}) {
            AppFlow.scan(upc);
        }
    }

    @After
    public void tearDown() throws Exception {
        AppFlow.closeAll();
        // Closed after the activities and before the server, the reverse of the order setUp
        // started them in.
        standIn.close();
        server.stop();
    }

    /** Connects the stand-in through the order screen's own device section. */
    private void connectPrinter() throws Exception {
        ListView list = edit.findViewById(R.id.list_view_order_details);
        // The device section is the parent of the devices_tv row inside the order's details list.
        PrintingFlow.connectNetworkPrinter(edit, (ViewGroup) PrintingFlow.viewInList(list, R.id.devices_tv).getParent(), standIn);
    }

    /** Prints the receipt; returns what the printer got for it. */
    private String printReceipt() {
        // The length before printing marks where this print's output begins, so earlier output is
        // left out of the result.
        int before = standIn.receivedText().length();
        PrintingFlow.viewInList(edit.findViewById(R.id.list_view_order_details), R.id.cell_print_receipt).performClick();
        // The two endings are the unsigned placeholder and the delete of a stored signature, so
        // the wait ends for either kind of receipt.
        Wait.until("the receipt printed", () -> standIn.receivedText().endsWith("<signature-placeholder/>\n")
                || standIn.receivedText().endsWith("^XA^IDR:SIG.PNG^FS^XZ\n\n"));
        // Cutting from the first ';' leaves text starting at ORDER_PART's leading ";
        // sig-max-width-px" line.
        String received = standIn.receivedText().substring(before);
        // After the connection's "zebra" probe.
        return received.substring(received.indexOf(';'));
    }

    /**
     * Head and lines for the two scanned items: 2 lines, 2 pieces and $24.50 + $10.40 = $34.90;
     * the PO and confirmation fields print empty for this order.
     */
    private static final String ORDER_PART = "; sig-max-width-px: 400\n; px-to-unit-ratio: 1.0\n"
            + "^XA\n^CF0,30\n^FO20,20^FDOrder for Corner Market^FS\n^FO20,60^FDPO   Confirmation ^FS\n"
            + "^FO20,100^FD2 lines, 2 pieces, about $34.90^FS\n^XZ\n"
            + "^XA^CF0,24^FO20,10^FD10002 Pretzel twists 300 g  CASE x1  $24.50^FS^XZ\n"
            + "^XA^CF0,24^FO20,10^FD20001 Sparkling water lemon 12 x 355 ml  CASE x1  $10.40^FS^XZ\n\n";

    @Test
    public void receiptIsPrintedWithTheOrdersLines() throws Exception {
        View printCell = PrintingFlow.viewInList(edit.findViewById(R.id.list_view_order_details), R.id.cell_print_receipt);
        // Printing before a printer is connected only shows the no_printer_connected toast.
        printCell.performClick();
        Wait.idle();
        assertEquals(edit.getString(R.string.no_printer_connected), ShadowToast.getTextOfLatestToast());

        connectPrinter();
        // Unsigned, the receipt ends with the signature placeholder.
        assertEquals(ORDER_PART + "<signature-placeholder/>\n", printReceipt());
    }

    @Test
    public void signedOrdersReceiptCarriesTheSignature() throws Exception {
        PrintingFlow.viewInList(edit.findViewById(R.id.list_view_order_details), R.id.cell_sign_order).performClick();
        Wait.idle();
        AlertDialog signing = (AlertDialog) Views.latestDialog();
        // The signature pad is the first child of the dialog's custom view frame; the stroke gives
        // it something to save.
        View pad = ((ViewGroup) signing.findViewById(android.R.id.custom)).getChildAt(0);
        Views.stroke(pad);
        signing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        connectPrinter();
        String receipt = printReceipt();
        // Signing leaves the head and lines as they were; only the ending differs.
        assertTrue(receipt.startsWith(ORDER_PART));
        // The signature goes as a PNG the printer stores (~DY, with its byte count), prints (^IM) and deletes (^ID).
        Matcher signature = Pattern.compile("\\^XA~DYR:SIG\\.PNG,P,P,(\\d+),,(89504E47[0-9A-F]+)\\^FS\\^XZ\n"
                + "\\^XA\\^LL\\d+\\^FO0,0\\^IMR:SIG\\.PNG\\^FS\\^XZ\n\\^XA\\^IDR:SIG\\.PNG\\^FS\\^XZ\n\n")
                .matcher(receipt.substring(ORDER_PART.length()));
        // matches() requires the whole remainder to be the three signature blocks and nothing
        // else.
        assertTrue(receipt, signature.matches());
        // Group 1 is the byte count and group 2 the data in hex, two digits per byte: a count of
        // 1500 needs 3000 hex digits.
        assertEquals(Integer.parseInt(signature.group(1)) * 2, signature.group(2).length());
    }
}
