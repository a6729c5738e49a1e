package net.zensanix.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.zensanix.app.R;

import org.robolectric.shadows.ShadowDialog;

/** What the user sees: the texts of the shown TextViews under a view, one per line. */
public final class Views {
    private Views() {
    }

    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The first text field under a view (e.g. in a dialog that asks for one value), or null. */
    public static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The description shown by a summary cell (its cell_description). */
    public static String summary(Activity activity, int summaryCell) {
        return ((TextView) activity.findViewById(summaryCell).findViewById(R.id.cell_description)).getText().toString();
    }

    /** Presses a number pad's keys: digits, C (clear), E (enter). */
    public static void press(View pad, String keys) {
        int[] digits = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        for (char key : keys.toCharArray()) {
            int id = key == 'E' ? R.id.btn_enter : key == 'C' ? R.id.btn_clear : digits[key - '0'];
            assertTrue(pad.findViewById(id).performClick());
            Wait.idle();
        }
    }

    /** The position of the spinner's entry of that name. */
    public static int itemNamed(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) if (String.valueOf(spinner.getItemAtPosition(i)).equals(name)) return i;
        throw new AssertionError("no " + name + " in the spinner");
    }

    /** A finger's stroke across a view (e.g. a signature pad): down, move, up. */
    public static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    /** The dialog shown last (any kind), or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
