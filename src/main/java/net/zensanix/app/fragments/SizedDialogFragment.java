package net.zensanix.app.fragments;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.dialog.DialogExtensionsKt;
import net.zensanix.app.dialog.DialogMetric;

/**
 * Dialog fragment whose window spans most of the screen width and wraps its content in height
 * (the sizes of DialogMetric), applied when the dialog is shown and by setDialogWidth.
 */
public class SizedDialogFragment extends DialogFragment {

	/** Sizes the dialog's window; may be called on a created dialog before it is shown. */
	protected void setDialogWidth(Dialog dialog) {
		if (dialog != null && dialog.getWindow() != null) {
			DialogExtensionsKt.setDisplayMetrics(dialog, new DialogMetric.FractionMetric(), new DialogMetric.WrapContentMetric());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		setDialogWidth(getDialog());
	}
}
