/*
 * Shows how many uploads failed and the exception's message. newInstance passes both through the
 * arguments, and onCreateDialog reads them back into fields before filling the two text views.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.R;
import net.zensanix.app.fragments.SizedDialogFragment;

public class UploadFailedDialogFragment extends SizedDialogFragment {
    public static final String TAG = "t";
    private static String exceptionKey = "exception_key";
    private static String failureCountKey = "failure_count_key";
    private LayoutInflater inflater;
    private TextView reasonView;
    private TextView descriptionView;
    private Exception exception;
    private int failureCount;

    public UploadFailedDialogFragment() {
    }

    public static UploadFailedDialogFragment newInstance(Exception exception, int failedCount) {
        Bundle args = new Bundle();
        args.putSerializable(exceptionKey, exception);
        args.putInt(failureCountKey, failedCount);
        UploadFailedDialogFragment frag = new UploadFailedDialogFragment();
        frag.setArguments(args);

        return frag;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = requireActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.upload_failed_dialog_layout, null);
        exception = (Exception) getArguments().getSerializable(exceptionKey);
        // getInt returns 0 when the key is absent.
        failureCount = getArguments().getInt(failureCountKey);

        descriptionView = (TextView) view.findViewById(R.id.upload_failed_desc_tv);
        reasonView = (TextView) view.findViewById(R.id.upload_failed_exception_tv);

        // The count both chooses the plural form of uploads_failed and fills its placeholder, so 1
        // and 3 can pick different forms under the locale's plural rules.
        descriptionView.setText(getResources().getQuantityString(R.plurals.uploads_failed, failureCount, failureCount));
        // A null message is concatenated as the text "null".
        reasonView.setText("Reason: " + exception.getMessage());

        return new AlertDialog.Builder(requireActivity())
            .setView(view)
            .setPositiveButton("Continue", null).create();
    }


}
