package net.zensanix.app.activities;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zensanix.app.R;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.model.LabelItem;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class J7ScratchTest {
    private OrderServer server;
    private MainActivity main;

    @Before public void setUp() throws Exception { server = TestServer.start(); main = AppFlow.logInAndDownload(server); }
    @After public void tearDown() { AppFlow.closeAll(); server.stop(); }

    static void dump(View v, String indent) {
        if (!v.isShown()) return;
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
    static void lines(OrderEditActivity edit) {
        for (LabelItem d : OrderDaoHelper.getInstance().getOrderDetails(edit.order)) System.out.println("D " + d.sku + " " + d.quantity + " " + d.sellPack + " cost=" + d.unitCost + " list=" + d.listPrice);
    }
    static void step(String s) { System.out.println("=== " + s); }

    @Test public void explore() {
        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        PrintingFlow.sendToBack(main);
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        MainThreadBus.post(new ScanResult("]E0034567890131", "SPP input")); Wait.idle();
        step("search catalog");
        try {
            edit.findViewById(R.id.cell_search_catalog).performClick();
            PrintingFlow.sendToBack(edit);
            CatalogOrderActivity cat = AppFlow.startNext(edit, CatalogOrderActivity.class);
            Wait.idle();
            dump(cat.getWindow().getDecorView(), "");
            SearchView sv = cat.findViewById(R.id.searchInput);
            sv.setQuery("juice", true);
            Wait.until("results", () -> ((ListView) cat.findViewById(R.id.listview)).getAdapter().getCount() > 0);
            Wait.idle();
            dump(cat.findViewById(R.id.listview), "");
            cat.finish(); PrintingFlow.sendToBack(cat); PrintingFlow.bringBack(edit);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("search filters");
        try {
            edit.findViewById(R.id.cell_search_filters).performClick();
            PrintingFlow.sendToBack(edit);
            CatalogOrderActivity cat = AppFlow.startNext(edit, CatalogOrderActivity.class);
            Wait.idle();
            dump(cat.getWindow().getDecorView(), "");
            PrintingFlow.clickRow(cat.findViewById(R.id.listview), "Weekly specials");
            CatalogOrderActivity res = AppFlow.startNext(cat, CatalogOrderActivity.class);
            Wait.idle();
            dump(res.getWindow().getDecorView(), "");
            res.finish(); PrintingFlow.sendToBack(res); cat.finish(); PrintingFlow.sendToBack(cat); PrintingFlow.bringBack(edit);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("pack change");
        try {
            MainThreadBus.post(new ScanResult("]E0012345678905", "SPP input")); Wait.idle();
            ListView packs = AppFlow.fragment(edit, net.zensanix.app.dialogs.ScanResultsDialogFragment.class).requireDialog().findViewById(R.id.listview_dialog_scan_search);
            PrintingFlow.clickRow(packs, "$19.80 per CASE");
            ListView lines = edit.findViewById(R.id.list_view_order_details);
            int pos = PrintingFlow.itemWithText(lines, "Potato chips");
            View row = lines.getChildAt(pos - lines.getFirstVisiblePosition());
            Spinner sp = row.findViewById(R.id.spinner_sellingPack);
            System.out.println("spinner count " + sp.getCount() + " sel " + sp.getSelectedItem());
            sp.setSelection(1); Wait.idle();
            lines(edit);
            dump(lines, "");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("price override");
        try {
            ListView lines = edit.findViewById(R.id.list_view_order_details);
            int pos = PrintingFlow.itemWithText(lines, "Crushed tomatoes");
            View row = lines.getChildAt(pos - lines.getFirstVisiblePosition());
            row.findViewById(R.id.button_overridePrice).performClick(); Wait.idle();
            System.out.println("DLG " + Views.texts(Views.latestDialog()));
            Views.editText(Views.latestDialog().getWindow().getDecorView()).setText("20.50");
            android.app.Dialog d = Views.latestDialog();
            if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            else ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Wait.idle();
            lines(edit);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("history");
        try {
            ListView lines = edit.findViewById(R.id.list_view_order_details);
            int pos = PrintingFlow.itemWithText(lines, "Potato chips");
            View row = lines.getChildAt(pos - lines.getFirstVisiblePosition());
            row.findViewById(R.id.textView_orderHistory).performClick(); Wait.idle();
            System.out.println("FRAGS " + edit.getSupportFragmentManager().getFragments());
            System.out.println("DLG " + Views.texts(Views.latestDialog()));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("delivery date + comment");
        try {
            edit.findViewById(R.id.cell_delivery_date).performClick(); Wait.idle();
            ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Wait.idle();
            edit.findViewById(R.id.cell_comment).performClick(); Wait.idle();
            Views.editText(Views.latestDialog().getWindow().getDecorView()).setText("Ring the bell");
            ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Wait.idle();
            System.out.println("ORDER " + OrderDaoHelper.getInstance().findOrderById(edit.order.id).printedDate + " " + OrderDaoHelper.getInstance().findOrderById(edit.order.id).comment);
            dump(edit.findViewById(R.id.cell_delivery_date), "");
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("signature");
        try {
            edit.findViewById(R.id.cell_customer).performClick(); Wait.idle();
            System.out.println("CUST " + edit.getSupportFragmentManager().getFragments() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        step("camera");
        try {
            org.robolectric.Shadows.shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            edit.findViewById(R.id.cell_scan_using_camera).performClick(); Wait.idle();
            System.out.println("CAM " + edit.getSupportFragmentManager().getFragments());
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
