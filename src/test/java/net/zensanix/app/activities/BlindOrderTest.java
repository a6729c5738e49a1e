/*
 * Runs a full blind-order round trip against a TestServer. It logs in and downloads, picks a
 * customer, starts a Count order, adds one code by speed entry and one by two scans, and sends it.
 * It then checks the JSON the server received and the read-only review screen. The Config
 * qualifier makes the screen 3000dp tall. After every test, tearDown leaves the foreground
 * tracking, closes the activities and stops the server, in that order.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.zensanix.app.R;
import net.zensanix.app.fragments.OrderListFragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

/** Blind orders (order type "Count" of the seed): items counted by speed entry and scans, without prices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BlindOrderTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() {
        Foreground.leave();
        AppFlow.closeAll();
        server.stop();
    }

    @Test
    public void countedOrderIsSentAndReviewed() {
        Foreground.track(); // the scanners run while the app is in the foreground
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Count");
        BlindOrderEditActivity edit = AppFlow.startNext(main, BlindOrderEditActivity.class);
        // Blind orders carry no prices, so the cost cell is not shown.
        assertFalse(edit.findViewById(R.id.cell_approximate_cost).isShown());

        edit.findViewById(R.id.cell_speed_entry).performClick();
        Wait.idle();
        // The speed entry dialog is found by its fragment tag, and keys are pressed in the
        // dialog's own window.
        DialogFragment speed = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("QuickEntry");
        View keys = speed.requireDialog().getWindow().getDecorView();
        TextView result = keys.findViewById(R.id.tv_result);
        Views.press(keys, "90001E"); // no such item in the catalog: a blind count takes any code
        Views.press(keys, "5000E");
        // 5000 is over the maximum the dialog allows, so it answers with the 999 limit; the sent
        // order later shows it was not kept.
        assertEquals(edit.getString(R.string.speedEntry_maxQuantity, "999"), result.getText().toString());
        Views.press(keys, "C3E");
        assertEquals("Item added", result.getText().toString());
        speed.requireDialog().onBackPressed();
        Wait.idle();

        AppFlow.scanByDataWedge(edit, "012345678905");
        AppFlow.scanByDataWedge(edit, "012345678905");
        // Worked count: the speed entry line and the scanned code make 2 lines, and 3 plus the two
        // scans of one code make 5 pieces.
        assertEquals("2", Views.summary(edit, R.id.cell_line_count));
        assertEquals("5", Views.summary(edit, R.id.cell_piece_count));

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        MainActivity list = AppFlow.startNext(edit, MainActivity.class);
        // The order reaches the server asynchronously, so the test waits until exactly one order
        // is stored.
        Wait.until("order received", () -> server.getOrders().size() == 1);
        JsonObject sent = server.getOrders().get(0);
        assertEquals("Count", sent.get("orderType").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        assertEquals(2, items.size());
        // Items come in the order they were added, and the two scans merged into one item of
        // quantity 2.
        assertEquals("90001", items.get(0).getAsJsonObject().get("sku").getAsString());
        assertEquals(3, items.get(0).getAsJsonObject().get("orderQuantity").getAsInt());
        assertEquals("012345678905", items.get(1).getAsJsonObject().get("sku").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("orderQuantity").getAsInt());

        ListView orders = AppFlow.fragment(list, OrderListFragment.class).requireView().findViewById(R.id.listView);
        String confirmation = sent.get("confirmation").getAsString();
        // The sent order's confirmation number must appear in the order list before its Count row
        // is opened.
        PrintingFlow.itemWithText(orders, list.getString(R.string.confirmation_number, confirmation));
        PrintingFlow.clickRow(orders, "Count");
        BlindOrderReviewActivity review = AppFlow.startNext(list, BlindOrderReviewActivity.class);
        String shown = Views.texts(review);
        assertTrue(shown, shown.contains(confirmation) && shown.contains("90001") && shown.contains("012345678905"));
        // A sent order is reviewed read-only, so the send cell is hidden.
        assertFalse(review.findViewById(R.id.cell_send_order).isShown());
    }
}
