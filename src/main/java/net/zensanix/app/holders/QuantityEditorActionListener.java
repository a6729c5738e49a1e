/*
 * Submits the quantity field when the keyboard's Done action fires, parsing the text and passing
 * -1 when it is not a whole number.
 */
package net.zensanix.app.holders;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class QuantityEditorActionListener implements TextView.OnEditorActionListener {

    final QuantityEditCell cell;
    final QuantityEditCell.QuantityListener listener;

    public QuantityEditorActionListener(QuantityEditCell cell, QuantityEditCell.QuantityListener listener) {
        this.cell = cell;
        this.listener = listener;
    }

    @Override public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            int quantity;
            try {
                quantity = Integer.parseInt(cell.quantityEdit.getText().toString());
            } catch (NumberFormatException ex) {
                quantity = -1;
            }
            listener.onQuantitySubmitted(quantity);
        }

        // Returning false leaves the action unconsumed, so the editor's default handling of Done
        // still runs after the submit.
        return false;
    }
}
