/*
 * Robolectric tests for label batches on the Printing tab. setUp starts an order server and a
 * printer object on which the test reads the ZPL it receives. It logs in, selects the
 * shelf-2x1.zpl format and switches the tab into the label editor, so scans open the edit dialog.
 * newBatch builds on scanAndAddToBatch to create a named batch holding one label and open it on
 * its own screen. The tests then add labels by scan, pack choice, catalog browsing and search
 * filters, print with a resume from a scanned label, change the lock-unit setting, and check that
 * a batch refuses another format. tearDown closes every activity, sets the static price mode back
 * to NONE and stops the printer and server.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.LabelBatchDialog;
import net.zensanix.app.dialogs.LabelEditDialogFragment;
import net.zensanix.app.dialogs.ScanResultsDialogFragment;
import net.zensanix.app.fragments.LabelBatchSettingsDialog;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.options.PriceChoice;
import net.zensanix.options.PriceSettings;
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

/**
 * Label batches: one is made on the Printing tab, then filled on its own screen from scans and
 * the catalog, set up in its settings dialog, and printed with progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelBatchTest {
    private OrderServer server;
    /**
     * Receives the printed output; its zplFormats list grows with each label format sent to it.
     */
    private StandInPrinter standIn;
    /**
     * The MainActivity from setUp; the helpers use it to find the label editor and batch dialogs
     * by tag.
     */
    private MainActivity main;
    /**
     * The Printing tab after shelf-2x1.zpl was chosen; its batch list and format cell are used by
     * the helpers and by the format test.
     */
    private PrintingTabFragment tab;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        standIn = new StandInPrinter("V85.20.19Z", "Stand-in Zebra");
        // Started before login, so it is already running when a test connects to it.
        standIn.start(0);
        main = AppFlow.logInAndDownload(server);
        // Each batch created afterwards is tied to this format, which is the one the format test
        // later names in the refusal toast.
        tab = PrintingFlow.choose(main, "shelf-2x1.zpl");
        // Puts the tab into the label editor, so that a scan opens LabelEditDialog, which
        // scanAndAddToBatch waits for.
        tab.requireView().findViewById(R.id.button_print_mode_open_editor).performClick();
    }

    @After
    public void tearDown() throws Exception {
        // Activities are closed first, while the server and printer they may still use are up.
        AppFlow.closeAll();
        // PriceSettings keeps its mode outside any one activity, so it is set back to NONE before
        // the next test starts.
        PriceSettings.setMode(PriceChoice.NONE);
        standIn.close();
        server.stop();
    }

    /** On the Printing tab: scans the item into the label editor and presses its Add to batch button. */
    private void scanAndAddToBatch(String code) {
        AppFlow.scan(code);
        // The editor may show only after the scan has been handled, so the fragment is polled by
        // its tag before it is cast and used.
        Wait.until("label editor", () -> main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog") != null);
        LabelEditDialogFragment editor = (LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog");
        // The editor's positive button is Add to batch, which opens LabelBatchDialog to pick or
        // create a batch.
        editor.requireDialog().findViewById(R.id.button_positive_action).performClick();
        Wait.idle();
    }

    /** A new batch of that name holding the scanned item's label, opened from the Printing tab's batch list. */
    private LabelBatchEditActivity newBatch(String code, String name) {
        // After this call LabelBatchDialog is open; its positive button creates a new batch and
        // asks for a name.
        scanAndAddToBatch(code);
        ((AlertDialog) AppFlow.fragment(main, LabelBatchDialog.class).requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The name prompt is the newest dialog; its focused view is the text field that the next
        // line fills.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.getWindow().getDecorView().findFocus()).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // Clicking the batch's row in the tab's list opens LabelBatchEditActivity for that batch.
        PrintingFlow.clickRow(tab.requireView().findViewById(R.id.listview_batches), name);
        LabelBatchEditActivity edit = AppFlow.startNext(main, LabelBatchEditActivity.class);
        // Main goes to the back so the batch screen is the one in front for the scans and clicks
        // that follow.
        PrintingFlow.sendToBack(main);
        return edit;
    }

    private static String labelCount(LabelBatchEditActivity edit) {
        // Joins the texts of the label-count cell; callers only check that it contains the
        // expected count.
        return PrintingFlow.rowTexts(edit.findViewById(R.id.cell_label_count));
    }

    @Test
    public void batchFilledFromScansAndTheCatalogIsPrintedWithProgress() throws Exception {
        // The batch starts with one label, the item scanned in newBatch.
        LabelBatchEditActivity edit = newBatch("023456789011", "Aisle 4");
        edit.findViewById(R.id.cell_print_batch).performClick();
        // Printing with no printer connected only shows a toast; no print screen is started.
        assertEquals(edit.getString(R.string.no_printer_connected), ShadowToast.getTextOfLatestToast());

        // This scan adds the second label straight away, since its item has one selling pack.
        AppFlow.scan("012345678912");
        // Two selling packs of one item: the user picks one.
        AppFlow.scan("012345678905");
        // This item has two packs, so the scan opens the pick dialog instead of adding a label;
        // choosing per EACH adds the third.
        ScanResultsDialogFragment packs = (ScanResultsDialogFragment) edit.getSupportFragmentManager().findFragmentByTag(ScanResultsDialogFragment.TAG);
        PrintingFlow.clickRow(packs.requireDialog().findViewById(R.id.listview_dialog_scan_search), "per EACH");

        edit.findViewById(R.id.cell_browse_catalog).performClick();
        CatalogLabelActivity root = AppFlow.startNext(edit, CatalogLabelActivity.class);
        PrintingFlow.sendToBack(edit);
        PrintingFlow.clickRow(root.findViewById(R.id.listview), "Grocery");
        CatalogLabelActivity grocery = AppFlow.startNext(root, CatalogLabelActivity.class);
        PrintingFlow.clickRow(grocery.findViewById(R.id.listview), "Canned goods");
        CatalogLabelActivity canned = AppFlow.startNext(grocery, CatalogLabelActivity.class);
        ListView items = canned.findViewById(R.id.listview);
        // The row is built from the adapter rather than found on screen, so its add button exists
        // even if the list has not laid that row out.
        View crushed = items.getAdapter().getView(PrintingFlow.itemWithText(items, "Crushed tomatoes"), null, items);
        crushed.findViewById(R.id.button_add).performClick();
        Wait.idle();
        // The toast confirms the fourth label, Crushed tomatoes, joined the batch.
        assertEquals(edit.getString(R.string.added_label_success), ShadowToast.getTextOfLatestToast());
        // The three catalog screens are closed in the reverse of their opening order before the
        // batch screen is brought back.
        canned.finish();
        grocery.finish();
        root.finish();
        PrintingFlow.bringBack(edit);
        // Four labels: one from newBatch, one plain scan, the chosen EACH pack and the catalog
        // item.
        assertTrue(labelCount(edit), labelCount(edit).contains("4"));

        // The network printer is connected through the row that holds the devices text on the
        // batch screen.
        PrintingFlow.connectNetworkPrinter(edit, (ViewGroup) edit.findViewById(R.id.devices_tv).getParent(), standIn);
        edit.findViewById(R.id.cell_print_batch).performClick();
        PrintBatchActivity print = AppFlow.startNext(edit, PrintBatchActivity.class);
        PrintingFlow.sendToBack(edit);
        // Printing runs in the background; the test waits until the confirm-batch-printed dialog
        // is on screen.
        Wait.until("the batch printed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Views.texts(ShadowDialog.getLatestDialog()).contains(print.getString(R.string.action_confirm_batch_printed_header)));
        // When that dialog is up, the progress message reads 100%.
        assertEquals(print.getString(R.string.print_status_msg_progress_incomplete, "100%"),
                ((android.widget.TextView) print.findViewById(R.id.print_batch_dialog_message)).getText().toString());
        // Waits for four label formats with a limit of 10000, one per label in the batch.
        List<String> labels = standIn.awaitZplFormats(4, 10000);
        assertEquals(4, labels.size());
        String printed = String.join("", labels);
        // Each label's description, price and SKU must appear in the joined output; the order they
        // printed in is not checked here.
        for (String value : new String[]{"^FDSparkling water lemon 12 x 355 ml^FS", "^FD$10.40^FS", "^FD20001^FS",
                "^FDPretzel twists 300 g^FS", "^FD$24.50^FS", "^FD10002^FS",
                "^FDPotato chips sea salt 150 g^FS", "^FD$1.75^FS", "^FD10001^FS",
                "^FDCrushed tomatoes 400 g^FS", "^FD$23.00^FS", "^FD30002^FS"}) {
            // The value itself is the message, so a failure names the field that is missing.
            assertTrue(value, printed.contains(value));
        }

        // Not all printed: the user scans the last label that came out, and printing goes on from it.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative answer means not all labels came out; the positive answer of the next
        // dialog then asks for the last printed label.
        Wait.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The print screen now waits for a scan of the last label that came out.
        assertEquals(print.getString(R.string.print_status_msg_scan_last_label_printed),
                ((android.widget.TextView) print.findViewById(R.id.print_batch_dialog_message)).getText().toString());
        // Finds where the SKU 10002 label sits in the printed order. The next scan is of that
        // item, so printing restarts at that index.
        int pretzels = 0;
        while (!labels.get(pretzels).contains("^FD10002^FS")) pretzels++;
        // Four labels already printed, plus 4 - pretzels reprinted ones. For example, if the
        // pretzel label was printed second (index 1), labels 1 to 3 print again and the total is
        // 7.
        int total = 8 - pretzels;
        AppFlow.scan("012345678912");
        Wait.until("the rest printed again", () -> standIn.zplFormats().size() == total);
        List<String> again = standIn.zplFormats();
        // The reprinted labels are the originals from the scanned one to the end, in the same
        // order.
        assertEquals(labels.subList(pretzels, 4), again.subList(4, again.size()));

        // After the reprint the confirm dialog shows again; its positive answer ends the print
        // screen.
        Wait.until("the batch printed again", () -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertTrue(print.isFinishing());
    }

    /** The customer's search filters list their items; one taken from there, and one scanned there, join the batch. */
    @Test
    public void searchFilterItemsAndScansJoinTheBatch() {
        // The batch starts with one label, the scanned item.
        LabelBatchEditActivity edit = newBatch("023456789011", "Aisle 7");
        edit.findViewById(R.id.cell_search_filters).performClick();
        // Opens the filter's item list as a CatalogLabelActivity on top of the batch screen.
        CatalogLabelActivity specials = PrintingFlow.openSearchFilter(edit, "Weekly specials");
        ListView items = specials.findViewById(R.id.listview);
        // The Weekly specials filter holds three items for this customer.
        assertEquals(3, items.getAdapter().getCount());
        View crushed = items.getAdapter().getView(PrintingFlow.itemWithText(items, "Crushed tomatoes"), null, items);
        crushed.findViewById(R.id.button_add).performClick();
        Wait.idle();
        // Crushed tomatoes is now the batch's second label.
        assertEquals(edit.getString(R.string.added_label_success), ShadowToast.getTextOfLatestToast());

        // A scan on a catalog screen goes to the batch's own screen, which takes the item too.
        AppFlow.scan("012345678912");
        // The catalog screen hands the scan to a new LabelBatchEditActivity, which startNext picks
        // up from the specials screen.
        LabelBatchEditActivity again = AppFlow.startNext(specials, LabelBatchEditActivity.class);
        // Three labels: the first scan, the filter item and this scan.
        assertTrue(labelCount(again), labelCount(again).contains("3"));
    }

    /** Lock unit "High": of an item's selling packs, a scan takes the one with the biggest pack, unasked. */
    @Test
    public void batchSettingsLockTheSellingPackAScanTakes() {
        LabelBatchEditActivity edit = newBatch("023456789011", "Aisle 5");
        // Opens LabelBatchSettingsDialog, whose lock-unit spinner holds this batch's setting.
        edit.findViewById(R.id.cell_batch_settings).performClick();
        Wait.idle();
        Spinner lockUnit = AppFlow.fragment(edit, LabelBatchSettingsDialog.class).requireView().findViewById(R.id.spinner_lockUOM);
        // itemWithText gives the spinner position whose text is High.
        lockUnit.setSelection(PrintingFlow.itemWithText(lockUnit, "High"));
        Wait.idle();

        AppFlow.scan("012345678905");
        // With the unit locked, the two-pack item gets no pick dialog.
        assertNull(edit.getSupportFragmentManager().findFragmentByTag(ScanResultsDialogFragment.TAG));
        // The pack was added directly, giving two labels.
        assertTrue(labelCount(edit), labelCount(edit).contains("2"));
        PrintingFlow.clickRow(edit.findViewById(R.id.list_view_labels), "Potato chips");
        Dialog editor = ((LabelEditDialogFragment) edit.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog();
        // 19.80 is the chips' CASE price (EACH is 1.75), so the larger pack was taken.
        assertTrue(PrintingFlow.rowTexts(editor.findViewById(R.id.label_edit_field_list)).contains("Price\n19.80\n"));
    }

    /** The same settings on their own screen, from the main menu: a scan on the Printing tab then takes the biggest pack, unasked. */
    @Test
    public void mainMenuBatchSettingsRuleTheNextScan() {
        // The menu item opens TempLabelBatchSettingsActivity, the same settings outside any batch.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_label_batch_settings));
        TempLabelBatchSettingsActivity settings = AppFlow.startNext(main, TempLabelBatchSettingsActivity.class);
        PrintingFlow.sendToBack(main);
        Spinner lockUnit = settings.findViewById(R.id.spinner_lockUOM);
        // The same High lock as in the batch dialog, here saved for scans made on the Printing
        // tab.
        lockUnit.setSelection(PrintingFlow.itemWithText(lockUnit, "High"));
        ((CheckBox) settings.findViewById(R.id.checkBoxExtraCatalogInformation)).performClick();
        Wait.idle();
        settings.finish();
        // The settings screen is closed and moved back so main is in front again for the next
        // scan.
        PrintingFlow.sendToBack(settings);
        PrintingFlow.bringBack(main);
        // The extra-catalog-information checkbox is stored in app settings.
        assertTrue(ZensaNixApp.appComponent.getAppSettings().isExtraItemInfoDisplayed());

        AppFlow.scan("012345678905");
        // As with the batch's own setting, no pick dialog appears; the editor opens with the CASE
        // pack's 19.80 price.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ScanResultsDialogFragment.TAG));
        Dialog editor = ((LabelEditDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LabelEditDialog")).requireDialog();
        assertTrue(PrintingFlow.rowTexts(editor.findViewById(R.id.label_edit_field_list)).contains("Price\n19.80\n"));
    }

    /** A batch holds labels of one format: another format's label is refused, and so is opening it under another format. */
    @Test
    public void aBatchTakesOnlyLabelsOfItsOwnFormat() {
        // The batch is made under shelf-2x1.zpl and its screen closed at once, leaving main in
        // front.
        newBatch("023456789011", "Aisle 6").finish();
        PrintingFlow.bringBack(main);
        tab.requireView().findViewById(R.id.cell_current_format).performClick();
        Wait.idle();
        // The current format becomes price-tag.cpcl, a different one from the batch's.
        PrintingFlow.clickRow(AppFlow.fragment(main, net.zensanix.app.dialogs.PrintingFormatDialog.class)
                .requireDialog().findViewById(R.id.choice_list), "price-tag.cpcl");

        // Scans the item in the new format and opens LabelBatchDialog to choose a batch.
        scanAndAddToBatch("012345678912");
        PrintingFlow.clickRow(AppFlow.fragment(main, LabelBatchDialog.class).requireDialog().findViewById(R.id.choice_list), "Aisle 6");
        // Choosing Aisle 6 is refused with a toast that names the format the batch needs.
        assertEquals(main.getString(R.string.batch_requires_format, "shelf-2x1.zpl"), ShadowToast.getTextOfLatestToast());
        ListView batches = tab.requireView().findViewById(R.id.listview_batches);
        // The batch row still reads 1 labels, so nothing was added.
        assertTrue(PrintingFlow.rowTexts(batches.getAdapter().getView(PrintingFlow.itemWithText(batches, "Aisle 6"), null, batches))
                .startsWith("Aisle 6\n1 labels"));

        PrintingFlow.clickRow(batches, "Aisle 6");
        // Opening the batch under another format is refused too, and no activity is started.
        assertEquals(main.getString(R.string.request_select_label_format), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
