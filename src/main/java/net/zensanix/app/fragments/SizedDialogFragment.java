package net.zensanix.app.fragments;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

import net.zensanix.app.dialog.DialogExtensionsKt;
import net.zensanix.app.dialog.DialogMetric;

/**
 * Dialog fragment whose window, once shown, spans most of the screen width and wraps its content
 * in height (the sizes of DialogMetric).
 */
public class SizedDialogFragment extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			DialogExtensionsKt.setDisplayMetrics(dialog, new DialogMetric.FractionMetric(), new DialogMetric.WrapContentMetric());
		}
	}
}
