/*
 * Confirms a reset and restarts the app through MainActivity.restart, optionally keeping the
 * stored credentials. When AppSettings holds a reset password, the password field is shown and the
 * typed text must equal it exactly before the restart happens. A mismatch opens an error alert and
 * leaves the app as it is.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.MainActivity;
import net.zensanix.repo.AppSettings;

@SuppressWarnings("WeakerAccess")
public class LogoutDialogFragment extends DialogFragment {
    private static final String TAG = "m";

    private CheckBox retainCredentialsBox;
    private EditText passwordField;

    public LogoutDialogFragment() {
    }

    @Override
    public synchronized Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_logout, null);



        AppSettings appSettings = ZensaNixApp.appComponent.appSettings();
        retainCredentialsBox = (CheckBox) view.findViewById(R.id.checkBox_retainCredentials);
        passwordField = (EditText) view.findViewById(R.id.reset_password_et);

        // The keep-credentials box is hidden when both the stored username and password are empty,
        // since there is then nothing to keep.
        if(appSettings.getUsername().isEmpty() && appSettings.getPassword().isEmpty()){
            retainCredentialsBox.setVisibility(View.GONE);
        }
        // Captured once here, so the click handler compares against the reset password as it was
        // when the dialog was built.
        final String password = appSettings.getResetPassword();
        if(password != null)
            passwordField.setVisibility(View.VISIBLE);

        return new AlertDialog.Builder(requireActivity())
            .setTitle(R.string.action_resetZZ_title)
            .setView(view)
            .setPositiveButton(R.string.action_resetZZ_confirm,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (password != null && !passwordField.getText().toString().equals(password)) {
                        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(requireContext());
                        errorBuilder.setTitle(R.string.resetFailed_title);
                        errorBuilder.setMessage(R.string.invalid_pass_warning);
                        errorBuilder.setPositiveButton(R.string.dialog_ok, null);
                        errorBuilder.show();
                    } else {
                        // The checkbox state becomes the keep-settings flag passed to restart.
                        boolean takeSettings = retainCredentialsBox.isChecked();
                        MainActivity.restart(requireActivity(), takeSettings);
                    }
                }
            })
            .setNeutralButton(R.string.dialog_cancel, null)
            .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
