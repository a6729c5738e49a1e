package net.zensanix.app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.CustomerChooserDialog;
import net.zensanix.app.dialogs.SimpleListDialog;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h3000dp")
public class OrderFlowTest {
    private OrderServer server;

    @Before public void setUp() throws Exception { server = TestServer.start(); }
    @After public void tearDown() { server.stop(); }

    static void dump(View v, String indent) {
        String s = indent + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-")
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.isShown() ? "" : " (hidden)");
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static void scan(String code) {
        net.zensanix.helpers.MainThreadBus.post(new net.zensanix.scan.ScanResult(code, "SPP input"));
        Wait.idle();
    }

    static boolean clickText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) { assertTrue(v.performClick()); Wait.idle(); return true; }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void explore() {
        MainActivity main = AppFlow.logInAndDownload(server);
        OrderListFragment ordering = AppFlow.fragment(main, OrderListFragment.class);
        ((net.zensanix.helpers.HeaderCell) ordering.requireView().findViewById(R.id.headerSelectCustomer)).titleView.performClick();
        Wait.until("chooser", () -> true);
        CustomerChooserDialog chooser = AppFlow.fragment(main, CustomerChooserDialog.class);
        ListView list = chooser.requireDialog().findViewById(R.id.listView_chooseCustomerDialog);
        Wait.until("customers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        Wait.until("chosen", () -> true);
        dump(ordering.requireView(), "");
        ordering.requireView().findViewById(R.id.actionCellNewOrder).performClick();
        Wait.until("type dialog", () -> true);
        SimpleListDialog types = (SimpleListDialog) ShadowDialog.getLatestDialog();
        System.out.println(Views.texts(types));
        shadowOf(types.listView).performItemClick(0);
        Wait.until("created", () -> true);
        System.out.println("NEXT " + shadowOf(main).peekNextStartedActivity());
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        scan("]E0023456789011");
        scan("]E0012345678905");
        System.out.println("DIALOG " + Views.texts(ShadowDialog.getLatestDialog()));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add");
        scan("]E0023456789011");
        for (net.zensanix.model.LabelItem d : net.zensanix.dao.impls.OrderDaoHelper.Companion.getInstance().getOrderDetails(edit.order)) System.out.println("D " + d.sku + " " + d.quantity + " " + d.sellPack);
        dump(edit.findViewById(R.id.list_view_order_details), "");
        edit.findViewById(R.id.cell_browse_catalog).performClick();
        CatalogOrderActivity cat = AppFlow.startNext(edit, CatalogOrderActivity.class);
        dump(cat.getWindow().getDecorView(), "");
    }
}
