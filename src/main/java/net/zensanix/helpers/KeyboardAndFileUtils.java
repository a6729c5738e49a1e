package net.zensanix.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public final class KeyboardAndFileUtils {

    private KeyboardAndFileUtils() {
    }

    /** Hides the keyboard shown for the view; a null view (no focus) does nothing. */
    public static void hideKeyboardForView(View view) {
        if (view != null) {
            hideKeyboardForContext(view.getContext(), view);
        }
    }

    public static void hideKeyboard(View view) {
        hideKeyboardForView(view);
    }

    public static void hideKeyboardForContext(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard shown for the dialog's focused view, if the dialog has one. */
    public static void hideKeyboardForDialog(Dialog dialog) {
        if (dialog != null && dialog.getCurrentFocus() != null) {
            hideKeyboardForView(dialog.getCurrentFocus());
        }
    }
}
