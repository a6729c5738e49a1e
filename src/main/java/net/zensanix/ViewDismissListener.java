package net.zensanix;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard opened for a view when the dialog holding that view is dismissed.
 */
public class ViewDismissListener implements DialogInterface.OnDismissListener {

    private final Context context;
    private final View view;

    public ViewDismissListener(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
