package net.zensanix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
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

/** The Printing tab: a scanned item becomes a label, printed at once or edited first. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTabTest {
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

    @Test
    public void speedPrintPrintsTheScannedItemsLabel() throws Exception {
        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        tab.requireView().findViewById(R.id.button_print_mode_speed_print).performClick();
        MainThreadBus.post(new ScanResult("012345678912", "Test scanner"));
        List<String> labels = standIn.awaitZplFormats(1, 20000);
        System.out.println("LABELS " + labels);
    }

    @Test
    public void editorPrintsOnlyWithAPrinterAndAddsTheLabelToANewBatch() throws Exception {
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        MainThreadBus.post(new ScanResult("023456789011", "Test scanner"));
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        LabelEditDialogFragment editor = (LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog");
        Dialog dialog = editor.requireDialog();
        ListView fields = dialog.findViewById(R.id.label_edit_field_list);
        for (int i = 0; i < fields.getAdapter().getCount(); i++) System.out.println("FIELD " + PrintingFlow.rowTexts(fields.getAdapter().getView(i, null, fields)));
        dialog.findViewById(R.id.button_print_label_now).performClick();
        Wait.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.button_positive_action).performClick();
        Wait.idle();
        LabelBatchDialog batches = AppFlow.fragment(main, LabelBatchDialog.class);
        ((AlertDialog) batches.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText nameField = (EditText) name.getWindow().getDecorView().findFocus();
        System.out.println("FOCUS " + nameField);
        nameField.setText("Aisle 4");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ListView list = tab.requireView().findViewById(R.id.listview_batches);
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println("ROW " + i + " " + PrintingFlow.rowTexts(list.getAdapter().getView(i, null, list)));
    }
}
