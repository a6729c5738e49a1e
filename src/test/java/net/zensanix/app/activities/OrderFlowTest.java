package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.scan.ScanResult;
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
import org.robolectric.annotation.Config;

import server.OrderServer;

/** Orders of the normal selling mode: built in OrderEditActivity from scans and the catalog, then sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough for the order screens to lay out every row
public class OrderFlowTest {
    private OrderServer server;
    private MainActivity main;

    @Before public void setUp() throws Exception {
        server = TestServer.start();
        main = AppFlow.logInAndDownload(server);
    }

    @After public void tearDown() {
        server.stop();
    }

    /**
     * From the Ordering tab: a new order for the chosen customer, lines added by scans (one of them a
     * pack choice, one scanned twice) and from the catalog, a quantity typed, a PO given; sent from the
     * edit screen, the server holds it with its lines and the tab shows it as sent.
     */
    @Test public void orderBuiltByScanAndCatalogIsSentAndShownSent() {
        OrderEditActivity edit = newOrder("Corner Market");

        scan("]E0023456789011");                        // sparkling water, one pack: a new line
        scan("]E0012345678905");                        // chips come in CASE and EACH: the app asks
        ListView packs = AppFlow.fragment(edit, ScanResultsDialogFragment.class).requireDialog()
                .findViewById(R.id.listview_dialog_scan_search);
        PrintingFlow.clickRow(packs, "$19.80 per CASE");
        scan("]E0023456789011");                        // the water again: 2

        edit.findViewById(R.id.cell_browse_catalog).performClick();
        PrintingFlow.sendToBack(edit);
        CatalogOrderActivity categories = AppFlow.startNext(edit, CatalogOrderActivity.class);
        PrintingFlow.clickRow(categories.findViewById(R.id.listview), "Grocery");
        CatalogOrderActivity grocery = AppFlow.startNext(categories, CatalogOrderActivity.class);
        PrintingFlow.clickRow(grocery.findViewById(R.id.listview), "Canned goods");
        CatalogOrderActivity canned = AppFlow.startNext(grocery, CatalogOrderActivity.class);
        shownRow(canned.findViewById(R.id.listview), "Crushed tomatoes 400 g").findViewById(R.id.button_add).performClick();
        Wait.idle();
        canned.finish();
        grocery.finish();
        categories.finish();
        PrintingFlow.bringBack(edit);

        ListView lines = edit.findViewById(R.id.list_view_order_details);
        EditText quantity = shownRow(lines, "Crushed tomatoes 400 g").findViewById(R.id.editText_quantity);
        quantity.setText("4");
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.idle();
        Wait.until("totals", () -> text(edit, R.id.cell_line_count).equals("3") && text(edit, R.id.cell_piece_count).equals("7"));

        edit.findViewById(R.id.cell_po).performClick();
        Wait.idle();
        AlertDialog poDialog = (AlertDialog) Views.latestDialog();
        editText(poDialog.getWindow().getDecorView()).setText("PO-77");
        poDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertTrue(edit.isFinishing());
        // CLEAR_TOP on the standard MainActivity: Android finishes the old one and starts it anew with the order.
        main.finish();
        MainActivity sending = AppFlow.startNext(edit, MainActivity.class);

        Wait.until("order on the server", () -> server.getOrders().size() == 1);
        JsonObject order = server.getOrders().get(0);
        assertEquals("C100", order.get("customerString").getAsString());
        assertEquals("Order", order.get("orderType").getAsString());
        assertEquals("PO-77", order.get("po").getAsString());
        Map<String, String> items = new HashMap<>();
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject line = item.getAsJsonObject();
            items.put(line.get("sku").getAsString(), line.get("orderQuantity").getAsInt() + " " + line.get("orderUnit").getAsString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("20001", "2 CASE");
        expected.put("10001", "1 CASE");
        expected.put("30002", "4 CASE");
        assertEquals(expected, items);

        OrderListFragment ordering = AppFlow.fragment(sending, OrderListFragment.class);
        String confirmation = "Confirmation #" + order.get("confirmation").getAsString();
        Wait.until("shown as sent", () -> Views.texts(ordering.requireView()).contains(confirmation));
        String shown = Views.texts(ordering.requireView());
        assertTrue(shown, shown.contains("0 unsent orders") && shown.contains("1 sent order"));
    }

    /** Opens the Ordering tab's New order for that customer, type Order, and the edit screen it starts. */
    private OrderEditActivity newOrder(String customer) {
        AppFlow.chooseCustomer(main, customer);
        AppFlow.newOrder(main, "Order");
        PrintingFlow.sendToBack(main);
        return AppFlow.startNext(main, OrderEditActivity.class);
    }

    /** A scanner back end's reading, posted on the app's bus as they post it. */
    private static void scan(String barcode) {
        MainThreadBus.post(new ScanResult(barcode, "SPP input"));
        Wait.idle();
    }

    /** The laid-out row of the list that shows the text. */
    private static android.view.View shownRow(ListView list, String text) {
        int position = PrintingFlow.itemWithText(list, text);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(android.app.Activity activity, int summaryCell) {
        return ((TextView) activity.findViewById(summaryCell).findViewById(R.id.cell_description)).getText().toString();
    }

    /** The text field in a view (e.g. a dialog asking for one value). */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = editText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
