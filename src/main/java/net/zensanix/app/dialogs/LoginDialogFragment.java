/*
 * Collects a server URL, username and password and passes them to the host activity, which must
 * implement LoginListener. The fields start from the values stored in AppSettings, or from saved
 * state after recreation, and a scanned settings code can fill all three at once. Scan results
 * arrive on the main-thread bus, which the fragment is registered with only between onResume and
 * onPause. The positive button strips spaces from the server and calls onLoginAttempt, and the
 * cancel button calls onLoginCancelled; both hide the keyboard first.
 */
package net.zensanix.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanResult;

@SuppressWarnings("WeakerAccess")
public class LoginDialogFragment extends DialogFragment {
    private static final String TAG = "l";
    private EditText usernameField;
    private EditText passwordField;
    private Button scanButton;

    private EditText serverField;
    private LoginListener listener;

    /**
     * Each construction reads the stored server, username and password from AppSettings into a
     * bundle. The keys match those read in onCreateDialog and written in onSaveInstanceState().
     */
    public LoginDialogFragment() {
        AppSettings session = ZensaNixApp.appComponent.appSettings();

        Bundle args = new Bundle();
        args.putString("server_input_value", session.getServerUrl());
        args.putString("username_input_value", session.getUsername());
        args.putString("password_input_value", session.getPassword());

        setArguments(args);
    }

    public static final String stripSpaces(String input) {
        return input.replace(" ", "");
    }

    // =========================================================================
    // Java Lifecycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the LoginListener so we can send events to the host
            listener = (LoginListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement " + LoginListener.class.getName());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_login, null);
        serverField = (EditText) view.findViewById(R.id.edit_server_url);
        usernameField = (EditText) view.findViewById(R.id.edit_username);
        passwordField = (EditText) view.findViewById(R.id.edit_password);
        scanButton = (Button) view.findViewById(R.id.scan_qr);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only requests the soft-scanner permission with a rationale. The
                // fields change only when a ScanResult reaches OnScanEvent.
                PermissionHelper.requestWithRationale(requireActivity(), PermissionHelper.PermissionRequest.USE_SOFTSCANER);
            }
        });

        //First, initialize them to session values, if they're available
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            serverField.setText(args.getString("server_input_value", "https://"));
            usernameField.setText(args.getString("username_input_value", ""));
            passwordField.setText(args.getString("password_input_value", ""));
        }


        return new AlertDialog.Builder(requireActivity())
            .setTitle(R.string.dialog_login_title)
            .setView(view)
            .setPositiveButton(R.string.dialog_login_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    hideKeyboard();

                    String server = stripSpaces(serverField.getText().toString());
                    String username = usernameField.getText().toString();
                    String password = passwordField.getText().toString();
                    listener.onLoginAttempt(server, username, password);
                }
            })
            .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    hideKeyboard();
                    listener.onLoginCancelled();
                }
            })
            .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so scans are taken only while the fragment is
        // resumed.
        MainThreadBus.register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys match the constructor's, so onCreateDialog can read either bundle the same way.
        outState.putString("server_input_value", serverField.getText().toString());
        outState.putString("username_input_value", usernameField.getText().toString());
        outState.putString("password_input_value", passwordField.getText().toString());
    }


    @Override
    public void onPause() {
        super.onPause();
        MainThreadBus.unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        listener = null;
    }

    public void hideKeyboard() {
        // Uses the view that has focus inside the dialog. When nothing is focused, the keyboard is
        // left alone.
        View view = getDialog().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void OnScanEvent(ScanResult scan) {
        String val = scan.label.trim();
        // Both markers must appear somewhere in the trimmed text; otherwise the scan is ignored
        // and the fields stay as they are. Each setting is then filled on its own, so a setting
        // missing from the code clears its field.
        if (val.contains("zensanix|settings_start") && val.contains("zensanix|settings_end")) {
            serverField.setText(extractSetting(val, "order_server_url"));
            usernameField.setText(extractSetting(val, "order_username"));
            passwordField.setText(extractSetting(val, "order_password"));
        }

    }

    private static String extractSetting(String settings, String tag) {
        // The tag is followed by a literal bar, and the value runs to the next newline or the end
        // of the text. For "order_username|user1\norder_password|pw" and tag order_username, the
        // result is "user1". Only the first match counts, and no match gives "".
        Pattern settingExp = Pattern.compile(tag + "\\|([^\\n]*)");
        Matcher m = settingExp.matcher(settings);
        return m.find() ? m.group(1) : "";
    }


    /**
     * Implemented by the host activity; onAttach throws if it is not.
     */
    public interface LoginListener {
        void onLoginAttempt(String server, String username, String password);

        void onLoginCancelled();
    }
}
