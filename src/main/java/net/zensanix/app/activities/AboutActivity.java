/*
 * Fills the about screen with app, device and support-contact details, and lets the user start an
 * update check. Static values come from DeviceInfo, and the support email and phone come from
 * AppSettings. The phone is reformatted by a regex, and each contact row is hidden when its value
 * ends up null. The update button is hidden or kept depending on AppChecker and settings. A click
 * first checks write-storage permission and, if it is missing, asks for it. The answer comes back
 * through onRequestPermissionsResult, which then opens the same update dialog as a direct click.
 */
package net.zensanix.app.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.AppChecker;
import net.zensanix.helpers.DeviceInfo;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.repo.AppSettings;
import net.zensanix.ui.update.UpdateDialogFragment;

public class AboutActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The settings object returned here is the app-wide AppSettings; it supplies the support
        // email and phone read below.
        AppSettings settings = ZensaNixApp.appComponent.getAppContext();
        TextView appName = (TextView) findViewById(R.id.aboutAppName);
        appName.setText(DeviceInfo.getUserAgent());

        TextView version = (TextView) findViewById(R.id.aboutAppVersion);
        // The version string is inserted into a formatted string resource rather than shown raw.
        version.setText(this.getString(R.string.about_version, DeviceInfo.getAppVersion(this)));

        TextView copyright = (TextView) findViewById(R.id.aboutCopyrightYears);
        copyright.setText(this.getString(R.string.about_copyright, DeviceInfo.getCurrentYear()));

        TextView deviceModel = (TextView) findViewById(R.id.aboutDeviceModel);
        deviceModel.setText(DeviceInfo.getDeviceModel());

        String email = settings.getSupportEmail();
        String phone = settings.getSupportPhone();
        // Formats a 10-digit number as "(XXX) XXX-XXXX", with optional "+1" prefix and extension
        if (phone != null && !phone.isEmpty())
        {
            final String PHONE_COUNTRY_CODE_REGEX = "(1)?";
            final String PHONE_NUMBER_REGEX = "(\\d{10})";
            final String PHONE_EXTENSION_REGEX = "(,\\d*)?";
            Pattern supportPhone = Pattern.compile(PHONE_COUNTRY_CODE_REGEX + PHONE_NUMBER_REGEX + PHONE_EXTENSION_REGEX);
            // find() looks for a match anywhere in the trimmed string, so extra characters around
            // the digits are ignored. For example, "18005551234,12" yields groups "1",
            // "8005551234" and ",12", which become "+1 (800) 555-1234 ext. 12". For "1234567890"
            // the optional "1" is tried first, but then only nine digits remain. The regex
            // backtracks, leaves group 1 empty and gives "(123) 456-7890".
            Matcher matcher = supportPhone.matcher(phone.trim());
            if (matcher.find())
            {
                String countryCode = matcher.group(1) == null ? "" : matcher.group(1);
                String phoneNumber = matcher.group(2);
                String extension = matcher.group(3) == null ? "" : matcher.group(3);

                String phoneResult = "";
                if (!countryCode.isEmpty())
                    phoneResult += "+1 ";
                phoneResult += "(" + phoneNumber.substring(0, 3) + ") ";
                phoneResult += phoneNumber.substring(3, 6) + "-";
                phoneResult += phoneNumber.substring(6, 10);
                if (!extension.isEmpty())
                    phoneResult += " ext." + " " + extension.replace(",", "");

                phone = phoneResult;
            }
            else
            {
                // A phone value that doesn't match is treated as absent, so its row is hidden
                // below instead of showing unformatted text.
                phone = null;
            }
        }
        else
        {
            phone = null;
        }

        // The tech-support heading is hidden only when both contacts are missing; if either one
        // survives, the heading stays.
        if (email == null && phone == null) {
            View techSupport = findViewById(R.id.text_tech_support);
            techSupport.setVisibility(View.GONE);
        }

        // Only null hides the email; an empty string would still be shown as an empty label.
        if (email != null) {
            TextView emailLabel = (TextView) findViewById(R.id.aboutEmail);
            emailLabel.setText(email);
        } else {
            View emailLabel = findViewById(R.id.aboutEmail);
            emailLabel.setVisibility(View.GONE);
        }

        if (phone != null) {
            TextView phoneLabel = (TextView) findViewById(R.id.aboutPhone);
            phoneLabel.setText(phone);
        } else {
            View phoneLabel = findViewById(R.id.aboutPhone);
            phoneLabel.setVisibility(View.GONE);
        }

        TextView deviceSerial = (TextView) findViewById(R.id.aboutDeviceSerial);
        deviceSerial.setText(DeviceInfo.getSerialNumber());
        // The button stays only when isHeadwindInstalled is false and either isEltaLiaLockActive
        // or isUpdateEnabled is true.
        boolean canCheckUpdates = !AppChecker.isHeadwindInstalled(getBaseContext())
                && (AppChecker.isEltaLiaLockActive(getBaseContext())
                || ZensaNixApp.appComponent.getAppContext().isUpdateEnabled())
        ;
        if (!canCheckUpdates) {
            View btnCheckUpdates = findViewById(R.id.aboutCheckAppUpdateBtn);
            btnCheckUpdates.setVisibility(View.GONE);
        }
    }

    /**
     * If write access is missing, PermissionHelper asks with a rationale and the dialog waits for
     * onRequestPermissionsResult; otherwise the dialog opens at once.
     */
    public void onClickCheckUpdates(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.requestWithRationale(this, PermissionHelper.PermissionRequest.USE_FILE_STORAGE);
        }
        else {
            showUpdateDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs after any permission result, whatever the request code; before Android N the
        // update is downloaded to external storage, so the dialog opens only once write access
        // has been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        DialogFragment dialog = UpdateDialogFragment.newInstance();
        // The dialog is attached under a fixed tag in this activity's support fragment manager.
        dialog.show(getSupportFragmentManager(), "ApplicationUpdaterDialog");
    }

    public void onClickReleaseNotes(View v) {
        Intent intent = new Intent(this, ReleaseNotesActivity.class);
        startActivity(intent);
    }
}
