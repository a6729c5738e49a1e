/*
 * Holder for a quantity editor row with SKU text, a numeric field, and increment, decrement and
 * remove buttons. QuantityTextWatcher turns each text change into an int, or -1 when the text does
 * not parse, and passes it to its QuantityListener. setQuantity writes a number with that watcher
 * detached, so programmatic updates do not reach onQuantityChanged.
 */
package net.zensanix.app.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import net.zensanix.app.BaseTextWatcher;
import net.zensanix.app.R;

public final class QuantityEditCell {

    public TextView skuView;

    public EditText quantityEdit;

    public Button incrementButton;

    public Button decrementButton;

    public Button removeButton;

    public View root;

    /**
     * Each cell has its own watcher. Its listener is set through the static setListener and must
     * be set before any text change arrives.
     */
    public QuantityTextWatcher quantityWatcher = new QuantityTextWatcher();

    public interface QuantityListener {
        void onQuantityChanged(int quantity);
        void onQuantitySubmitted(int quantity);
    }

    public static final class QuantityTextWatcher extends BaseTextWatcher {

        private QuantityListener listener;

        /**
         * Empty text, a lone sign, or a value beyond int range all fail parseInt and become -1,
         * for example "" or "99999999999".
         */
        @Override
        public void onTextChanged(String s) {
            int newQuantity;
            try {
                newQuantity = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                newQuantity = -1;
            }
            listener.onQuantityChanged(newQuantity);
        }

        /**
         * Replaces any listener set on this watcher earlier.
         */
        public static void setListener(QuantityTextWatcher watcher, QuantityListener listener) {
            watcher.listener = listener;
        }
    }

    public QuantityEditCell(View root) {
        skuView = (TextView) root.findViewById(R.id.textView_sku);
        quantityEdit = (EditText) root.findViewById(R.id.editText_quantity);
        incrementButton = (Button) root.findViewById(R.id.button_increment);
        decrementButton = (Button) root.findViewById(R.id.button_decrement);
        removeButton = (Button) root.findViewById(R.id.button_remove);
        this.root = root;

        quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the cursor moves to the end of the current text so that typing
                // appends to it.
                if(hasFocus) quantityEdit.setSelection(quantityEdit.getText().length());
            }
        });
    }

    /**
     * Turns the quantity field and the increment, decrement and remove buttons on or off together.
     */
    public void setControlsEnabled(boolean enabled) {
        quantityEdit.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    public void setQuantityValid(boolean valid) {
        quantityEdit.setTextColor(valid ? Color.BLACK : Color.RED);
    }

    /**
     * The watcher is detached around setText so that writing a number does not come back as a user
     * change. It is re-added afterwards even if it was not attached before. Locale.ENGLISH keeps
     * ASCII digits, so parseInt can read the value back.
     */
    public void setQuantity(int newQuantity) {
        this.quantityEdit.removeTextChangedListener(quantityWatcher);
        this.quantityEdit.setText(String.format(Locale.ENGLISH, "%d", newQuantity));
        this.quantityEdit.addTextChangedListener(quantityWatcher);
    }
}
