/*
 * Shows one customer's extra fields in a read-only dialog with a Close button. newInstance stores
 * the customer as a parcelable argument, onCreate reads it back, and onCreateDialog renders it
 * through CustomerSummary.getExtraFieldLines.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zensanix.app.CustomerSummary;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.fragments.SizedDialogFragment;
import net.zensanix.model.Customer;

public class CustomerDetailsDialog extends SizedDialogFragment {
	public final static String TAG = "f";
	private Customer customer;
	private LayoutInflater inflater;
	private TextView detailsView;

	public static CustomerDetailsDialog newInstance(Customer customer) {
		Bundle args = new Bundle();
		args.putParcelable("customer", customer);
		CustomerDetailsDialog dialog = new CustomerDetailsDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A Bundle returns null for a missing key, so an instance created without newInstance's
		// "customer" argument ends up with customer null. An instance with no arguments bundle at
		// all fails here.
		this.customer = getArguments().getParcelable("customer");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		inflater = requireActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.cell_customer_details, null);
		detailsView = dialogView.findViewById(R.id.textView1);
		// When customer is null the text view keeps its layout default and the dialog still opens.
		if (customer != null) {
			final CustomerSummary cs = new CustomerSummary(ZensaNixApp.appComponent.getAppSettings(), customer);
			CharSequence details = cs.getExtraFieldLines();
			detailsView.setText(details);
		}
		return new AlertDialog.Builder(requireActivity())
				.setTitle("Customer Information")
				.setView(dialogView)
				.setNeutralButton("Close", null).create();
	}
}
