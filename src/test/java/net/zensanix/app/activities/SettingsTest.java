/*
 * Covers SettingsActivity reached from MainActivity's menu: updating the stored password, the
 * order settings screen and the printer type preference. A TestServer runs for each test; each
 * test logs in and downloads through AppFlow, then openSettings and updatePassword drive the
 * screens. Each test checks the setting where it takes effect: the next download, the order
 * screen's settings dialog or the Printing tab.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.dialogs.UpdatePasswordDialogFragment;
import net.zensanix.app.fragments.OrderSettingsDialog;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.options.PriceChoice;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** The Settings screen (main menu): login details and password, order settings. */
@Config(qualifiers = "h3000dp") // the Ordering tab lays out its New order cell
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private OrderServer server;

    @Before
    public void up() throws Exception {
        server = TestServer.start();
    }

    @After
    public void down() {
        server.stop();
    }

    private SettingsActivity openSettings(MainActivity main) {
        // clickMenuItem reports whether the item was handled; asserting it stops the test before
        // startNext if the Settings item is not there.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_settings));
        return AppFlow.startNext(main, SettingsActivity.class);
    }

    private static void updatePassword(SettingsActivity settings, String password) {
        settings.findViewById(R.id.button_updatePassword).performClick();
        Wait.idle();
        // The password dialog is a framework AlertDialog held by UpdatePasswordDialogFragment; the
        // value is typed and saved with its positive button.
        AlertDialog dialog = (AlertDialog) AppFlow.fragment(settings, UpdatePasswordDialogFragment.class).requireDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }

    /** A mistyped login password is put right in Settings; the next download logs in with it. */
    @Test
    public void changedPasswordIsUsedByTheNextDownload() {
        // Logs in with the wrong password demo321; the callback checks that the download ends on
        // its failure title.
        MainActivity main = AppFlow.logInAndDownload(server, "demo321", end -> assertTrue(Views.texts(end)
                .contains(RuntimeEnvironment.getApplication().getString(R.string.download_failed_title))));
        SettingsActivity settings = openSettings(main);
        // Settings shows the login details section with the user name that logged in.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_loginDetails).getVisibility());
        assertEquals(TestServer.USER, ((TextView) settings.findViewById(R.id.textView_loginUsername)).getText().toString());

        // Saving the password TestServer accepts shows the success toast.
        updatePassword(settings, TestServer.PASSWORD);
        assertEquals(settings.getString(R.string.action_updatePassword_success), ShadowToast.getTextOfLatestToast());

        settings.finish();
        // The next download from the main screen uses the saved password and must end on the
        // finished title.
        AppFlow.clickUpdates(main);
        DownloadUpdatesActivity download = AppFlow.startNext(main, DownloadUpdatesActivity.class);
        assertTrue(Views.texts(AppFlow.waitForDownloads(download)).contains(download.getString(R.string.downloads_finished_title)));
    }

    /** An empty password is refused with the app's message. */
    @Test
    public void emptyPasswordIsRefused() {
        SettingsActivity settings = openSettings(AppFlow.logInAndDownload(server));
        // An empty value is refused with the errorEmpty toast.
        updatePassword(settings, "");
        assertEquals(settings.getString(R.string.action_updatePassword_errorEmpty), ShadowToast.getTextOfLatestToast());
    }

    /** The pack choice made in Order settings is the one an order screen works with. */
    @Test
    public void orderSettingsLockUomIsUsedByTheOrderScreen() {
        MainActivity main = AppFlow.logInAndDownload(server);
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.button_orderSettings).performClick();
        OrderSettingsActivity orderSettings = AppFlow.startNext(settings, OrderSettingsActivity.class);
        Spinner lockUom = orderSettings.findViewById(R.id.spinner_lockUOM);
        // The spinner holds PriceChoice values; the one shown with HIGH's label is chosen.
        shadowOf(lockUom).selectItemWithText(PriceChoice.HIGH.getLabel());
        Wait.idle();
        // Both settings screens are closed before a new order is opened from the main screen.
        orderSettings.finish();
        settings.finish();

        AppFlow.chooseCustomer(main, "Corner Market");
        AppFlow.newOrder(main, "Order");
        OrderEditActivity edit = AppFlow.startNext(main, OrderEditActivity.class);
        edit.findViewById(R.id.cell_settings).performClick();
        Wait.idle();
        // The order screen's settings dialog has its own lockUOM spinner, which must start at the
        // value saved in Order settings.
        Spinner dialogLockUom = AppFlow.fragment(edit, OrderSettingsDialog.class).requireView().findViewById(R.id.spinner_lockUOM);
        assertEquals(PriceChoice.HIGH, dialogLockUom.getSelectedItem());
    }

    /** Changing the printer type in General settings drops the label format chosen for the old one. */
    @Test
    public void printerTypeChangeClearsTheChosenLabelFormat() {
        MainActivity main = AppFlow.logInAndDownload(server);
        // Chooses the shelf-2x1.zpl format on the Printing tab, whose cell then shows that
        // format's title.
        PrintingTabFragment printing = PrintingFlow.choose(main, "shelf-2x1.zpl");
        assertEquals("Shelf label 2x1", formatShown(printing));

        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.button_generalSettings).performClick();
        GeneralSettingsActivity general = AppFlow.startNext(settings, GeneralSettingsActivity.class);
        Wait.idle();
        ListView preferences = general.findViewById(android.R.id.list);
        // The Printer type row is found by its text in the preference list and opened; picking TSC
        // changes the type.
        shadowOf(preferences).performItemClick(PrintingFlow.itemWithText(preferences, "Printer type"));
        Wait.idle();
        PrintingFlow.clickRow(((AlertDialog) Views.latestDialog()).getListView(), "TSC");

        // A freshly launched main screen's Printing tab shows no format, so the type change
        // cleared the choice.
        assertEquals("No format selected", formatShown(AppFlow.fragment(AppFlow.launch(), PrintingTabFragment.class)));
    }

    /**
     * Reads the title text of the current-format cell on the Printing tab.
     */
    private static String formatShown(PrintingTabFragment printing) {
        return ((TextView) printing.requireView().findViewById(R.id.cell_current_format).findViewById(R.id.cell_title))
                .getText().toString();
    }
}
