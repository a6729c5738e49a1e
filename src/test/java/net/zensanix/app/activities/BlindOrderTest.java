package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
    private static final int[] DIGITS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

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
        assertFalse(edit.findViewById(R.id.cell_approximate_cost).isShown());

        edit.findViewById(R.id.cell_speed_entry).performClick();
        Wait.idle();
        DialogFragment speed = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("QuickEntry");
        View keys = speed.requireDialog().getWindow().getDecorView();
        TextView result = keys.findViewById(R.id.tv_result);
        type(keys, "90001"); // no such item in the catalog: a blind count takes any code
        press(keys, R.id.btn_enter);
        type(keys, "5000");
        press(keys, R.id.btn_enter);
        assertEquals(edit.getString(R.string.speedEntry_maxQuantity, "999"), result.getText().toString());
        press(keys, R.id.btn_clear);
        type(keys, "3");
        press(keys, R.id.btn_enter);
        assertEquals("Item added", result.getText().toString());
        speed.requireDialog().onBackPressed();
        Wait.idle();

        scan(edit, "012345678905");
        scan(edit, "012345678905");
        assertEquals("2", cellText(edit, R.id.cell_line_count));
        assertEquals("5", cellText(edit, R.id.cell_piece_count));

        edit.findViewById(R.id.cell_send_order).performClick();
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        MainActivity list = AppFlow.startNext(edit, MainActivity.class);
        Wait.until("order received", () -> server.getOrders().size() == 1);
        JsonObject sent = server.getOrders().get(0);
        assertEquals("Count", sent.get("orderType").getAsString());
        JsonArray items = sent.getAsJsonArray("items");
        assertEquals(2, items.size());
        assertEquals("90001", items.get(0).getAsJsonObject().get("sku").getAsString());
        assertEquals(3, items.get(0).getAsJsonObject().get("orderQuantity").getAsInt());
        assertEquals("012345678905", items.get(1).getAsJsonObject().get("sku").getAsString());
        assertEquals(2, items.get(1).getAsJsonObject().get("orderQuantity").getAsInt());

        ListView orders = AppFlow.fragment(list, OrderListFragment.class).requireView().findViewById(R.id.listView);
        String confirmation = sent.get("confirmation").getAsString();
        PrintingFlow.itemWithText(orders, list.getString(R.string.confirmation_number, confirmation));
        PrintingFlow.clickRow(orders, "Count");
        BlindOrderReviewActivity review = AppFlow.startNext(list, BlindOrderReviewActivity.class);
        String shown = Views.texts(review);
        assertTrue(shown, shown.contains(confirmation) && shown.contains("90001") && shown.contains("012345678905"));
        assertFalse(review.findViewById(R.id.cell_send_order).isShown());
    }

    /** A DataWedge scanner reads the code. */
    private static void scan(Activity activity, String code) {
        activity.sendBroadcast(new Intent("zz.data.wedge").putExtra("com.symbol.datawedge.data_string", code));
        Wait.idle();
    }

    private static String cellText(Activity activity, int cell) {
        return ((TextView) activity.findViewById(cell).findViewById(R.id.cell_description)).getText().toString();
    }

    private static void press(View keys, int id) {
        keys.findViewById(id).performClick();
        Wait.idle();
    }

    private static void type(View keys, String digits) {
        for (char c : digits.toCharArray()) press(keys, DIGITS[c - '0']);
    }
}
