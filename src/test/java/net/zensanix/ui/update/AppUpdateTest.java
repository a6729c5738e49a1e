/*
 * Checks the update flow started from the About screen against a local server that answers the
 * version check and serves the package. checkForUpdates logs in, opens About, taps the update
 * button and grants the storage permission that is requested. It then waits until the dialog's
 * message leaves its "Downloading latest" state. One test expects 9.9.0 to be offered, downloaded
 * into the cache and handed to the installer. The other makes the installed package report 9.9.0
 * and expects no offer.
 */
package net.zensanix.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.zip.ZipFile;

import net.zensanix.app.R;
import net.zensanix.app.activities.AboutActivity;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.testing.AppFlow;
import net.zensanix.testing.Statics;
import net.zensanix.testing.TestServer;
import net.zensanix.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OrderServer;

/** About -> "Check for updates": the version on offer at updates.example, and its download. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private OrderServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.startWithNamedHosts();
        Statics.freshFileProvider();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private UpdateDialogFragment checkForUpdates() {
        MainActivity main = AppFlow.logInAndDownload(server);
        // clickMenuItem returns whether the item was handled, so a missing About entry fails here.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_about));
        AboutActivity about = AppFlow.startNext(main, AboutActivity.class);
        about.findViewById(R.id.aboutCheckAppUpdateBtn).performClick();
        // The user grants the storage permission the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission does not answer the request by itself, so the callback is
        // invoked by hand with the request code the activity last asked with.
        about.onRequestPermissionsResult(shadowOf(about).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Wait.idle();
        UpdateDialogFragment dialog = (UpdateDialogFragment) about.getSupportFragmentManager()
                .findFragmentByTag("ApplicationUpdaterDialog");
        // The version check completes asynchronously, so the test polls instead of idling once.
        Wait.until("version checked", () -> !message(dialog).startsWith("Downloading latest"));
        return dialog;
    }

    private static String message(UpdateDialogFragment dialog) {
        return ((TextView) dialog.requireView().findViewById(R.id.text_message)).getText().toString();
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        UpdateDialogFragment dialog = checkForUpdates();
        assertEquals("Version 9.9.0 is available for download.", message(dialog));
        Button action = dialog.requireView().findViewById(R.id.button_action);
        // The same action button first downloads and then, once the package is ready, installs.
        action.performClick();
        Wait.until("apk downloaded", () -> message(dialog).endsWith("is ready to install."));
        assertEquals("Acme version 9.9.0 is ready to install.", message(dialog));
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zensanix.apk");
        // Opening the file as a zip proves that a real package arrived, not just some file;
        // try-with-resources closes it.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("assets/version.txt") != null);
        }
        // Install hands the package to the system installer through the app's FileProvider.
        action.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer receives a content URI for the cache file under the
        // net.zensanix.fileprovider authority, not a file path.
        assertEquals("content://net.zensanix.fileprovider/cache/zensanix.apk", install.getData().toString());
    }

    @Test
    public void versionEqualToInstalledIsNotOffered() {
        // The installed app is the version the server offers.
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Both the name and the code are set to the offered version, so the comparison sees them
        // as equal whichever of the two it reads.
        installed.versionName = "9.9.0";
        installed.versionCode = 990;
        UpdateDialogFragment dialog = checkForUpdates();
        assertEquals("Already on the latest version.", message(dialog));
        // INVISIBLE, not GONE: the button keeps its place in the layout.
        assertEquals(View.INVISIBLE, dialog.requireView().findViewById(R.id.button_action).getVisibility());
    }
}
