/*
 * An EditText tied to one LabelField: setField sets the input type from the field's keypad and
 * recolors the text, and the ValueWatcher, once added as a text listener, rechecks validity on
 * each edit and reports the field name with the new text.
 */
package net.zensanix.app.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.zensanix.model.batch.FieldType;
import net.zensanix.model.batch.LabelField;
import net.zensanix.repo.TwoStringListener;

public class LabelFieldValueEdit extends AppCompatEditText {
	public static final String TAG = "LabelFieldValueEdit";

	private TwoStringListener changedCallbacks;
	public void setFieldChangedCallbacks(TwoStringListener cb) {
		changedCallbacks = cb;
	}

	protected LabelField field = null;
	public final LabelField getField() {
		return field;
	}
	public final void setField(LabelField f) {
		field = f;
		// With no field the input falls back to FieldType.TEXT; the keypad string's mask becomes
		// the input type bits.
		setInputType((field != null ? FieldType.fromString(field.keypad) : FieldType.TEXT).mask);
		refreshValidity();
	}

	public ValueWatcher watcher = new ValueWatcher();
	private int validColor = Color.BLACK, invalidColor = Color.RED;

	public LabelFieldValueEdit(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	protected final void refreshValidity() {
		boolean isValid = isValid();
		setTextColor(isValid ? validColor : invalidColor);
		invalidate();
	}

	/**
	 * Without a field the text is always invalid; with a null pattern any text passes, otherwise
	 * String.matches needs the whole text to match, so "[0-9]+" rejects "12a".
	 */
	public final boolean isValid() {
		if (getField() != null) {
			String pattern = getField().pattern;
			String val = getText().toString();
			if (pattern == null)
				return val != null;
			return val != null && val.matches(pattern);
		}
		else {
			return false;
		}
	}

	public final class ValueWatcher implements TextWatcher {
		private ValueWatcher() {}

		@Override public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
		@Override public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

		/**
		 * The color is refreshed before the callback runs; setFieldChangedCallbacks and setField
		 * must both have been called first.
		 */
		@Override public final void afterTextChanged(Editable s) {
			refreshValidity();
			changedCallbacks.setFieldValue(getField().name, s.toString());
		}
	}
}
