/*
 * Drives the About screen through AppFlow and checks what it shows before and after a login with
 * download. openAbout clicks the main menu item, asserting the click was handled, and picks up the
 * activity that started next; text reads a TextView's text by id. The second test runs against a
 * TestServer and stops it in a finally block. It also loads a new settings object by hand to see
 * the phone format change on a reopened About.
 */
package net.zensanix.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OrderServer;

/** About, opened from the main menu, and its release notes. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static AboutActivity openAbout(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_about));
        return AppFlow.startNext(main, AboutActivity.class);
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    /** Before any download: the version and release notes; no support contacts, no update check. */
    @Test
    public void showsVersionAndOpensReleaseNotes() throws Exception {
        AboutActivity about = openAbout(AppFlow.launch());
        // With no download yet, the version line is filled from the about_version string with
        // 1.0.0.
        assertEquals(about.getString(R.string.about_version, "1.0.0"), text(about, R.id.aboutAppVersion));
        assertEquals(View.GONE, about.findViewById(R.id.text_tech_support).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.aboutCheckAppUpdateBtn).getVisibility());

        about.findViewById(R.id.aboutReleaseNotesBtn).performClick();
        ReleaseNotesActivity notes = AppFlow.startNext(about, ReleaseNotesActivity.class);
        WebView web = notes.findViewById(R.id.about_release_notes);
        // The web view loads the notes from the app's assets; the asset itself is read back to
        // check it holds the notes heading.
        assertEquals("file:///android_asset/release_notes.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = notes.getAssets().open("release_notes.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Release notes</h1>"));
        }
    }

    /** The server's settings give the support contacts (the phone number formatted) and allow update checks. */
    @Test
    public void showsSupportContactsFromTheServerSettings() throws Exception {
        OrderServer server = TestServer.start();
        try {
            MainActivity main = AppFlow.logInAndDownload(server);
            AboutActivity about = openAbout(main);
            assertEquals("support@orders.example", text(about, R.id.aboutEmail));
            assertEquals("+1 (800) 555-0100 ext. 7", text(about, R.id.aboutPhone));
            // The server's settings turn the update check button on.
            assertEquals(View.VISIBLE, about.findViewById(R.id.aboutCheckAppUpdateBtn).getVisibility());

            // A number without extension is all digits, more than an int holds.
            ZensaNixApp.appComponent.appSettings().load(new JSONObject().put("zensanix.settings.support.phone", "18005550100"));
            // A newly opened About reads the reloaded settings, and a number without extension
            // gets no ext. part.
            assertEquals("+1 (800) 555-0100", text(openAbout(main), R.id.aboutPhone));
        } finally {
            server.stop();
        }
    }
}
