/*
 * Robolectric tests for the order edit screen, laid out tall at class level so every row of the
 * order screens is built. Each test starts its own server and logs in, then opens a new order for
 * a customer and drives one part of the screen. It adds lines from search, history and filters,
 * changes a line's pack and price override, opens the order history, and fills the order fields
 * and a signature. Results are read back two ways: from the stored order through OrderDaoHelper,
 * and from the JSON the server received. The helpers send, confirmSend, overridePrice and typeInto
 * wrap the dialog steps those checks need; confirmSend expects exactly one order on the server.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.PriceOverrideDialogFragment;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.helpers.DateUtils2;
import net.zensanix.helpers.PriceFormat;
import net.zensanix.model.LabelItem;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** The order edit screen's own jobs beyond building and sending (OrderFlowTest): search, filters, line edits, history, order fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp") // tall enough for the order screens to lay out every row
public class OrderEditTest {
    private OrderServer server;
    /**
     * The MainActivity from setUp; confirmSend finishes it so that the one the edit screen starts
     * after sending is used.
     */
    private MainActivity main;

    @Before public void setUp() throws Exception {
        server = TestServer.start();
        // Each test opens its order on freshly downloaded data from its own server.
        main = AppFlow.logInAndDownload(server);
    }

    @After public void tearDown() {
        // Activities are closed before the server stops.
        AppFlow.closeAll();
        server.stop();
    }

    /**
     * Search catalog: typed text lists the matching items, Recently ordered lists the customer's
     * history items; the search filter "Weekly specials" lists its items. Adding from both puts the lines in the order.
     */
    @Test public void searchAndFiltersAddLines() {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");

        // Search catalog opens a CatalogOrderActivity, which startNext picks up from the edit
        // screen.
        edit.findViewById(R.id.cell_search_catalog).performClick();
        PrintingFlow.sendToBack(edit);
        CatalogOrderActivity search = AppFlow.startNext(edit, CatalogOrderActivity.class);
        ListView results = search.findViewById(R.id.listview);
        ((SearchView) search.findViewById(R.id.searchInput)).setQuery("juice", true);
        // setQuery with submit set to true runs the search; the orange juice row is then added to
        // the order.
        PrintingFlow.shownRow(results, "Orange juice 1 l").findViewById(R.id.button_add).performClick();
        Wait.idle();
        // Only one item matches juice.
        assertEquals(1, results.getAdapter().getCount());

        ((SearchView) search.findViewById(R.id.searchInput)).setQuery("", true);
        // Recently ordered shows the customer's history items; potato chips is among them and
        // orange juice is not.
        search.findViewById(R.id.buttonRecentlyOrdered).performClick();
        PrintingFlow.itemWithText(results, "Potato chips sea salt 150 g");
        Wait.until("history items only", () -> !PrintingFlow.rowTexts(results).contains("Orange juice"));
        ((SearchView) search.findViewById(R.id.searchInput)).setQuery("zzz", true);
        // A query that matches nothing empties the history list.
        Wait.until("nothing found", () -> results.getAdapter().getCount() == 0);
        ((SearchView) search.findViewById(R.id.searchInput)).setQuery(" ", true); // no word yet: the whole history
        PrintingFlow.itemWithText(results, "Potato chips sea salt 150 g");
        search.finish();
        // The search screen is closed and the edit screen brought back before filters are opened.
        PrintingFlow.bringBack(edit);

        edit.findViewById(R.id.cell_search_filters).performClick();
        PrintingFlow.sendToBack(edit);
        // Search filters opens a list of filters; choosing one opens a second CatalogOrderActivity
        // with that filter's items.
        CatalogOrderActivity filters = AppFlow.startNext(edit, CatalogOrderActivity.class);
        PrintingFlow.clickRow(filters.findViewById(R.id.listview), "Weekly specials");
        CatalogOrderActivity specials = AppFlow.startNext(filters, CatalogOrderActivity.class);
        ListView items = specials.findViewById(R.id.listview);
        // Three items, the same Weekly specials count the label tests see.
        assertEquals(3, items.getAdapter().getCount());
        PrintingFlow.shownRow(items, "Pretzel twists 300 g").findViewById(R.id.button_add).performClick();
        Wait.idle();
        specials.finish();
        filters.finish();
        PrintingFlow.bringBack(edit);

        Map<String, String> lines = new HashMap<>();
        // Maps SKU to quantity and pack; HashMap equality below ignores the order of lines.
        for (LabelItem line : OrderDaoHelper.getInstance().getOrderDetails(edit.order)) lines.put(line.sku, line.quantity + " " + line.sellPack);
        Map<String, String> expected = new HashMap<>();
        expected.put("20002", "2 CASE");            // orange juice: at least 2 cases
        // Pretzel twists were added once, giving one CASE.
        expected.put("10002", "1 CASE");
        assertEquals(expected, lines);
        ListView shown = edit.findViewById(R.id.list_view_order_details);
        // Both added lines also show in the edit screen's list.
        PrintingFlow.itemWithText(shown, "Orange juice 1 l");
        PrintingFlow.itemWithText(shown, "Pretzel twists 300 g");
    }

    /**
     * A line's pack changed in its spinner takes that pack's price; a price override shows on the
     * line and is sent; one above the server's maximum is held at the maximum.
     */
    @Test public void packAndPriceOverrideChangeTheLine() throws Exception {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        AppFlow.scan("]E0012345678905");                        // chips: CASE or EACH
        // The chips line starts on CASE at 19.80.
        PrintingFlow.clickRow(AppFlow.fragment(edit, ScanResultsDialogFragment.class).requireDialog()
                .findViewById(R.id.listview_dialog_scan_search), "$19.80 per CASE");
        ListView lines = edit.findViewById(R.id.list_view_order_details);

        Spinner packs = PrintingFlow.shownRow(lines, "Potato chips").findViewById(R.id.spinner_sellingPack);
        // Choosing EACH in the line's spinner stores that pack and its own cost.
        packs.setSelection(Views.itemNamed(packs, "EACH"));
        Wait.idle();
        LabelItem line = OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0);
        // The stored line now holds EACH with a unit cost of 1.75, the EACH pack's price.
        assertEquals("EACH 1.75", line.sellPack + " " + line.unitCost);
        assertTrue(PrintingFlow.rowTexts(PrintingFlow.shownRow(lines, "Potato chips")).contains("$1.75 per EACH"));

        overridePrice(edit, lines, "1.50");
        // A valid override is stored on the line as listPrice.
        assertEquals(Double.valueOf(1.5), OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0).listPrice);
        overridePrice(edit, lines, ".");                // not a price: the override stays
        assertEquals(Double.valueOf(1.5), OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0).listPrice);
        Wait.until("override shown", () -> PrintingFlow.rowTexts(PrintingFlow.shownRow(lines, "Potato chips")).contains("$1.50 per EACH"));

        overridePrice(edit, lines, null);               // Revert: the pack's own price again
        // Revert clears listPrice, so the line shows the pack's own 1.75 again.
        assertEquals(null, OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0).listPrice);
        Wait.until("price reverted", () -> PrintingFlow.rowTexts(PrintingFlow.shownRow(lines, "Potato chips")).contains("$1.75 per EACH"));

        overridePrice(edit, lines, "750");             // the server allows at most 500
        // An override above the server's maximum is stored as that maximum.
        assertEquals(Double.valueOf(500), OrderDaoHelper.getInstance().getOrderDetails(edit.order).get(0).listPrice);

        // The screen comes back in a new process with the dialog open: the dialog finds its line again.
        PrintingFlow.shownRow(lines, "Potato chips").findViewById(R.id.button_overridePrice).performClick();
        // The override dialog is open when the state is saved, so the bundle records it.
        Wait.idle();
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(edit, state);
        // The dialog is dropped and its static currentItem field is cleared by reflection, as it
        // would be in a new process.
        AppFlow.fragment(edit, PriceOverrideDialogFragment.class).dismissAllowingStateLoss();
        Field item = PriceOverrideDialogFragment.class.getDeclaredField("currentItem");
        item.setAccessible(true);
        item.set(null, null);
        // A new OrderEditActivity is built from the same intent and the saved bundle, and it
        // recreates the dialog.
        ActivityController<OrderEditActivity> restored = Robolectric.buildActivity(OrderEditActivity.class, edit.getIntent()).setup(state);
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppFlow.fragment(restored.get(), PriceOverrideDialogFragment.class).requireDialog();
        // The restored dialog shows the stored 500, formatted with PriceFormat.decimalFormat.
        assertEquals(PriceFormat.decimalFormat.format(500), Views.editText(dialog.getWindow().getDecorView()).getText().toString());
        // The restored activity is taken down so only the original edit screen goes on to send.
        restored.pause().stop().destroy();

        // Sends the order and takes the first item of the items array the server received.
        JsonObject sent = send(edit).getAsJsonArray("items").get(0).getAsJsonObject();
        // The sent line carries the EACH pack and the 500 override, printed by getAsDouble as
        // 500.0.
        assertEquals("10001 EACH 500.0", sent.get("sku").getAsString() + " " + sent.get("orderUnit").getAsString()
                + " " + sent.get("overridePrice").getAsDouble());
    }

    /** A line's "Last ordered" text opens the customer's earlier orders of that item. */
    @Test public void historyShowsEarlierOrders() {
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        AppFlow.scan("]E0012345678905");
        PrintingFlow.clickRow(AppFlow.fragment(edit, ScanResultsDialogFragment.class).requireDialog()
                .findViewById(R.id.listview_dialog_scan_search), "$19.80 per CASE");
        // Each order line shows a Last ordered text built from the customer's history.
        TextView history = PrintingFlow.shownRow(edit.findViewById(R.id.list_view_order_details), "Potato chips").findViewById(R.id.textView_orderHistory);
        // The most recent earlier order of chips was 3 CASE.
        assertTrue(history.getText().toString(), history.getText().toString().startsWith("Last ordered 3 CASE"));

        history.performClick();
        Wait.idle();
        String shown = Views.texts(Views.latestDialog());
        assertTrue(shown, shown.contains("Order history for 10001"));
        // Views.texts joins the dialog's texts with newlines, so each history row reads quantity,
        // pack and price on its own line.
        assertTrue(shown, shown.contains("3\nCASE\n19.80\n"));
        // Both earlier orders are listed: 3 CASE at 19.80 and 6 EACH at 1.75.
        assertTrue(shown, shown.contains("6\nEACH\n1.75\n"));
    }

    /**
     * Name, comment and delivery date given in their cells are stored and shown; the order type
     * asks for a signature, so Send first opens the signature capture, then sends all with it.
     */
    @Test public void orderFieldsAndSignatureAreKept() {
        // commit writes the preference right away, before the order screen opens and reads it, so
        // this order type asks for a signature.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("zensanix.settings.order.type.Order.requests-sign-off", "true").commit();
        OrderEditActivity edit = AppFlow.editNewOrder(main, "Corner Market");
        AppFlow.scan("]E0023456789011");

        // Each cell opens a text dialog; typeInto fills it and presses OK.
        typeInto(edit, R.id.cell_order_name, "Friday delivery");
        typeInto(edit, R.id.cell_comment, "Ring the bell");
        edit.findViewById(R.id.cell_delivery_date).performClick();   // the picker opens on tomorrow
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Tomorrow, formatted the way the date cell shows it.
        String tomorrow = DateUtils2.DATE_FORMAT.format(DateUtils2.tomorrow().getTime());
        assertEquals("Friday delivery / Ring the bell / " + tomorrow,
                Views.summary(edit, R.id.cell_order_name) + " / " + Views.summary(edit, R.id.cell_comment) + " / " + Views.summary(edit, R.id.cell_delivery_date));
        // Reads the order back from storage; its printedDate holds the delivery date that was
        // picked.
        Order stored = OrderDaoHelper.getInstance().findOrderById(edit.order.id);
        assertEquals("Friday delivery / Ring the bell / " + tomorrow,
                stored.name + " / " + stored.comment + " / " + DateUtils2.DATE_FORMAT.format(stored.printedDate));

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        // Send without a signature only warns and opens the signature dialog instead of the send
        // dialog.
        assertEquals(edit.getString(R.string.warning_signature_required), ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog sign = (android.app.AlertDialog) Views.latestDialog();
        // The drawing pad is the first child of the first child of the dialog's custom view.
        View pad = ((ViewGroup) ((ViewGroup) sign.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        // Draws a stroke so the pad has something to save.
        Views.stroke(pad);
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Saving the signature stores a payload on the order and shows the signature image on the
        // edit screen.
        assertNotNull(OrderDaoHelper.getInstance().findOrderById(edit.order.id).payload);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.signature_image_view).getVisibility());

        JsonObject sent = confirmSend(edit);                 // the send dialog came up after signing
        assertEquals("Friday delivery", sent.get("name").getAsString());
        assertEquals("Ring the bell", sent.get("comment").getAsString());
        // The delivery date is sent in DATE_TIME_FORMAT, not the date-only format the cell shows.
        assertEquals(DateUtils2.DATE_TIME_FORMAT.format(DateUtils2.tomorrow().getTime()), sent.get("deliveryDate").getAsString());
        // The signature goes out as a non-empty Base64 string.
        assertFalse(sent.get("signatureBase64Encoded").getAsString().isEmpty());
    }

    /** Sends the order from the edit screen and returns it as the server received it. */
    private JsonObject send(OrderEditActivity edit) {
        // Send opens the send confirmation dialog when no signature is required.
        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        return confirmSend(edit);
    }

    /** Confirms the open send dialog; returns the order as the server received it. */
    private JsonObject confirmSend(OrderEditActivity edit) {
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // After sending, the edit screen starts MainActivity; the old main is finished first so
        // startNext picks up the new one.
        main.finish();
        AppFlow.startNext(edit, MainActivity.class);
        // Sending is asynchronous, so the test polls until the server holds exactly one order;
        // each test sends at most one.
        Wait.until("order on the server", () -> server.getOrders().size() == 1);
        return server.getOrders().get(0);
    }

    /** Price override on the chips line: the price typed and Override, or Revert when null. */
    private static void overridePrice(OrderEditActivity edit, ListView lines, String price) {
        // Opens the price override dialog on the Potato chips line.
        PrintingFlow.shownRow(lines, "Potato chips").findViewById(R.id.button_overridePrice).performClick();
        Wait.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) AppFlow.fragment(edit, PriceOverrideDialogFragment.class).requireDialog();
        if (price == null) {
            // The negative button is Revert, which removes the override.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // The typed text goes into the dialog's edit field; Override then applies it. Text
            // that is not a price leaves the last override in place.
            Views.editText(dialog.getWindow().getDecorView()).setText(price);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the dialog's handling finish before callers read the stored line.
        Wait.idle();
    }

    private static void typeInto(OrderEditActivity edit, int cell, String text) {
        // Opens the cell's text dialog, types the text and presses OK, so the value is stored and
        // shown in the cell's summary.
        edit.findViewById(cell).performClick();
        Wait.idle();
        AlertDialog dialog = (AlertDialog) Views.latestDialog();
        Views.editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }
}
