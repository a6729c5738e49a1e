/*
 * Settings hub screen. When login details are saved it shows the login URL and username with a
 * password-change button; otherwise it hides that section. A reset button opens a logout dialog.
 * The EZ pair button is shown only for the SOCKET_MOBILE connection profile and is re-checked on
 * every resume. A new password comes back from the dialog through PasswordListener. Permission
 * results for the scanner connection either restart the ScanManager or, on denial, set the profile
 * to NONE and show the request's rationale.
 */
package net.zensanix.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.dialogs.LogoutDialogFragment;
import net.zensanix.app.dialogs.UpdatePasswordDialogFragment;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.repo.AppSettings;
import net.zensanix.connection.profile.ConnectionProfile;
import net.zensanix.scan.ScanManager;
import net.zensanix.ui.ezpair.ez_pair_launch.EZPairLaunchActivity;

public class SettingsActivity extends AppCompatActivity implements UpdatePasswordDialogFragment.PasswordListener {

    public static final String TAG = "SettingsActivity";

    /**
     * Assigned in onCreate; onResume and the password and permission callbacks all rely on it
     * being set.
     */
    private AppSettings settings;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settings = ZensaNixApp.appComponent.appSettings();

        if (settings.hasLoginDetails() == true) {
            ((TextView) findViewById(R.id.textView_loginURL)).setText(settings.getLoginUrl());
            ((TextView) findViewById(R.id.textView_loginUsername)).setText(settings.getLoginUsername());
            // The password button gets its listener only when login details exist, since the whole
            // section is hidden otherwise.
            findViewById(R.id.button_updatePassword).setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View view) {
                    UpdatePasswordDialogFragment updatePasswordDialog = new UpdatePasswordDialogFragment();
                    updatePasswordDialog.show(getSupportFragmentManager(), "dialog");
                }
            });
            findViewById(R.id.layout_loginDetails).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_loginDetails).setVisibility(View.GONE);
        }

        // Reset opens a logout dialog; both dialogs here use the same fragment tag "dialog".
        findViewById(R.id.button_resetZensaNix).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                LogoutDialogFragment logoutDialog = new LogoutDialogFragment();
                logoutDialog.show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Checked on every resume so a profile changed on a sub-screen, or reset by a denied
     * permission, is reflected when the user returns.
     */
    @Override public void onResume() {
        super.onResume();
        ConnectionProfile profile = settings.getConnectionProfile();
        findViewById(R.id.button_ezpair).setVisibility(profile == ConnectionProfile.SOCKET_MOBILE ?
                View.VISIBLE : View.GONE);
    }

    @Override public final void onPasswordEntered(String updatedPassword) {
        // Only null and empty strings are rejected; a whitespace-only password is saved like any
        // other.
        if (updatedPassword == null || updatedPassword.isEmpty()) {
            Toast.makeText(this, R.string.action_updatePassword_errorEmpty, Toast.LENGTH_LONG).show();
        } else {
            settings.updatePassword(updatedPassword);
            Toast.makeText(this, R.string.action_updatePassword_success, Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // The request code is used as an index into PermissionRequest.values(), so it must be a
        // valid ordinal or the lookup throws ArrayIndexOutOfBoundsException.
        final PermissionHelper.PermissionRequest request = PermissionHelper.PermissionRequest.values()[requestCode];
        final int permissionResult = PermissionHelper.resultFor(grantResults);
        switch (permissionResult) {
            case PermissionHelper.PermissionResult.GRANTED:
                switch (request) {
                    case USE_SOCKET_MOBILE:
                    case USE_BLUETOOTH_CONNECT:
                        // Both scanner-related grants restart the shared ScanManager instance so
                        // it can use the new permission.
                        ScanManager.instance.restart();
                        break;
                    default:
                        String msg = String.format("RequestCode = %d has all permissions granted but no action code is assigned to the permission callback",
                                requestCode);
                        break;
                }
                break;
            case PermissionHelper.PermissionResult.DENIED:
                // Without the scanner permissions the scanner connection is dropped
                if (request == PermissionHelper.PermissionRequest.USE_SOCKET_MOBILE || request == PermissionHelper.PermissionRequest.USE_BLUETOOTH_CONNECT) {
                    settings.setConnectionProfile(ConnectionProfile.NONE);
                }
                // Every denied request shows the rationale string resource from its own
                // PermissionRequest.
                Toast.makeText(this, request.rationaleResId, Toast.LENGTH_LONG).show();
                break;
            default:
                String msg = "This code should not be reachable. Action is " + request.toString();
                break;
        }
    }

    /**
     * Navigation handlers with the View parameter Android uses for onClick attributes in a layout;
     * each starts one sub-screen.
     */
    public void onClickOrderSettings(View view) {
        startActivity(new Intent(this, OrderSettingsActivity.class));
    }

    public void onClickGeneralSettings(View view) {
        startActivity(new Intent(this, GeneralSettingsActivity.class));
    }

    public void onClickEzPair(View view) {
        startActivity(new Intent(this, EZPairLaunchActivity.class));
    }

    public void onClickScanSettings(View view) { startActivity(new Intent(this, ScanSettingsActivity.class)); }
}
