/*
 * Exercises the Documents tab against the order server. documentsTab() logs in, downloads the
 * documents list through DownloadDocumentsListActivity, and returns the tab of the MainActivity
 * that this activity starts next. Rows are found by their shown name among the list's laid-out
 * children, so both the tall screen and the group expansion in showTab() are needed for a row to
 * be found. One test downloads all documents, opens one through the FileProvider, deletes it and
 * downloads it again; the other switches on chronological sorting and compares row positions.
 */
package net.zensanix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import net.zensanix.app.R;
import net.zensanix.app.activities.DownloadDocumentsListActivity;
import net.zensanix.app.activities.GeneralSettingsActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.SettingsActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Statics;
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

import server.OrderServer;

/** The Documents tab: the list from the server, download all, open, delete; sorting. */
// A tall screen, so every document row is laid out.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private OrderServer server;

    @Before
    public void up() throws Exception {
        server = TestServer.start();
        // Called in each test before any app launch, because the open step reads a file back
        // through the app's FileProvider.
        Statics.freshFileProvider();
    }

    @After
    public void down() {
        server.stop();
    }

    /** Logs in, downloads the documents list from the Documents tab's cell and returns the tab. */
    private DocumentsFragment documentsTab() {
        MainActivity main = AppFlow.logInAndDownload(server);
        showTab(main).requireView().findViewById(R.id.iconActionCellDownloadDocuments).performClick();
        DownloadDocumentsListActivity download = AppFlow.startNext(main, DownloadDocumentsListActivity.class);
        // All three conditions are needed: latestDialog may still be null or an older dialog
        // before the completion message appears.
        Wait.until("documents list downloaded", () -> Views.latestDialog() != null && Views.latestDialog().isShowing()
                && Views.texts(Views.latestDialog()).contains("Downloads Completed"));
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The first MainActivity is finished, and the tab is taken from the MainActivity that the
        // download activity starts, so the list is read anew.
        main.finish();
        return showTab(AppFlow.startNext(download, MainActivity.class));
    }

    private static DocumentsFragment showTab(MainActivity main) {
        LinearLayout tabs = main.findViewById(R.id.main_tabs);
        // Tab labels are shown in upper case, so the title is upper-cased before comparing, and
        // every matching tab is clicked.
        String title = main.getString(R.string.mainActivity_documentsTab_title).toUpperCase();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
        Wait.idle();
        DocumentsFragment tab = AppFlow.fragment(main, DocumentsFragment.class);
        // The Download all button turning enabled is taken as the sign that the documents are
        // listed; the method reference is polled.
        Wait.until("documents listed", tab.requireView().findViewById(R.id.download_all_documents_button)::isEnabled);
        ExpandableListView list = tab.requireView().findViewById(R.id.documentsListView);
        // Each group is expanded, so its document rows become children of the list that row() can
        // search.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) list.expandGroup(g);
        Wait.idle();
        return tab;
    }

    /** The shown row of the named document. */
    private static View row(DocumentsFragment tab, String name) {
        ExpandableListView list = tab.requireView().findViewById(R.id.documentsListView);
        // Only laid-out children are searched, so a row off screen is not found and the error
        // prints the list's texts instead.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textView_documentName);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in\n" + Views.texts(list));
    }

    /** The position of the named document's row among the shown rows. */
    private static int position(DocumentsFragment tab, String name) {
        ExpandableListView list = tab.requireView().findViewById(R.id.documentsListView);
        // The index among laid-out children: positions compare correctly only while both rows are
        // on screen.
        return list.indexOfChild(row(tab, name));
    }

    private static String button(View row) {
        // The row's button reads "Download" before its file is fetched and "View" after.
        return ((Button) row.findViewById(R.id.cell_view_button)).getText().toString();
    }

    @Test
    public void downloadAllThenOpenAndDelete() throws Exception {
        DocumentsFragment tab = documentsTab();
        assertEquals("Download", button(row(tab, "delivery-schedule.txt")));

        // The dialog showing before the click is kept, so the wait cannot pass on that old,
        // already closed dialog.
        android.app.Dialog before = Views.latestDialog();
        tab.requireView().findViewById(R.id.download_all_documents_button).performClick();
        // The progress dialog shows, and closes when the last document is in.
        Wait.until("all downloaded", () -> Views.latestDialog() != before && !Views.latestDialog().isShowing());
        // A different document reading "View" shows that Download all fetched more than one file.
        assertEquals("View", button(row(tab, "price-list.html")));

        // Open: the app hands a viewer the file through its FileProvider.
        row(tab, "delivery-schedule.txt").findViewById(R.id.cell_view_button).performClick();
        Wait.idle();
        // The viewer is started for a result, and its intent is checked for action, type and URI.
        Intent view = shadowOf(tab.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // A content scheme means the file is shared through the provider and not as a file path.
        assertEquals("content", view.getData().getScheme());
        // What a viewer reads through the provider: the downloaded file, as large as the server's.
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(view.getData(), null, null, null, null)) {
            // The provider's SIZE column must equal the size of the seed file on disk, read from a
            // path relative to the working directory.
            assertTrue(file.moveToFirst());
            assertEquals(Files.size(Paths.get("stubs/server/seed/documents/delivery-schedule.txt")),
                    file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }

        // Delete, confirmed: the document is back to "Download".
        row(tab, "delivery-schedule.txt").findViewById(R.id.cell_button_delete).performClick();
        // Delete asks for confirmation first, and the positive button confirms.
        Wait.idle();
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        assertEquals("Download", button(row(tab, "delivery-schedule.txt")));
        // Only the deleted document goes back to "Download"; returns-policy.txt stays downloaded.
        assertEquals("View", button(row(tab, "returns-policy.txt")));

        // Downloaded again on its own.
        row(tab, "delivery-schedule.txt").findViewById(R.id.cell_view_button).performClick();
        // The row's own button downloads that single document until it reads "View" again.
        Wait.until("downloaded again", () -> button(row(tab, "delivery-schedule.txt")).equals("View"));
    }

    /** General settings "Sort documents chronologically": the newest document of a folder comes first. */
    @Test
    public void sortChronologicallySettingOrdersDocumentsByDate() {
        DocumentsFragment tab = documentsTab();
        // Before the setting changes, price-list.html is listed above weekly-specials.txt.
        assertTrue(position(tab, "price-list.html") < position(tab, "weekly-specials.txt"));

        MainActivity main = (MainActivity) tab.requireActivity();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_settings));
        SettingsActivity settings = AppFlow.startNext(main, SettingsActivity.class);
        settings.findViewById(R.id.button_generalSettings).performClick();
        GeneralSettingsActivity general = AppFlow.startNext(settings, GeneralSettingsActivity.class);
        Wait.idle();
        // The preference screen's list is searched by title, and each matching item is clicked
        // once, which switches the setting.
        ListView preferences = general.findViewById(android.R.id.list);
        String title = "Sort documents chronologically";
        for (int i = 0; i < preferences.getCount(); i++) {
            if (title.equals(((Preference) preferences.getItemAtPosition(i)).getTitle().toString())) {
                preferences.performItemClick(preferences.getChildAt(i), i, preferences.getItemIdAtPosition(i));
            }
        }
        Wait.idle();

        // A new launch reads the changed setting when it lists the documents.
        tab = showTab(AppFlow.launch());
        // With the setting on, the order of the two documents is reversed.
        assertTrue(position(tab, "weekly-specials.txt") < position(tab, "price-list.html"));
    }
}
