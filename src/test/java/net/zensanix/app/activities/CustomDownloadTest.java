/*
 * Checks a custom download end to end. After a full login and download, the user opens the updates
 * cell, chooses custom, ticks one customer among three, confirms and waits for the downloads to
 * end. Only the requests logged after the first download are looked at, filtered to catalog and
 * customer-data paths, and they must be exactly the one catalog and the one customer's data. The
 * server is started before and stopped after each test.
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

import java.util.ArrayList;
import java.util.List;

import net.zensanix.app.R;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Views;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OrderServer;

/** Custom download: the user picks customers, and only their files are asked for (the catalog with its ETag). */
@RunWith(RobolectricTestRunner.class)
public class CustomDownloadTest {
    private OrderServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void chosenCustomerDownloadsItsCatalogAndHistoryOnly() {
        MainActivity main = AppFlow.logInAndDownload(server);
        // Requests up to here belong to the first download and are skipped below.
        int before = server.getRequests().size();

        AppFlow.clickUpdates(main);                  // after a download the cell offers full or custom
        Dialog mode = Views.latestDialog();
        mode.findViewById(R.id.button_custom_download).performClick();
        // Choosing custom closes the mode dialog before the customer screen opens.
        assertFalse(mode.isShowing());
        CustomDownloadActivity custom = AppFlow.startNext(main, CustomDownloadActivity.class);
        // The list fills asynchronously, so the wait ends only once all three customers have rows.
        Wait.until("customer list", () -> custom.findViewById(R.id.listViewCustomers) != null
                && ((ListView) custom.findViewById(R.id.listViewCustomers)).getChildCount() == 3);
        ListView customers = custom.findViewById(R.id.listViewCustomers);
        View deli = null;
        for (int i = 0; i < customers.getChildCount(); i++) {
            View row = customers.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals("Hilltop Deli (C200)")) deli = row;
        }
        // If no row has that label, deli stays null and the click fails the test.
        deli.findViewById(R.id.checkbox).performClick();
        custom.findViewById(R.id.buttonOk).performClick();
        Wait.idle();
        Dialog confirm = Views.latestDialog();
        assertTrue(Views.texts(confirm), Views.texts(confirm).contains("Confirm customers"));
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog end = AppFlow.waitForDownloads(custom);
        // The end dialog reports the failures, and none may have failed.
        assertTrue(Views.texts(end), Views.texts(end).contains(", 0 failed"));
        List<String> asked = new ArrayList<>();
        for (String request : server.getRequests().subList(before, server.getRequests().size())) {
            if (request.contains("/catalogs/") || request.contains("/customerdata/")) asked.add(request);
        }
        // The catalog went with the ETag of the first download: unchanged, it is kept (304).
        assertEquals(List.of("GET /zz/catalogs/sq3/DELI -> 304", "GET /zz/customerdata/sq3/C200 -> 200"), asked);
        // Although the server answered 304, the catalog file for DELI still has content from the
        // first download.
        assertTrue(CatalogDatabase.catalogFile("DELI").length() > 0);
    }
}
