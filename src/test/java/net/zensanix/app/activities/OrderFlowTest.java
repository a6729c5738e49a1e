/*
 * Drives the order screens end to end under Robolectric against a TestServer started fresh for
 * each test. setUp logs in and downloads, so each test starts from MainActivity with customers and
 * catalog in place, and tearDown closes every activity before stopping the server. Each test
 * builds an order in OrderEditActivity from scans, the catalog, speed entry or a copy. It then
 * checks the result in up to three places: what the server received, what OrderDaoHelper stored
 * locally and what the screens show. Screens are taken over one after another with
 * AppFlow.startNext, after the previous one is sent back or finished.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.CopyOrderDialog;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.dialogs.UploadFailedDialogFragment;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.testing.AppFlow;
import net.zensanix.ui.order.SpeedEntryFragment;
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
import org.robolectric.shadows.ShadowPopupMenu;

import server.OrderServer;

/** Orders of the normal selling mode: built in OrderEditActivity from scans and the catalog, then sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough for the order screens to lay out every row
public class OrderFlowTest {
    /**
     * Started per test in setUp; the failed-upload test replaces it with a new server on the same
     * port, so tearDown stops whichever one is current.
     */
    private OrderServer server;
    /**
     * The MainActivity left by login and download; tests that send an order finish it and take up
     * the new MainActivity the send starts.
     */
    private MainActivity main;

    @Before public void setUp() throws Exception {
        server = TestServer.start();
        main = AppFlow.logInAndDownload(server);
    }

    @After public void tearDown() {
        AppFlow.closeAll();
        server.stop();
    }

    /**
     * From the Ordering tab: a new order for the chosen customer, lines added by scans (one of them a
     * pack choice, one scanned twice) and from the catalog, a quantity typed, a PO given; sent from the
     * edit screen, the server holds it with its lines and the tab shows it as sent.
     */
    @Test public void orderBuiltByScanAndCatalogIsSentAndShownSent() {
        // Opens a new order for Corner Market, whose customer the server later reports as C100.
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");

        AppFlow.scan("]E0023456789011");                        // sparkling water, one pack: a new line
        AppFlow.scan("]E0012345678905");                        // chips come in CASE and EACH: the app asks
        // The chips scan matches more than one pack, so ScanResultsDialogFragment lists them;
        // picking the CASE row gives the line the unit the server check for sku 10001 expects.
        ListView packs = AppFlow.fragment(edit, ScanResultsDialogFragment.class).requireDialog()
                .findViewById(R.id.listview_dialog_scan_search);
        PrintingFlow.clickRow(packs, "$19.80 per CASE");
        AppFlow.scan("]E0023456789011");                        // the water again: 2

        edit.findViewById(R.id.cell_browse_catalog).performClick();
        // The edit screen is sent back while the three catalog levels run, and brought back after
        // they are finished, deepest first.
        PrintingFlow.sendToBack(edit);
        CatalogOrderActivity categories = AppFlow.startNext(edit, CatalogOrderActivity.class);
        PrintingFlow.clickRow(categories.findViewById(R.id.listview), "Grocery");
        CatalogOrderActivity grocery = AppFlow.startNext(categories, CatalogOrderActivity.class);
        PrintingFlow.clickRow(grocery.findViewById(R.id.listview), "Canned goods");
        CatalogOrderActivity canned = AppFlow.startNext(grocery, CatalogOrderActivity.class);
        // Adds the tomatoes line from its catalog row; its quantity is set afterwards on the edit
        // screen.
        PrintingFlow.shownRow(canned.findViewById(R.id.listview), "Crushed tomatoes 400 g").findViewById(R.id.button_add).performClick();
        Wait.idle();
        canned.finish();
        grocery.finish();
        categories.finish();
        PrintingFlow.bringBack(edit);

        ListView lines = edit.findViewById(R.id.list_view_order_details);
        EditText quantity = PrintingFlow.shownRow(lines, "Crushed tomatoes 400 g").findViewById(R.id.editText_quantity);
        quantity.setText("4");
        // The typed quantity is committed through the editor's Done action, as the soft keyboard
        // would send it.
        quantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Wait.idle();
        // Three lines (water, chips, tomatoes) and 2 + 1 + 4 = 7 pieces; waited for because the
        // totals follow the edit.
        Wait.until("totals", () -> Views.summary(edit, R.id.cell_line_count).equals("3") && Views.summary(edit, R.id.cell_piece_count).equals("7"));

        // The PO dialog's text field is found inside its decor view, filled and confirmed with the
        // positive button.
        edit.findViewById(R.id.cell_po).performClick();
        Wait.idle();
        AlertDialog poDialog = (AlertDialog) Views.latestDialog();
        Views.editText(poDialog.getWindow().getDecorView()).setText("PO-77");
        poDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        // Sending asks for confirmation first; confirming finishes the edit screen.
        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertTrue(edit.isFinishing());
        // CLEAR_TOP on the standard MainActivity: Android finishes the old one and starts it anew with the order.
        main.finish();
        MainActivity sending = AppFlow.startNext(edit, MainActivity.class);

        // Exactly one order must reach the server; it arrives after MainActivity restarts, so it
        // is waited for.
        Wait.until("order on the server", () -> server.getOrders().size() == 1);
        JsonObject order = server.getOrders().get(0);
        assertEquals("C100", order.get("customerString").getAsString());
        assertEquals("Order", order.get("orderType").getAsString());
        assertEquals("PO-77", order.get("po").getAsString());
        // Lines are keyed by sku with "quantity unit" as value, so the comparison ignores the
        // order the server lists them in: water scanned twice gives 2 CASE, chips the chosen 1
        // CASE, tomatoes the typed 4 CASE.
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
        // A sent order's row in the Ordering tab shows the confirmation number the server
        // returned.
        String confirmation = "Confirmation #" + order.get("confirmation").getAsString();
        Wait.until("shown as sent", () -> Views.texts(ordering.requireView()).contains(confirmation));
        // The local record, looked up by the same id, is marked sent too.
        assertTrue(OrderDaoHelper.getInstance().findOrderById(edit.order.id).isSent());
    }

    /**
     * Sent from the order list's row menu while the server is down: UploadFailedDialogFragment tells
     * of it and the order is locked; tapped, it opens in review, and sending from there, with the
     * server back, sends it.
     */
    @Test public void failedUploadLocksOrderAndReviewSendsItAgain() throws Exception {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        AppFlow.scan("]E0023456789011");
        // Naming the order gives its row in the order list a text to find it by.
        edit.findViewById(R.id.cell_order_name).performClick();
        Wait.idle();
        AlertDialog nameDialog = (AlertDialog) Views.latestDialog();
        Views.editText(nameDialog.getWindow().getDecorView()).setText("Second try");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The editor closes without sending, leaving the order unsent in the Ordering tab.
        edit.finish();
        PrintingFlow.bringBack(main);

        // The port is kept so the server can come back at the address the app already uses;
        // stopping it makes the coming send fail.
        int port = server.getPort();
        server.stop();
        ListView orders = AppFlow.fragment(main, OrderListFragment.class).requireView().findViewById(R.id.listView);
        // Sends from the row's popup menu rather than from the editor.
        PrintingFlow.shownRow(orders, "Second try").findViewById(R.id.cell_actions_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_send, 0);
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a fragment is registered under that tag and takes it as the failure dialog.
        Wait.until("upload failed", () -> main.getSupportFragmentManager().findFragmentByTag(OrderListFragment.class.getSimpleName()) != null);
        UploadFailedDialogFragment failed = (UploadFailedDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(OrderListFragment.class.getSimpleName());
        String shown = Views.texts(failed.requireDialog());
        // The dialog text must contain the uploads_failed plural for one order; passing the text
        // as the assertion message shows what was displayed on failure.
        assertTrue(shown, shown.contains(main.getResources().getQuantityString(R.plurals.uploads_failed, 1, 1)));
        ((android.app.AlertDialog) failed.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed the order is locked, not sent.
        assertTrue(OrderDaoHelper.getInstance().findOrderById(edit.order.id).isLocked());

        // Restarted on the saved port, so the next send can succeed.
        server = TestServer.start(port);
        // Tapping the locked order's row opens OrderReviewActivity rather than the editor.
        PrintingFlow.clickRow(orders, "Second try");
        PrintingFlow.sendToBack(main);
        OrderReviewActivity review = AppFlow.startNext(main, OrderReviewActivity.class);
        // The review list must show the order's one scanned line before it is sent.
        PrintingFlow.shownRow(review.findViewById(R.id.list_view_order_review_details), "Sparkling water lemon 12 x 355 ml");
        review.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // As after the first send, the old MainActivity is finished and the one the send starts is
        // taken up.
        main.finish();
        AppFlow.startNext(review, MainActivity.class);

        Wait.until("order on the server", () -> server.getOrders().size() == 1);
        // The resent order keeps the name given in the editor.
        assertEquals("Second try", server.getOrders().get(0).get("name").getAsString());
        // The local sent flag may follow the upload, so it is waited for rather than asserted at
        // once.
        Wait.until("sent", () -> OrderDaoHelper.getInstance().findOrderById(edit.order.id).isSent());
    }

    /** Quick entry: a quantity below the item's minimum is refused with its message; a valid one adds the line. */
    @Test public void speedEntryRefusesQuantityBelowMinimum() {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        // Opens SpeedEntryFragment inside the edit screen; its view is the pad pressed below.
        edit.findViewById(R.id.cell_speed_entry).performClick();
        Wait.idle();
        View pad = AppFlow.fragment(edit, SpeedEntryFragment.class).requireView();
        // tv_result holds the pad's last message, a refusal or the added confirmation.
        TextView result = pad.findViewById(R.id.tv_result);

        Views.press(pad, "20002E");                           // orange juice: at least 2 cases
        // A quantity of 1 is under the item's minimum of 2: the message names that minimum and no
        // line is stored.
        Views.press(pad, "1E");
        assertEquals(edit.getString(R.string.speedEntry_minQuantity, "2"), result.getText().toString());
        assertEquals(0, OrderDaoHelper.getInstance().getLineCount(edit.order));

        Views.press(pad, "C3E");                              // clear the 1, enter 3
        assertEquals("Item added", result.getText().toString());
        // The single stored line has sku 20002, quantity 3 and the CASE pack.
        LabelItem line = OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0);
        assertEquals("20002 3 CASE", line.sku + " " + line.quantity + " " + line.sellPack);
        // The new line also shows in the edit screen's list.
        PrintingFlow.itemWithText(edit.findViewById(R.id.list_view_order_details), "Orange juice 1 l");
    }

    /** Copy as new, to another customer of the same catalog: the copy opens in the edit screen with the lines. */
    @Test public void copiedOrderCarriesItsLines() {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        // Two water scans make one line of 2; the third scan adds tomatoes, sku 30002, with 1.
        AppFlow.scan("]E0023456789011");
        AppFlow.scan("]E0023456789011");
        AppFlow.scan("]E0034567890131");

        edit.findViewById(R.id.cell_copy_as_new).performClick();
        Wait.idle();
        // CopyOrderDialog holds a framework AlertDialog, not the AppCompat one used elsewhere in
        // this test.
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppFlow.fragment(edit, CopyOrderDialog.class).requireDialog();
        Spinner customers = dialog.findViewById(R.id.spinner_customers);
        // Selects Lakeside Grocers by name; the loop does not stop at a match, so with two equal
        // names the last would be chosen.
        for (int i = 0; i < customers.getCount(); i++) {
            if (((Customer) customers.getItemAtPosition(i)).name.equals("Lakeside Grocers")) customers.setSelection(i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        // Copying starts a new OrderEditActivity for the copy and finishes the original editor.
        OrderEditActivity copy = AppFlow.startNext(edit, OrderEditActivity.class);
        assertTrue(edit.isFinishing());
        // The copy belongs to the chosen customer, C300, not to Corner Market.
        assertEquals("C300", copy.order.customerId);
        assertEquals("Lakeside Grocers", Views.summary(copy, R.id.cell_customer));
        // Quantities keyed by sku; the expected 2 and 1 are the original's counts carried over to
        // the copy.
        Map<String, Integer> lines = new HashMap<>();
        for (LabelItem line : OrderDaoHelper.getInstance().getOrderDetails(copy.order)) lines.put(line.sku, line.quantity);
        Map<String, Integer> expected = new HashMap<>();
        expected.put("20001", 2);
        expected.put("30002", 1);
        assertEquals(expected, lines);
        ListView shown = copy.findViewById(R.id.list_view_order_details);
        PrintingFlow.itemWithText(shown, "Sparkling water lemon 12 x 355 ml");
        PrintingFlow.itemWithText(shown, "Crushed tomatoes 400 g");
    }
}
