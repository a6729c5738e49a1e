/*
 * Robolectric tests that take the app through login and the update download against a local
 * OrderServer, then check what reached app settings, the customer repository, the catalog files
 * and the label-format cache. A fresh server is started before each test and stopped after it.
 * Both tests read the results through shared singletons (ZensaNixApp.appComponent,
 * LabelFormatCache.INSTANCE, CatalogDatabase files) after the UI flow ends. The second test makes
 * one catalog path fail. It expects the end dialog to report that failure, then turns the path
 * back on and downloads only that catalog again from the retry screen.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.PrintingTabFragment;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.helpers.HeaderCell;
import net.zensanix.helpers.LabelFormatCache;
import net.zensanix.repo.AppSettings;
import net.zensanix.testing.AppFlow;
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

/** Log in from the app's start and download updates from the order-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpdatesTest {
    /**
     * Set per test by startServer; every flow and assertion in the test talks to this one server.
     */
    private OrderServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server here, and stopServer shuts it, so one test's served data
        // or unavailable paths never reach the next.
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginDownloadsSettingsCustomersCatalogsAndFormats() {
        // Runs login and the first full download, returning the MainActivity left in front;
        // everything asserted below comes from that single download.
        MainActivity main = AppFlow.logInAndDownload(server);

        AppSettings settings = ZensaNixApp.appComponent.appSettings();
        assertTrue(settings.isLoggedIn());
        assertEquals("Welcome! Orders placed before 3 pm ship the next day.", settings.getMainMessage());
        // The expected numbers are what the server hands out: three customers here and two label
        // formats below. Both catalogs must have produced a non-empty file.
        assertEquals(3, ZensaNixApp.appComponent.getCustomerRepository().count());
        assertTrue(CatalogDatabase.catalogFile("GROCERY").length() > 0);
        assertTrue(CatalogDatabase.catalogFile("DELI").length() > 0);
        assertEquals(2, LabelFormatCache.INSTANCE.getAll().size());

        // A second download, from the Printing tab's UPDATE button: it offers full or custom; full runs to its end.
        View printing = AppFlow.fragment(main, PrintingTabFragment.class).requireView();
        ((HeaderCell) printing.findViewById(R.id.headerUpdates)).actionButton.performClick();
        // Lets the button's click handler run so the full-or-custom dialog is showing before
        // latestDialog reads it.
        Wait.idle();
        Dialog mode = Views.latestDialog();
        mode.findViewById(R.id.button_full_download).performClick();
        // Choosing full download closes the mode dialog before the download screen is started from
        // main.
        assertFalse(mode.isShowing());
        // startNext picks up the DownloadUpdatesActivity that main launched, and waitForDownloads
        // returns the dialog shown when all downloads end.
        Dialog end = AppFlow.waitForDownloads(AppFlow.startNext(main, DownloadUpdatesActivity.class));
        // The dialog's texts are passed as the assertion message, so a failure shows the actual
        // summary.
        assertTrue(Views.texts(end), Views.texts(end).contains(", 0 failed"));
    }

    /** A catalog the server cannot serve is offered for retry and comes down once the server is back. */
    @Test
    @Config(qualifiers = "h3000dp") // tall enough for the Ordering tab's New order cell
    public void failedCatalogIsRetried() {
        // Marked unavailable before login, so the very first download already meets the failing
        // catalog path.
        server.setUnavailable("catalogs/sq3/DELI", true);
        AppFlow.onWifi();
        MainActivity main = AppFlow.launch();
        AppFlow.clickUpdates(main);
        // Login here comes from the updates action rather than logInAndDownload, so the download
        // runs with the DELI path still failing.
        AppFlow.submitLogin(main, TestServer.address(server), TestServer.USER, TestServer.PASSWORD);
        DownloadUpdatesActivity download = AppFlow.startNext(main, DownloadUpdatesActivity.class);
        Dialog end = AppFlow.waitForDownloads(download);
        // Exactly one item fails: the DELI catalog. Every other download still succeeds.
        assertTrue(Views.texts(end), Views.texts(end).contains(", 1 failed"));
        // A failed catalog leaves no file behind, so the later length check proves the retry wrote
        // it.
        assertFalse(CatalogDatabase.catalogFile("DELI").exists());

        // The path is served again before the retry is chosen; the neutral button on the end
        // dialog opens the retry screen.
        server.setUnavailable("catalogs/sq3/DELI", false);
        ((AlertDialog) end).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Wait.idle();
        // The retry screen is launched from the download screen, not from main, so startNext
        // watches that activity.
        RetryDownloadsActivity retry = AppFlow.startNext(download, RetryDownloadsActivity.class);
        ListView list = retry.findViewById(R.id.ListView_downloads);
        // Only the failed catalog is offered, so the list holds a single row.
        assertEquals(1, list.getChildCount());
        // The row names the catalog by its local file name, the same one
        // CatalogDatabase.catalogFile gives.
        assertEquals(CatalogDatabase.catalogFile("DELI").getName(), ((TextView) list.getChildAt(0).findViewById(R.id.textView6)).getText().toString());
        // Rows start unchecked; only checked rows are sent to the retry download.
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        retry.findViewById(R.id.btn_download).performClick();

        end = AppFlow.waitForDownloads(retry);
        // The summary counts just the retried catalog: one success and no failures.
        assertTrue(Views.texts(end), Views.texts(end).contains("1 downloads succeeded, 0 failed"));
        assertTrue(CatalogDatabase.catalogFile("DELI").length() > 0);

        // The retried catalog counts as current: a new order for its customer opens (no "Catalogs out of date").
        ((AlertDialog) end).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
        // The old main is finished so the MainActivity that the retry screen starts is the one
        // editNewOrder works on.
        main.finish();
        AppFlow.editNewOrder(AppFlow.startNext(retry, MainActivity.class), "Hilltop Deli");
    }
}
