/*
 * Tests the login dialog that MainActivity's updates cell opens, using an order server started for
 * each test. It covers filling the fields from a scanned settings QR code, a wrong password that
 * the server answers with 401 during the download, and an empty password that is refused before
 * any activity starts. openLogin runs in a fixed order: server, AppFlow.onWifi, launch, then the
 * updates click, so every test begins with LoginDialogFragment showing.
 */
package net.zensanix.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.lang.reflect.Field;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.DownloadUpdatesActivity;
import net.zensanix.app.activities.MainActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.OrderServer;

/** Logging in: by typing, by scanning a settings code, and the ways a login is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private OrderServer server;
    /**
     * The activity launched in openLogin; each test reads the login dialog, toasts and started
     * activities from it.
     */
    private MainActivity main;

    @Before
    public void openLogin() throws Exception {
        server = TestServer.start();
        // Called before launch, so the app sees this network state from its first start.
        AppFlow.onWifi();
        main = AppFlow.launch();
        AppFlow.clickUpdates(main);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The camera reads a settings QR code: the login fields are filled from it and OK logs in. */
    @Test
    public void scannedSettingsCodeFillsTheLogin() throws Exception {
        // Granted before the scan click, so no permission request stands between the button and
        // the "SoftScan" fragment looked up next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Dialog login = AppFlow.fragment(main, LoginDialogFragment.class).requireDialog();
        login.findViewById(R.id.scan_qr).performClick();
        Wait.idle();

        Fragment camera = main.getSupportFragmentManager().findFragmentByTag("SoftScan");
        // The payload is key|value lines framed by the settings_start and settings_end markers.
        // The URL is the server's address plus /zz/, the same string that settings report after
        // login.
        String code = "zensanix|settings_start\n"
                + "order_server_url|https://" + TestServer.address(server) + "/zz/\n"
                + "order_username|" + TestServer.USER + "\n"
                + "order_password|" + TestServer.PASSWORD + "\n"
                + "zensanix|settings_end\n";
        // Robolectric gives no camera frames, so the fragment's private scanCallback field is read
        // by reflection and given a QR result directly; renaming that field breaks this test.
        Field callback = camera.getClass().getDeclaredField("scanCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(
                new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
        Wait.idle();

        // The password field holding the scanned value shows that the code was parsed into the
        // dialog before OK is pressed.
        assertEquals(TestServer.PASSWORD, ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
        ((AlertDialog) login).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();

        AppSettings settings = ZensaNixApp.appComponent.appSettings();
        // The server URL is stored exactly as scanned, with its /zz/ path.
        assertEquals("https://" + TestServer.address(server) + "/zz/", settings.getFullServerUrl());
        assertEquals(TestServer.USER, settings.getLoginUsername());
        // An accepted login moves on to DownloadUpdatesActivity.
        AppFlow.startNext(main, DownloadUpdatesActivity.class);
    }

    /** The server answers 401 to a wrong password: the download ends in the app's own message. */
    @Test
    public void wrongPasswordEndsInTheRefusalMessage() {
        // The login itself is accepted here; the 401 only comes when the download asks the server.
        AppFlow.submitLogin(main, TestServer.address(server), TestServer.USER, "wrong");
        DownloadUpdatesActivity download = AppFlow.startNext(main, DownloadUpdatesActivity.class);

        // Both the failure title and the 401-specific message must appear in the texts of the
        // download result.
        String texts = Views.texts(AppFlow.waitForDownloads(download));
        assertTrue(texts, texts.contains(download.getString(R.string.download_failed_title)));
        assertTrue(texts, texts.contains(download.getString(R.string.orderDownloadError_401)));
    }

    /** Without a password no download starts: the app says so and asks again. */
    @Test
    public void missingPasswordIsRefusedAndAskedAgain() {
        // An empty password with a valid server and user.
        AppFlow.submitLogin(main, TestServer.address(server), TestServer.USER, "");

        // Three checks together: the invalid-login toast, no activity started, and the same dialog
        // still showing.
        assertEquals(main.getString(R.string.login_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppFlow.fragment(main, LoginDialogFragment.class).requireDialog().isShowing());
    }
}
