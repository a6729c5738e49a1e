/*
 * Asks for a new password and passes the text to the host activity through
 * PasswordListener.onPasswordEntered when the confirm button is pressed. onAttach requires the
 * activity to implement that interface, and onDetach drops the reference. The cancel button
 * reports nothing to the host.
 */
package net.zensanix.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.R;

@SuppressWarnings("WeakerAccess")
public class UpdatePasswordDialogFragment extends DialogFragment {
    private static final String TAG = "s";

    private PasswordListener listener;

    // =========================================================================
    // Java Lifecycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PasswordListener so we can send events to the host
            listener = (PasswordListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement " + PasswordListener.class.getName());
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_update_password, null);
        final EditText passwordField = (EditText) view.findViewById(R.id.edit_password);

        return new AlertDialog.Builder(requireActivity())
            .setTitle(R.string.action_updatePassword)
            .setView(view)
            .setPositiveButton(R.string.action_updatePassword, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The text is passed as typed, with no trimming and no check for empty input.
                    listener.onPasswordEntered(passwordField.getText().toString());
                }
            })
            .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    PasswordListener current = listener;
                }
            })
            .create();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        listener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public interface PasswordListener {
        void onPasswordEntered(String password);
    }
}
