package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.fragments.PrintingTabFragment;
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
public class LabelBatchTest {
    private OrderServer server;
    private StandInPrinter standIn;
    private MainActivity main;
    private PrintingTabFragment tab;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        standIn.start(0);
        main = AppFlow.logInAndDownload(server);
        tab = PrintingFlow.choose(main, "shelf-2x1.zpl");
    }

    @After
    public void tearDown() throws Exception {
        standIn.close();
        server.stop();
    }

    static void rows(String what, ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(what + " " + i + " " + PrintingFlow.rowTexts(list.getAdapter().getView(i, null, list)).replace('\n', '|'));
    }

    @Test
    public void explore() throws Exception {
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        MainThreadBus.post(new ScanResult("023456789011", "Test scanner"));
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        LabelEditDialogFragment editor = (LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog");
        editor.requireDialog().findViewById(R.id.button_positive_action).performClick();
        Wait.idle();
        ((AlertDialog) AppFlow.fragment(main, LabelBatchDialog.class).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.getWindow().getDecorView().findFocus()).setText("Aisle 4");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        ListView batches = tab.requireView().findViewById(R.id.listview_batches);
        rows("BATCH", batches);
        batches.getAdapter().getView(batches.getAdapter().getCount() - 1, null, batches).performClick();
        LabelBatchEditActivity edit = AppFlow.startNext(main, LabelBatchEditActivity.class);
        PrintingFlow.sendToBack(main);
        ListView labels = edit.findViewById(R.id.list_view_labels);
        rows("EDIT", labels);
        edit.findViewById(R.id.cell_print_batch).performClick();
        Wait.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

        MainThreadBus.post(new ScanResult("012345678912", "Test scanner"));
        Wait.idle();
        MainThreadBus.post(new ScanResult("012345678905", "Test scanner"));
        Wait.until("chooser", () -> edit.getSupportFragmentManager().findFragmentByTag(ScanResultsDialogFragment.TAG) != null);
        ScanResultsDialogFragment chooser = (ScanResultsDialogFragment) edit.getSupportFragmentManager().findFragmentByTag(ScanResultsDialogFragment.TAG);
        ListView packs = chooser.requireDialog().findViewById(R.id.listview_dialog_scan_search);
        rows("PACK", packs);
        packs.getAdapter().getView(1, null, packs).performClick();
        Wait.idle();
        rows("EDIT2", labels);

        edit.findViewById(R.id.cell_browse_catalog).performClick();
        CatalogLabelActivity browse = AppFlow.startNext(edit, CatalogLabelActivity.class);
        PrintingFlow.sendToBack(edit);
        ListView cats = browse.findViewById(R.id.listview);
        rows("CAT", cats);
        PrintingFlow.clickRow(cats, "Grocery");
        CatalogLabelActivity grocery = AppFlow.startNext(browse, CatalogLabelActivity.class);
        ListView gl = grocery.findViewById(R.id.listview);
        rows("GRO", gl);
        PrintingFlow.clickRow(gl, "Canned goods");
        CatalogLabelActivity canned = AppFlow.startNext(grocery, CatalogLabelActivity.class);
        ListView cl = canned.findViewById(R.id.listview);
        rows("CAN", cl);
        View row = cl.getAdapter().getView(PrintingFlow.itemWithText(cl, "Crushed tomatoes"), null, cl);
        java.util.ArrayList<View> adds = new java.util.ArrayList<>();
        row.findViewsWithText(adds, "Add", View.FIND_VIEWS_WITH_TEXT);
        System.out.println("ADDS " + adds);
        adds.get(0).performClick();
        Wait.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        System.out.println("NEXT " + shadowOf(canned).peekNextStartedActivity());
        canned.finish(); grocery.finish(); browse.finish();
        PrintingFlow.bringBack(edit);
        rows("EDIT3", labels);
        PrintingFlow.connectNetworkPrinter(edit, (ViewGroup) edit.findViewById(R.id.devices_tv).getParent(), standIn);
        edit.findViewById(R.id.cell_print_batch).performClick();
        Wait.idle();
        PrintBatchActivity print = AppFlow.startNext(edit, PrintBatchActivity.class);
        Wait.until("printed", () -> standIn.zplFormats().size() >= 4 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        System.out.println("PRINT " + Views.texts(print) + " DIALOG " + Views.texts(ShadowDialog.getLatestDialog()));
        System.out.println("LABELS " + standIn.zplFormats());
    }
}
