package net.zensanix.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;
import net.zensanix.testing.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h3000dp")
public class BlindOrderTest {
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
        MainActivity main = AppFlow.logInAndDownload(server);
        OrderListFragment ordering = AppFlow.fragment(main, OrderListFragment.class);
        ((net.zensanix.helpers.HeaderCell) ordering.requireView().findViewById(R.id.headerSelectCustomer)).titleView.performClick();
        Wait.idle();
        ListView list = AppFlow.fragment(main, net.zensanix.app.dialogs.CustomerChooserDialog.class).requireDialog().findViewById(R.id.listView_chooseCustomerDialog);
        Wait.until("customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        Wait.idle();
        ordering.requireView().findViewById(R.id.actionCellNewOrder).performClick();
        Wait.idle();
        net.zensanix.app.dialogs.SimpleListDialog types = (net.zensanix.app.dialogs.SimpleListDialog) ShadowDialog.getLatestDialog();
        System.out.println("TYPES " + net.zensanix.testing.Views.texts(types));
        shadowOf(types.listView).performItemClick(1);
        Wait.idle();
        BlindOrderEditActivity edit = AppFlow.startNext(main, BlindOrderEditActivity.class);
        dump(edit.getWindow().getDecorView(), "");
        edit.findViewById(R.id.cell_speed_entry).performClick();
        Wait.idle();
        androidx.fragment.app.DialogFragment speed = (androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("QuickEntry");
        View sv = speed.requireDialog().getWindow().getDecorView();
        type(sv, "10001"); press(sv, R.id.btn_enter);
        System.out.println("AFTER SKU: " + net.zensanix.testing.Views.texts(sv));
        type(sv, "5000"); press(sv, R.id.btn_enter);
        System.out.println("AFTER QTY 5000: " + net.zensanix.testing.Views.texts(sv));
        press(sv, R.id.btn_clear); type(sv, "3"); press(sv, R.id.btn_enter);
        System.out.println("AFTER QTY 3: " + net.zensanix.testing.Views.texts(sv));
        type(sv, "77"); press(sv, R.id.btn_enter); press(sv, R.id.btn_enter);
        System.out.println("AFTER 77: " + net.zensanix.testing.Views.texts(sv));
        speed.dismiss(); Wait.idle();
        android.content.Intent scan = new android.content.Intent("zz.data.wedge");
        scan.putExtra("com.symbol.datawedge.data_string", "012345678905");
        edit.sendBroadcast(scan); Wait.idle();
        edit.sendBroadcast(scan); Wait.idle();
        for (net.zensanix.model.LabelItem d : net.zensanix.dao.impls.OrderDaoHelper.Companion.getInstance().getOrderDetails(edit.order)) System.out.println("D " + d.sku + " " + d.quantity + " " + d.sellPack);
        System.out.println("EDIT: " + net.zensanix.testing.Views.texts(edit));
        edit.findViewById(R.id.cell_send_order).performClick(); Wait.idle();
        System.out.println("SENDDLG " + net.zensanix.testing.Views.texts(Views.latestDialog()));
        ((androidx.appcompat.app.AlertDialog) Views.latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        MainActivity main2 = AppFlow.startNext(edit, MainActivity.class);
        Wait.until("sent", () -> server.getOrders().size() == 1);
        System.out.println("SERVER " + server.getOrders());
    }

    static void press(View root, int id) { root.findViewById(id).performClick(); Wait.idle(); }
    static final int[] DIGITS = { R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine };
    static void type(View root, String digits) { for (char c : digits.toCharArray()) press(root, DIGITS[c - '0']); }
}
