/*
 * Tests "Reset app" in Settings. reset() goes from a logged-in MainActivity to
 * LogoutDialogFragment, types a password, sets the keep-credentials box and confirms.
 * restartedLogin() then follows the restart into a new MainActivity and opens its login dialog. A
 * wrong password leaves Settings open with a warning. The right one restarts with the downloaded
 * settings gone, and keeps or clears the user name and server URL depending on the box.
 */
package net.zensanix.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.zensanix.app.R;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.app.activities.SettingsActivity;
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

/** Settings -> "Reset app", behind the reset password the server's settings set (seed: reset42). */
@RunWith(RobolectricTestRunner.class)
public class ResetAppTest {
    private OrderServer server;
    /**
     * Set by reset() and read by restartedLogin() and the tests, so reset() must run first in each
     * test.
     */
    private SettingsActivity settings;

    @Before
    public void up() throws Exception {
        server = TestServer.start();
    }

    @After
    public void down() {
        server.stop();
    }

    /** From the app's start: logged in and downloaded, Settings -> Reset, the password typed, Reset pressed. */
    private void reset(String password, boolean keepLogin) {
        MainActivity main = AppFlow.logInAndDownload(server);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_main_settings));
        settings = AppFlow.startNext(main, SettingsActivity.class);
        settings.findViewById(R.id.button_resetZensaNix).performClick();
        Wait.idle();
        AlertDialog dialog = (AlertDialog) AppFlow.fragment(settings, LogoutDialogFragment.class).requireDialog();
        EditText passwordField = dialog.findViewById(R.id.reset_password_et);
        // The password field must be visible, because the reset is gated by the password set on
        // the server.
        assertEquals(View.VISIBLE, passwordField.getVisibility());
        passwordField.setText(password);
        ((CheckBox) dialog.findViewById(R.id.checkBox_retainCredentials)).setChecked(keepLogin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle();
    }

    /** The restarted app: its tabs, and the login dialog its updates cell opens. */
    private LoginDialogFragment restartedLogin() {
        Intent restart = shadowOf(settings).peekNextStartedActivity();
        // Masking keeps only these two flags, so other flags on the intent cannot fail the check,
        // and both must be present for the old task to be cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Settings finishing, together with the restart intent, means the old screen does not stay
        // behind the new app.
        assertTrue(settings.isFinishing());
        MainActivity main = AppFlow.startNext(settings, MainActivity.class);
        // The downloaded settings are gone: only the Ordering tab is left.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildCount());
        AppFlow.clickUpdates(main);
        return AppFlow.fragment(main, LoginDialogFragment.class);
    }

    @Test
    public void wrongResetPasswordIsRefused() {
        // "reset24" is not the seeded "reset42", and keepLogin is true, so only the password
        // decides the outcome.
        reset("reset24", true);
        assertTrue(Views.texts(Views.latestDialog()).contains(settings.getString(R.string.invalid_pass_warning)));
        // No restart intent and Settings not finishing: a refused reset leaves the app as it was.
        assertNull(shadowOf(settings).peekNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void rightResetPasswordRestartsKeepingTheLogin() {
        reset("reset42", true);
        Dialog login = restartedLogin().requireDialog();
        // With the box checked, the user name and the /zz/ server URL survive the reset and refill
        // the login.
        assertEquals(TestServer.USER, ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("https://" + TestServer.address(server) + "/zz/", ((EditText) login.findViewById(R.id.edit_server_url)).getText().toString());
    }

    @Test
    public void resetWithoutKeepingTheLoginDropsIt() {
        reset("reset42", false);
        Dialog login = restartedLogin().requireDialog();
        // With the box cleared, both fields come back empty.
        assertEquals("", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.edit_server_url)).getText().toString());
    }
}
