package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.app.fragments.OrderListFragment;
import net.zensanix.app.dialogs.SimpleListDialog;
import net.zensanix.helpers.MainThreadBus;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import printer.StandInPrinter;
import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    private OrderServer server;
    private StandInPrinter standIn;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        standIn.start(0);
    }

    @After
    public void tearDown() throws Exception {
        standIn.close();
        server.stop();
    }

    static android.view.View findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { android.view.View r = findList(((android.view.ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = AppFlow.logInAndDownload(server);
        PrintingTabFragment tab = PrintingFlow.choose(main, "shelf-2x1.zpl");
        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        AppFlow.chooseCustomer(main, "Corner Market");
        ListView orders = AppFlow.fragment(main, OrderListFragment.class).requireView().findViewById(R.id.listView);
        PrintingFlow.viewInList(orders, R.id.actionCellNewOrder).performClick();
        Wait.idle();
        PrintingFlow.clickRow(((SimpleListDialog) Views.latestDialog()).listView, "Order");
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        PrintingFlow.sendToBack(main);
        MainThreadBus.post(new ScanResult("012345678912", "Test scanner"));
        Wait.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("AFTER SCAN " + (d == null ? null : d.getClass() + " " + d.isShowing() + Views.texts(d)));
        System.out.println("EDIT " + Views.texts(edit));
        edit.findViewById(R.id.cell_print_receipt).performClick();
        Wait.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        Thread.sleep(2000);
        System.out.println("GOT " + standIn.receivedText());
    }
}
