/*
 * Checks the Ordering tab's order list with a logged-in app and Corner Market chosen in setUp. It
 * covers the catalog-expiry gate on new orders and on opening an order, Send all and Clear sent
 * from the section headers, and creating and deleting a template. newOrder() opens a new order of
 * type Order, renames it, scans a line if a barcode is given, returns to MainActivity and reads
 * the saved order back from OrderDaoHelper by name. Results are checked in the database, in the
 * list's shown texts and, for sending, among the orders the server received.
 */
package net.zensanix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.DownloadUpdatesActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.OrderEditActivity;
import net.zensanix.app.dialogs.CatalogExpiredDialog;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Order;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** The Ordering tab's order list: new orders and templates, the catalog-expiry gate, send all, clear sent, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough for the tab to lay out every section
public class OrderListTest {
    private OrderServer server;
    private MainActivity main;
    /**
     * The order list view of OrderListFragment; rows are found and read through it.
     */
    private ListView orders;

    @Before public void setUp() throws Exception {
        server = TestServer.start();
        main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        orders = AppFlow.fragment(main, OrderListFragment.class).requireView().findViewById(R.id.listView);
    }

    @After public void tearDown() {
        AppFlow.closeAll();
        server.stop();
    }

    /**
     * With the customer's catalog last downloaded longer ago than the server's forced-update days,
     * New order and tapping an order show CatalogExpiredDialog instead, whose Update starts the download.
     */
    @Test public void expiredCatalogBlocksNewOrderAndEditing() {
        // The order is made while the catalog is still current, so there is an existing order to
        // tap once it has expired.
        newOrder("Blocked", null);
        int days = ZensaNixApp.appComponent.appSettings().getExpiryDays();
        // Backdates the GROCERY catalog's timestamp by one day more than the expiry days, in
        // milliseconds. For example, 30 days gives 31 × 86,400,000 = 2,678,400,000 ms before now,
        // which is past the limit.
        ZensaNixApp.appComponent.assortmentManager().saveTimestamp("GROCERY", System.currentTimeMillis() - (days + 1) * 86_400_000L);
        // Unsent orders are counted first, to show that the blocked New order creates none.
        int unsent = OrderDaoHelper.getInstance().findOrdersByStatus(net.zensanix.model.Operation.UNSENT).size();

        AppFlow.newOrder(main, "Order");
        CatalogExpiredDialog expired = AppFlow.fragment(main, CatalogExpiredDialog.class);
        // The count is unchanged and no editor has started, so the dialog replaced the new order
        // completely.
        assertEquals(unsent, OrderDaoHelper.getInstance().findOrdersByStatus(net.zensanix.model.Operation.UNSENT).size());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((AlertDialog) expired.requireDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.idle();

        // Tapping an existing order hits the same gate; this time the positive button, Update, is
        // pressed.
        PrintingFlow.clickRow(orders, "Blocked");
        expired = AppFlow.fragment(main, CatalogExpiredDialog.class);
        assertNull(shadowOf(main).getNextStartedActivity());
        ((AlertDialog) expired.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Update must start DownloadUpdatesActivity.
        AppFlow.startNext(main, DownloadUpdatesActivity.class);
    }

    /** Send all sends the unsent orders with lines (not the empty one); Clear sent then deletes the sent ones. */
    @Test public void sendAllSkipsEmptyOrdersAndClearSentDeletesSent() {
        // The scanned barcode gives Full a line, while Empty has none.
        Order full = newOrder("Full", "]E0023456789011");
        Order empty = newOrder("Empty", null);

        clickHeaderButton(R.id.headerUnsentOrders);
        // The Send all header asks for confirmation with the bulk-upload prompt.
        AlertDialog confirm = (AlertDialog) Views.latestDialog();
        assertTrue(Views.texts(confirm).contains(main.getString(R.string.ordersList_bulkUploadConfirmPrompt)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is first on the database and then on the row showing "Confirmation #", because
        // the list may update after the order is stored.
        Wait.until("sent", () -> OrderDaoHelper.getInstance().findOrderById(full.id).isSent());
        Wait.until("list shows it sent", () -> PrintingFlow.rowTexts(shownRow("Full")).contains("Confirmation #"));
        // The server received Full and not Empty, and Empty stays unsent locally.
        assertTrue(server.getOrders().stream().anyMatch(o -> o.get("name").getAsString().equals("Full")));
        assertTrue(server.getOrders().stream().noneMatch(o -> o.get("name").getAsString().equals("Empty")));
        assertTrue(OrderDaoHelper.getInstance().findOrderById(empty.id).isUnsent());

        // Clear sent also asks first, and confirming deletes the sent order from the database.
        clickHeaderButton(R.id.headerSentOrders);
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertNull(OrderDaoHelper.getInstance().findOrderById(full.id));
        // The trailing newline ties the match to the end of a text line, so the check concerns an
        // order row named Full.
        assertFalse(Views.texts(orders).contains("Full\n"));
        assertTrue(Views.texts(orders).contains("Empty\n"));
    }

    /** New Template opens a template (no send action); its row menu's Delete removes it after asking. */
    @Test public void templateIsCreatedAndDeletedFromItsMenu() {
        main.findViewById(R.id.actionCellNewTemplate).performClick();
        Wait.idle();
        // The template type is picked by the row text "Order".
        PrintingFlow.clickRow(((net.zensanix.app.dialogs.SimpleListDialog) Views.latestDialog()).listView, "Order");
        // MainActivity is moved behind while OrderEditActivity is in front, and brought back after
        // the editor finishes.
        PrintingFlow.sendToBack(main);
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        // The title is the template title with the type name, and the send cell is GONE for
        // templates.
        assertEquals(main.getString(R.string.orderEditActivity_template_title, "Order"), edit.getTitle().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.cell_send_order).getVisibility());
        rename(edit, "Weekly template");
        edit.finish();
        PrintingFlow.bringBack(main);

        shownRow("Weekly template").findViewById(R.id.cell_actions_button).performClick();
        // Delete is called on the latest popup menu directly; it still asks, and the positive
        // button confirms.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertFalse(Views.texts(orders).contains("Weekly template\n"));
        // The database must also hold no template with that name, not just the shown list.
        assertTrue(OrderDaoHelper.getInstance().findOrdersByStatus(net.zensanix.model.Operation.TEMPLATE).stream()
                .noneMatch(t -> t.name.equals("Weekly template")));
    }

    /** New order of type Order, named, with a line scanned when a barcode is given; back on the list. */
    private Order newOrder(String name, String barcode) {
        AppFlow.newOrder(main, "Order");
        PrintingFlow.sendToBack(main);
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        rename(edit, name);
        if (barcode != null) {
            // Scanned while the editor is in front, so the line goes into this order.
            AppFlow.scan(barcode);
        }
        edit.finish();
        // The finished editor is moved behind too, before MainActivity comes back.
        PrintingFlow.sendToBack(edit);
        PrintingFlow.bringBack(main);
        // The lookup is by name among UNSENT orders. get() throws if the order was not saved, and
        // with duplicate names the first match is returned.
        return OrderDaoHelper.getInstance().findOrdersByStatus(net.zensanix.model.Operation.UNSENT).stream()
                .filter(o -> o.name.equals(name)).findFirst().get();
    }

    private static void rename(OrderEditActivity edit, String name) {
        edit.findViewById(R.id.cell_order_name).performClick();
        Wait.idle();
        AlertDialog dialog = (AlertDialog) Views.latestDialog();
        // The name dialog's EditText is found inside its decor view.
        Views.editText(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }

    /** Presses the button of the section header (Send all, Clear sent) once it is enabled (no upload running). */
    private void clickHeaderButton(int header) {
        View button = main.findViewById(header).findViewById(R.id.cell_button);
        // Waits until the button is shown and enabled; it stays disabled while an upload is
        // running.
        Wait.until("header button enabled", () -> button.isShown() && button.isEnabled());
        button.performClick();
        Wait.idle();
    }

    /** The laid-out row of the order list showing that text. */
    private View shownRow(String text) {
        return PrintingFlow.shownRow(orders, text);
    }
}
