/*
 * Runs the packaged-inventory order end to end against a local order server started fresh for each
 * test. openInventory logs in, downloads, picks a seeded customer and the "Inventory" order type
 * with a COST or RETAIL pricing choice. Each test then scans an item, fills the price-override
 * dialog and sends the order. The JSON the server received is checked field by field, and the COST
 * test also opens the sent order's review screen. The h3000dp qualifier gives a 3000dp-tall
 * screen, so lists lay out more rows at once.
 */
package net.zensanix.ui.packaged_inventory.pages.packaged_inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.PackagedInventoryReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

/**
 * Packaged inventory (order type "Inventory" of the seed): a scanned item asks for its price and
 * count, speed entry adds more; the COST or RETAIL choice decides which price the override sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PackagedInventoryTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    /**
     * Foreground.leave pairs with the Foreground.track call in openInventory; the server is
     * stopped last.
     */
    @After public void tearDown() {
        Foreground.leave();
        AppFlow.closeAll();
        server.stop();
    }

    @Test
    public void costInventoryIsSentAndReviewed() {
        MainActivity main = openInventory("COST");
        PackagedInventoryActivity edit = AppFlow.startNext(main, PackagedInventoryActivity.class);

        // The scan opens the override dialog, which overridePriceDialog then finds by its fragment
        // tag.
        AppFlow.scanByDataWedge(edit, "012345678905"); // the UPC of 10001
        Dialog price = overridePriceDialog(edit);
        assertEquals("Potato chips sea salt 150 g", ((TextView) price.findViewById(R.id.text_item_name)).getText().toString());
        // Three decimals are rejected: the error lands on the price field and the dialog stays
        // open, so the same dialog is filled again below.
        save(price, "2.999", "4");
        assertEquals("Price is not a valid format", field(price, R.id.edit_price).getError().toString());
        save(price, "2.99", "4");
        assertFalse(price.isShowing());
        // The line's pack changed from CASE to EACH takes the EACH unit cost.
        Spinner packs = PrintingFlow.shownRow(edit.findViewById(R.id.list_view_order_details), "Potato chips").findViewById(R.id.spinner_sellingPack);
        // Worked example of what is checked below: after the pack is set to EACH, the sent line
        // carries orderUnit "EACH" and price 1.75, while the typed 2.99 travels separately as
        // overridePrice.
        packs.setSelection(Views.itemNamed(packs, "EACH"));
        // A Spinner delivers its selection callback through the main looper, so the change reaches
        // the line only once the looper runs.
        Wait.idle();

        edit.findViewById(R.id.cell_speed_entry).performClick();
        Wait.idle();
        DialogFragment speed = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("QuickEntry");
        View keys = speed.requireDialog().getWindow().getDecorView();
        // These keys add a second line, which the server later receives as SKU 10002 with quantity
        // 2.
        Views.press(keys, "10002E2EE");
        assertEquals("Item added", ((TextView) keys.findViewById(R.id.tv_result)).getText().toString());
        // Closes the speed-entry dialog so that the send button behind it can be clicked.
        speed.requireDialog().onBackPressed();
        Wait.idle();

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        MainActivity list = AppFlow.startNext(edit, MainActivity.class);
        // After the confirmation is answered yes, the order reaches the server asynchronously, so
        // the test polls rather than idling once.
        Wait.until("order received", () -> server.getOrders().size() == 1);
        JsonObject sent = server.getOrders().get(0);
        assertEquals("Inventory", sent.get("orderType").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        // Lines arrive in the order they were added: the scanned item first, the speed-entry one
        // second.
        assertEquals(2, items.size());
        JsonObject scanned = items.get(0).getAsJsonObject();
        assertEquals("10001", scanned.get("sku").getAsString());
        assertEquals(4, scanned.get("orderQuantity").getAsInt());
        // Unit and price are joined so that one assertion shows both; a double of 1.75 prints as
        // "1.75".
        assertEquals("EACH 1.75", scanned.get("orderUnit").getAsString() + " " + scanned.get("price").getAsDouble());
        assertEquals(2.99, scanned.get("overridePrice").getAsDouble(), 0);
        // The pricing choice is sent in lower case as specialInstruction; the RETAIL test expects
        // "retail" in the same way.
        assertEquals("cost", scanned.get("specialInstruction").getAsString());
        assertEquals("10002", items.get(1).getAsJsonObject().get("sku").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("orderQuantity").getAsInt());

        ListView orders = AppFlow.fragment(list, OrderListFragment.class).requireView().findViewById(R.id.listView);
        String confirmation = sent.get("confirmation").getAsString();
        // Finds the row showing the server-assigned confirmation, formatted with the app's
        // confirmation_number string.
        PrintingFlow.itemWithText(orders, list.getString(R.string.confirmation_number, confirmation));
        PrintingFlow.clickRow(orders, "Inventory");
        PackagedInventoryReviewActivity review = AppFlow.startNext(list, PackagedInventoryReviewActivity.class);
        String shown = Views.texts(review);
        // The shown text is the assertion message, so a failure prints what the screen contained.
        assertTrue(shown, shown.contains(confirmation) && shown.contains("Pretzel twists 300 g"));
        String chips = PrintingFlow.rowTexts(PrintingFlow.shownRow(review.findViewById(R.id.list_view_order_details), "Potato chips"));
        assertTrue(chips, chips.contains("10001") && chips.contains("$1.75 per EACH"));
    }

    /** With RETAIL pricing the dialog edits the retail price, which the order sends as the item's srp; counts stay in bounds. */
    @Test
    public void retailInventoryOverridesTheRetailPrice() {
        MainActivity main = openInventory("RETAIL");
        PackagedInventoryActivity edit = AppFlow.startNext(main, PackagedInventoryActivity.class);
        AppFlow.scanByDataWedge(edit, "012345678905");
        Dialog price = overridePriceDialog(edit);
        // With RETAIL the price field is labelled "Retail".
        assertEquals("Retail", ((TextView) price.findViewById(R.id.label_price)).getText().toString());
        // Quantity 0 is below the minimum of 1, so the quantity field gets the error; the second
        // save, with 1, is the one that goes through.
        save(price, "3.49", "0");
        assertEquals("Min quantity is 1", field(price, R.id.edit_quantity).getError().toString());
        save(price, "3.49", "1");

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        AppFlow.startNext(edit, MainActivity.class);
        Wait.until("order received", () -> server.getOrders().size() == 1);
        JsonObject line = server.getOrders().get(0).getAsJsonArray("items").get(0).getAsJsonObject();
        // In contrast with COST, 3.49 is sent as srp and the line has no overridePrice key at all.
        assertEquals(3.49, line.get("srp").getAsDouble(), 0);
        assertFalse(line.has("overridePrice"));
        assertEquals("retail", line.get("specialInstruction").getAsString());
    }

    /** From the app's start: a customer, New order "Inventory" and the pricing type picked in its dialog. */
    private MainActivity openInventory(String pricing) {
        Foreground.track(); // the scanners run while the app is in the foreground
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Inventory");
        // The pricing choice is an android.app.AlertDialog list, unlike the androidx send
        // confirmation, so the cast names it in full; pricing must match a row's text.
        PrintingFlow.clickRow(((android.app.AlertDialog) Views.latestDialog()).getListView(), pricing);
        return main;
    }

    private static Dialog overridePriceDialog(PackagedInventoryActivity edit) {
        // If no override dialog is showing, findFragmentByTag gives null and this ends in a
        // NullPointerException; requireDialog throws IllegalStateException when the fragment has
        // no dialog.
        return ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("OVERRIDE_PRICE")).requireDialog();
    }

    private static void save(Dialog price, String amount, String quantity) {
        // Both fields are set before Save, and Wait.idle lets the save show its error or dismiss
        // the dialog before the caller checks.
        field(price, R.id.edit_price).setText(amount);
        field(price, R.id.edit_quantity).setText(quantity);
        price.findViewById(R.id.button_save).performClick();
        Wait.idle();
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }
}
