package net.zensanix.app;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the finished text of each edit.
 */
public abstract class BaseTextWatcher implements TextWatcher {

    /** Called after every edit with the field's whole text. */
    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}
