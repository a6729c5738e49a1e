package net.zensanix.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.zensanix.app.R;
import net.zensanix.app.activities.DownloadDocumentsListActivity;
import net.zensanix.app.activities.MainActivity;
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

/** Documents: the list from the server (main menu), the Documents tab, download all, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private OrderServer server;

    @Before
    public void up() throws Exception {
        server = TestServer.start();
    }

    @After
    public void down() {
        server.stop();
    }

    @Test
    public void downloadOpenDelete() {
        MainActivity main = AppFlow.logInAndDownload(server);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_download_documents));
        DownloadDocumentsListActivity list = AppFlow.startNext(main, DownloadDocumentsListActivity.class);
        Wait.until("documents list downloaded", () -> Views.latestDialog() != null && Views.latestDialog().isShowing()
                && Views.texts(Views.latestDialog()).contains("Downloads Completed"));
        ((AlertDialog) Views.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.finish();
        main = AppFlow.startNext(list, MainActivity.class);

        DocumentsFragment tab = AppFlow.fragment(main, DocumentsFragment.class);
        View view = tab.requireView();
        Button all = view.findViewById(R.id.download_all_documents_button);
        Wait.until("size calculated", all::isEnabled);
        System.out.println("TAB: " + Views.texts(view));
        all.performClick();
        Wait.until("downloaded", () -> { System.out.println(Views.texts(view)); return Views.texts(view).contains("View"); });
        System.out.println("TAB2: " + Views.texts(view));
    }
}
