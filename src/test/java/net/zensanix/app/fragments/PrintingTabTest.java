/*
 * Drives the Printing tab end to end against a local order server and a local network printer that
 * records each ZPL format it receives. Each test starts from setUp's state: logged in, catalogue
 * downloaded, the format shelf-2x1.zpl chosen, and the printer listening but not yet connected.
 * Tests connect the printer through PrintingFlow when they need it and switch between speed print
 * and editor mode with the tab's buttons. They feed scans through AppFlow and compare the recorded
 * formats with the expected label text. saveInNewBatch walks the editor's save path through the
 * batch dialog and then the name dialog, and two tests share it.
 */
package net.zensanix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.activities.CatalogLabelActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.customviews.LabelFieldValueEdit;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.scanui.SingleScanFragment;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.CameraFeed;
import net.zensanix.testing.PrintingFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import printer.StandInPrinter;
import server.OrderServer;

/**
 * The Printing tab, with the customer and the label format chosen in its dialogs: a scanned item
 * becomes a label, printed at once (speed print) or edited first, then printed or put in a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTabTest {
    private OrderServer server;
    /**
     * Network printer that records every ZPL format it receives; tests read it back through
     * awaitZplFormats, zplFormats and connectionCount.
     */
    private StandInPrinter standIn;
    private MainActivity main;
    private PrintingTabFragment tab;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        // The port it listens on isn't kept, because connectNetworkPrinter is handed the printer
        // object itself.
        standIn.start(0);
        // Logs in and downloads the catalogue, which the format choice and every scan below depend
        // on.
        main = AppFlow.logInAndDownload(server);
        tab = PrintingFlow.choose(main, "shelf-2x1.zpl");
        // Reads the title cell inside the current-format cell, which should show the chosen
        // format's display name rather than its file name.
        TextView format = tab.requireView().findViewById(R.id.cell_current_format).findViewById(R.id.cell_title);
        assertEquals("Shelf label 2x1", format.getText().toString());
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.header_formats).findViewById(R.id.cell_button).getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's activities before the printer and server they may still be talking to.
        AppFlow.closeAll();
        standIn.close();
        server.stop();
    }

    @Test
    public void speedPrintPrintsTheScannedItemsLabel() throws Exception {
        // The printer is connected before the mode is chosen and the scan is made, so the label
        // can go out as soon as the scan arrives.
        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        tab.requireView().findViewById(R.id.button_print_mode_speed_print).performClick();
        AppFlow.scan("012345678912");
        // Waits up to 20000 ms for one format to arrive.
        List<String> labels = standIn.awaitZplFormats(1, 20000);
        // Code 012345678912 maps to SKU 10002 in the server's catalogue; its description, price
        // and SKU fill the two text fields and the ^BC barcode field.
        assertEquals("^XA\n^CF0,28\n^FO20,20^FDPretzel twists 300 g^FS\n^CF0,60\n^FO20,70^FD$24.50^FS\n"
                + "^BY2^FO20,140^BCN,60,Y,N,N^FD10002^FS\n^XZ", labels.get(0));
    }

    @Test
    public void editorPrintsTheEditedLabelAndAddsItToANewBatch() throws Exception {
        // No printer is connected yet, so the first print attempt below has nowhere to go.
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        AppFlow.scan("023456789011");
        // The editor opens only after the scan is handled, so the test waits for its fragment tag
        // to appear.
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        Dialog editor = ((LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog();
        ListView fields = editor.findViewById(R.id.label_edit_field_list);
        // rowTexts joins each row's texts with newlines; here that is name and value for each of
        // the format's three fields, in order.
        assertEquals("SKU\n20001\nDescription\nSparkling water lemon 12 x 355 ml\nPrice\n10.40\n",
                PrintingFlow.rowTexts(fields));

        editor.findViewById(R.id.button_print_label_now).performClick();
        // Print now without a printer shows a toast and opens no connection to the listening
        // printer.
        assertEquals(main.getString(R.string.no_printer_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, standIn.connectionCount());

        // The format's pattern for the price wants two decimals: until then nothing can be printed or saved.
        LabelFieldValueEdit price = (LabelFieldValueEdit) fields.getChildAt(2).findViewById(R.id.cell_field_value);
        // 1.5 has one decimal, so it fails the price pattern and both actions are disabled.
        price.setText("1.5");
        assertFalse(editor.findViewById(R.id.button_print_label_now).isEnabled());
        assertFalse(editor.findViewById(R.id.button_positive_action).isEnabled());
        // 1.59 has two decimals; only the print button is checked to come back.
        price.setText("1.59");
        assertTrue(editor.findViewById(R.id.button_print_label_now).isEnabled());

        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        editor.findViewById(R.id.button_print_label_now).performClick();
        // The price goes out as the edited 1.59, with the format's own dollar sign in front.
        assertEquals("^XA\n^CF0,28\n^FO20,20^FDSparkling water lemon 12 x 355 ml^FS\n^CF0,60\n^FO20,70^FD$1.59^FS\n"
                + "^BY2^FO20,140^BCN,60,Y,N,N^FD20001^FS\n^XZ", standIn.awaitZplFormats(1, 20000).get(0));

        // Saving after printing puts the same edited label into a new batch.
        saveInNewBatch(editor, "Front shelf");
        assertEquals(main.getString(R.string.added_label_success), ShadowToast.getTextOfLatestToast());
        ListView batches = tab.requireView().findViewById(R.id.listview_batches);
        // The batch row shows its name, then its label count with the format's display title.
        assertEquals("Front shelf\n1 labels (Shelf label 2x1)\n", PrintingFlow.rowTexts(
                batches.getAdapter().getView(PrintingFlow.itemWithText(batches, "Front shelf"), null, batches)));
    }

    /**
     * "Search filters", with no batch: the customer's filters list their items; in speed print a
     * chosen item's label prints at once, and a scan there comes back to the tab; otherwise a
     * chosen item opens in the label editor.
     */
    @Test
    @Config(qualifiers = "h3000dp") // tall enough for the tab to lay out its cells
    public void searchFilterItemsPrintAtOnceOrOpenTheEditor() throws Exception {
        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        tab.requireView().findViewById(R.id.button_print_mode_speed_print).performClick();
        View filtersCell = tab.requireView().findViewById(R.id.cell_search_filters);
        // The message carries the measured height, so a cell the tab never laid out fails with a
        // visible reason.
        assertTrue("shown " + filtersCell.getHeight() + " px tall", filtersCell.isShown() && filtersCell.getHeight() > 0);
        filtersCell.performClick();
        // Opens the customer's filter named Weekly specials, which shows in a
        // CatalogLabelActivity.
        CatalogLabelActivity specials = PrintingFlow.openSearchFilter(main, "Weekly specials");
        ListView items = specials.findViewById(R.id.listview);
        // Builds the row for the item from the list's adapter and clicks its add button, as a tap
        // on that row would.
        items.getAdapter().getView(PrintingFlow.itemWithText(items, "Crushed tomatoes"), null, items).findViewById(R.id.button_add).performClick();
        assertTrue(standIn.awaitZplFormats(1, 20000).get(0).contains("^FDCrushed tomatoes 400 g^FS"));

        // A scan there goes back to the tab, which prints it as a scan of its own.
        AppFlow.scan("023456789011");
        // The scan made while the catalog activity is in front starts MainActivity again, and
        // startNext brings it up.
        AppFlow.startNext(specials, MainActivity.class);
        // The first recorded format is the crushed tomatoes label, so two means the scanned label
        // has arrived.
        Wait.until("scanned label printed", () -> standIn.zplFormats().size() == 2);
        assertTrue(standIn.zplFormats().get(1).contains("^FDSparkling water lemon 12 x 355 ml^FS"));

        // The catalog's list stays open, so the next add goes through the label editor instead of
        // the printer.
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        items.getAdapter().getView(PrintingFlow.itemWithText(items, "Pretzel twists"), null, items).findViewById(R.id.button_add).performClick();
        Wait.idle();
        // In editor mode the dialog lives in the catalog activity's fragment manager, not the main
        // activity's.
        Dialog editor = ((LabelEditDialogFragment) specials.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog();
        assertTrue(PrintingFlow.rowTexts(editor.findViewById(R.id.label_edit_field_list)).contains("Pretzel twists 300 g"));
        // Still two formats: opening the editor printed nothing.
        assertEquals(2, standIn.zplFormats().size());
    }

    /** "Scan using camera": the camera reads a code, and the tab prints its label as it does a scanner's. */
    @Test
    @Config(qualifiers = "w1500dp-h2000dp") // a 3:4 portrait screen: the camera preview fills it
    public void cameraScanPrintsTheItemsLabel() throws Exception {
        PrintingFlow.connectNetworkPrinter(main, PrintingFlow.devices(tab), standIn);
        tab.requireView().findViewById(R.id.button_print_mode_speed_print).performClick();
        // Grants the app the back camera so the scan fragment can open a preview.
        CameraFeed.allowBackCamera(main);
        tab.requireView().findViewById(R.id.cell_scan_using_camera).performClick();
        Wait.idle();
        // The camera scanner is a SingleScanFragment added under the tag SoftScan.
        SingleScanFragment scanner = (SingleScanFragment) main.getSupportFragmentManager().findFragmentByTag("SoftScan");
        BarcodeView preview = ((CompoundBarcodeView) scanner.requireView().findViewById(R.id.view_softScanPreview)).getBarcodeView();
        // Starts the preview and shows it 012345678912, the same code the speed print test scans
        // with the scanner.
        CameraFeed.showBarcode(CameraFeed.startPreview(preview), preview, "012345678912");
        Wait.until("label printed", () -> standIn.zplFormats().size() == 1);
        assertTrue(standIn.zplFormats().get(0).contains("^FDPretzel twists 300 g^FS"));
    }

    /** A batch's row menu on the tab: Delete, once confirmed, takes the batch off the list. */
    @Test
    public void batchIsDeletedFromTheTabsList() {
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
        // Makes a batch named Back shelf through the editor, so the list has a row to delete.
        AppFlow.scan("023456789011");
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        saveInNewBatch(((LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog(), "Back shelf");
        ListView batches = tab.requireView().findViewById(R.id.listview_batches);
        batches.getAdapter().getView(PrintingFlow.itemWithText(batches, "Back shelf"), null, batches)
                .findViewById(R.id.cell_actions_button).performClick();
        // The row's actions button shows a popup menu; its listener is taken from Robolectric's
        // shadow and called directly with the Delete item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        // Lets the confirmation dialog show before its positive button is clicked.
        Wait.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Checks every remaining row, so the loop also passes when the list ends up empty.
        for (int i = 0; i < batches.getAdapter().getCount(); i++) {
            assertFalse(PrintingFlow.rowTexts(batches.getAdapter().getView(i, null, batches)).contains("Back shelf"));
        }
    }

    /** The label editor's save: the batch dialog's new batch, named as given. */
    private void saveInNewBatch(Dialog editor, String batchName) {
        // The editor's positive action opens the batch dialog.
        editor.findViewById(R.id.button_positive_action).performClick();
        // Idles so the batch dialog is showing; its positive button then asks for a new batch.
        Wait.idle();
        ((AlertDialog) AppFlow.fragment(main, LabelBatchDialog.class).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The name dialog is the latest dialog, and its focused view is the name field.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.getWindow().getDecorView().findFocus()).setText(batchName);
        // Confirms the name; the idle after it lets the batch list and the toast update.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }
}
