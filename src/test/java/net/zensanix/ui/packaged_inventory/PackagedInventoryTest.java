package net.zensanix.ui.packaged_inventory;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Foreground;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class PackagedInventoryTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() { server.stop(); }

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() {
        Foreground.track();
        MainActivity main = AppFlow.logInAndDownload(server);
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Inventory");
        System.out.println("PRICING " + Views.texts(Views.latestDialog()));
        ListView pricing = ((android.app.AlertDialog) Views.latestDialog()).getListView();
        PrintingFlow.clickRow(pricing, "COST");
        PackagedInventoryActivity edit = AppFlow.startNext(main, PackagedInventoryActivity.class);
        dump(edit.getWindow().getDecorView(), "");
        scan(edit, "012345678905");
        for (androidx.fragment.app.Fragment f : edit.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        DialogFragment price = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("OVERRIDE_PRICE");
        View pv = price.requireDialog().getWindow().getDecorView();
        dump(pv, "");
        ((EditText) pv.findViewById(R.id.edit_price)).setText("2.999");
        pv.findViewById(R.id.button_save).performClick(); Wait.idle();
        System.out.println("ERR " + ((EditText) pv.findViewById(R.id.edit_price)).getError());
        ((EditText) pv.findViewById(R.id.edit_price)).setText("2.99");
        ((EditText) pv.findViewById(R.id.edit_quantity)).setText("4");
        pv.findViewById(R.id.button_save).performClick(); Wait.idle();
        System.out.println("SHOWING " + price.getDialog());
        edit.findViewById(R.id.cell_speed_entry).performClick(); Wait.idle();
        DialogFragment speed = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("QuickEntry");
        View sv = speed.requireDialog().getWindow().getDecorView();
        type(sv, "10002"); press(sv, R.id.btn_enter);
        System.out.println("S1 " + Views.texts(sv).replace("\n", "|"));
        type(sv, "2"); press(sv, R.id.btn_enter);
        System.out.println("S2 " + Views.texts(sv).replace("\n", "|"));
        press(sv, R.id.btn_enter);
        System.out.println("S3 " + Views.texts(sv).replace("\n", "|"));
        speed.requireDialog().onBackPressed(); Wait.idle();
        for (net.zensanix.model.LabelItem d : net.zensanix.dao.impls.OrderDaoHelper.Companion.getInstance().getOrderDetails(edit.getIntent().<net.zensanix.model.Order>getParcelableExtra("PARAM_ORDER"))) System.out.println("D " + d.sku + " " + d.quantity + " " + d.sellPack + " " + d.unitCost + " " + d.listPrice);
        System.out.println("EDIT " + Views.texts(edit).replace("\n", "|"));
        edit.findViewById(R.id.cell_send_order).performClick(); Wait.idle();
        ((androidx.appcompat.app.AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Wait.idle();
        MainActivity list = AppFlow.startNext(edit, MainActivity.class);
        Wait.until("order received", () -> server.getOrders().size() == 1);
        System.out.println("SERVER " + server.getOrders());
        ListView orders = AppFlow.fragment(list, net.zensanix.app.fragments.OrderListFragment.class).requireView().findViewById(R.id.listView);
        PrintingFlow.clickRow(orders, "Inventory");
        net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.PackagedInventoryReviewActivity review = AppFlow.startNext(list, net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.PackagedInventoryReviewActivity.class);
        System.out.println("REVIEW " + Views.texts(review).replace("\n", "|"));
    }
    static final int[] DIGITS = { R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine };
    static void press(View root, int id) { root.findViewById(id).performClick(); Wait.idle(); }
    static void type(View root, String digits) { for (char c : digits.toCharArray()) press(root, DIGITS[c - '0']); }


    private static void scan(Activity activity, String code) {
        activity.sendBroadcast(new Intent("zz.data.wedge").putExtra("com.symbol.datawedge.data_string", code));
        Wait.idle();
    }
}
