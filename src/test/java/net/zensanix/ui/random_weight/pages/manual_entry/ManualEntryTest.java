/*
 * Covers random-weight orders, where each line is a PLU, a price and a weight. The first test runs
 * through the whole app against a local order server: log in, pick a seeded customer, create a
 * "Weighed" order, enter two lines by hand and scan one. It then sends from the main screen's
 * unsent orders and checks the JSON received and the review screen. The other two tests open
 * ManualEntryActivity directly on an order created in the local database and read its stored lines
 * back through OrderDaoHelper. They check the entry dialog's validation, the "Create multiple" box
 * and editing a line in place.
 */
package net.zensanix.ui.random_weight.pages.manual_entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.OrderServer;

/** Random-weight orders (order type "Weighed" of the seed): lines of PLU, price and weight entered by hand or scanned. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ManualEntryTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() {
        Foreground.leave();
        AppFlow.closeAll();
        server.stop();
    }

    @Test
    public void weighedOrderIsSentAndReviewed() {
        Foreground.track(); // the scanners run while the app is in the foreground
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Hilltop Deli");
        AppFlow.newOrder(main, "Weighed");
        ManualEntryActivity edit = AppFlow.startNext(main, ManualEntryActivity.class);
        // Pairs with bringBack below, once the editor has been finished.
        PrintingFlow.sendToBack(main);

        Dialog entry = openEntry(edit);
        // A valid line closes the dialog, so each further line needs Add item again through
        // openEntry.
        fill(entry, "2041", "7.49", "1.25");
        assertFalse(entry.isShowing());
        entry = openEntry(edit);
        // Three price decimals are rejected with the dialog left open, and the same dialog is
        // refilled with 3.99.
        fill(entry, "2042", "3.999", "0.5");
        assertEquals("Price is not a valid format", field(entry, R.id.edit_price).getError().toString());
        fill(entry, "2042", "3.99", "0.5");
        assertFalse(entry.isShowing());
        // The scanned barcode becomes a third line whose SKU is the whole thirteen-digit code, as
        // the items check below shows.
        AppFlow.scanByDataWedge(edit, "2204300012005");
        String lines = Views.texts(edit);
        assertTrue(lines, lines.contains("2041") && lines.contains("$3.99") && lines.contains("2204300012005"));

        // Finishing the editor returns to main, where the order is sent from the unsent-orders
        // header button.
        edit.finish();
        PrintingFlow.bringBack(main);
        OrderListFragment ordering = AppFlow.fragment(main, OrderListFragment.class);
        ordering.requireView().findViewById(R.id.headerUnsentOrders).findViewById(R.id.cell_button).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending is asynchronous, so the test polls until the server holds one order before
        // reading it.
        Wait.until("order received", () -> server.getOrders().size() == 1);
        ListView orders = ordering.requireView().findViewById(R.id.listView);
        PrintingFlow.itemWithText(orders, main.getString(R.string.confirmation_number,
                server.getOrders().get(0).get("confirmation").getAsString()));
        JsonObject sent = server.getOrders().get(0);
        assertEquals("Weighed", sent.get("orderType").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        assertEquals(3, items.size());
        JsonObject first = items.get(0).getAsJsonObject();
        assertEquals("2041", first.get("sku").getAsString());
        assertEquals(7.49, first.get("price").getAsDouble(), 0);
        // Worked example: PLU 2041, weight 1.25 and price 7.49 are sent as "2041-1.25-7.49", that
        // is PLU, weight and price joined by hyphens.
        assertEquals("2041-1.25-7.49", first.get("specialInstruction").getAsString());
        // Items keep entry order: the two typed lines, then the scan at index 2.
        assertEquals("2204300012005", items.get(2).getAsJsonObject().get("sku").getAsString());

        PrintingFlow.clickRow(orders, "Weighed");
        ManualEntryReviewActivity review = AppFlow.startNext(main, ManualEntryReviewActivity.class);
        String shown = Views.texts(review);
        assertTrue(shown, shown.contains("2041") && shown.contains("1.25") && shown.contains("$7.49")
                && shown.contains("2042") && shown.contains("2204300012005"));
    }

    /** ManualEntryDialog's checks run in field order; the first failure is shown and nothing is stored. */
    @Test
    public void entryChecksShowTheFirstFailure() {
        Order order = newOrder();
        ManualEntryActivity edit = openEdit(order);
        Dialog entry = openEntry(edit);

        // The price field refuses letters, so "abc" leaves it empty; yet only the PLU error
        // appears, because checking stops at the first failing field.
        fill(entry, "", "abc", "1");
        assertEquals("", field(entry, R.id.edit_price).getText().toString()); // letters are not taken
        assertEquals("PLU is empty", field(entry, R.id.edit_plu).getError().toString());
        assertNull(field(entry, R.id.edit_price).getError());
        // The price "12" without decimals passes, so the check moves on to the weight, where "5."
        // with nothing after the point is rejected.
        fill(entry, "2041", "12", "5.");
        assertEquals("Weight is not a valid format", field(entry, R.id.edit_weight).getError().toString());
        assertTrue(entry.isShowing());
        // After the failed save the dialog stays open and the order has no stored line.
        assertTrue(OrderDaoHelper.Companion.getInstance().getOrderDetails(order).isEmpty());

        // "Create multiple" keeps the dialog open with empty fields for the next line.
        ((CheckBox) entry.findViewById(R.id.check_create_multiple)).setChecked(true);
        // With the box checked, ".99" is stored as 0.99, and the three-decimal weight 0.125 is
        // accepted, unlike a three-decimal price.
        fill(entry, "2041", ".99", "0.125");
        assertTrue(entry.isShowing());
        assertEquals("", field(entry, R.id.edit_plu).getText().toString());
        // Read back from the database rather than from the screen.
        List<LabelItem> details = OrderDaoHelper.Companion.getInstance().getOrderDetails(order);
        assertEquals(1, details.size());
        assertEquals(0.99, details.get(0).unitCost, 0);
        assertEquals(0.125, details.get(0).weight, 0);
    }

    /** Tapping a line opens the dialog on it; saving changes that line instead of adding one. */
    @Test
    public void tappedLineIsEditedInPlace() {
        Order order = newOrder();
        ManualEntryActivity edit = openEdit(order);
        fill(openEntry(edit), "2041", "7.49", "1.25");

        ListView list = edit.findViewById(R.id.list_random_weight_items);
        // Builds the first row's view from the adapter and clicks it directly. This reaches a
        // listener set on the row view itself; ListView's item-click listener is reached through
        // performItemClick, not through this call.
        list.getAdapter().getView(0, null, list).performClick();
        Wait.idle();
        Dialog entry = shownEntry(edit);
        assertEquals("2041", field(entry, R.id.edit_plu).getText().toString());
        // Editing an existing line hides the "Create multiple" box.
        assertFalse(entry.findViewById(R.id.check_create_multiple).isShown());
        fill(entry, "2041", "7.49", "1.5");

        List<LabelItem> details = OrderDaoHelper.Companion.getInstance().getOrderDetails(order);
        // One stored line with the new weight 1.5, not a second line beside the old one.
        assertEquals(1, details.size());
        assertEquals(1.5, details.get(0).weight, 0);
    }

    /** A stored random-weight order of a customer, as the Ordering tab creates it. */
    private static Order newOrder() {
        Customer customer = new Customer();
        customer.custId = "C200";
        // The customer carries only its id, and the order is stored directly, without the server.
        return OrderDaoHelper.Companion.getInstance().createOrder(customer, "Weighed", false);
    }

    private static ManualEntryActivity openEdit(Order order) {
        // Opens the editor on that order by its id, skipping the main screen and the login.
        return AppFlow.start(ManualEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ManualEntryActivity.class)
                .putExtra(ManualEntryActivity.INTENT_ORDER_ID, order.id));
    }

    /** Taps "Add item" and returns the entry dialog it opens. */
    private static Dialog openEntry(ManualEntryActivity edit) {
        edit.findViewById(R.id.button_add_item).performClick();
        Wait.idle();
        return shownEntry(edit);
    }

    private static Dialog shownEntry(ManualEntryActivity edit) {
        // If no entry dialog is showing, findFragmentByTag gives null and this ends in a
        // NullPointerException; requireDialog throws IllegalStateException when the fragment has
        // no dialog.
        return ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("ManualEntryDialog")).requireDialog();
    }

    /** Types the three values and taps Save. */
    private static void fill(Dialog entry, String plu, String price, String weight) {
        field(entry, R.id.edit_plu).setText(plu);
        field(entry, R.id.edit_price).setText(price);
        field(entry, R.id.edit_weight).setText(weight);
        entry.findViewById(R.id.button_save).performClick();
        // Lets the save finish, so callers see either the field errors or the dismissed dialog.
        Wait.idle();
    }

    private static EditText field(Dialog entry, int id) {
        return entry.findViewById(id);
    }
}
