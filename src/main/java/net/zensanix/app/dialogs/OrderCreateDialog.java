/*
 * Collects an order type, a customer and a template flag, creates the order through OrderDaoHelper
 * and hands it to the host activity. The constructor pulls AppSettings and CustomerRepository from
 * ZensaNixApp.appComponent, and newInstance stores the starting customer in the arguments.
 * onCreateDialog loads the order types and all customers into spinners and preselects that
 * customer. Create and Cancel both report to the OrderCreateListener that onAttach requires the
 * host to implement.
 */
package net.zensanix.app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.CustomerAdapter;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.repository.CustomerRepository;
import net.zensanix.model.Customer;
import net.zensanix.model.Order;
import net.zensanix.repo.AppSettings;

public final class OrderCreateDialog extends DialogFragment {

	private OrderCreateListener listener; // Listener to contact when the user has committed an order creation.

	private AppSettings repository;
	private CustomerRepository customerRepository;

	/**
	 * Both dependencies come from ZensaNixApp.appComponent, which must be ready before any instance
	 * is built, including one the framework recreates.
	 */
	public OrderCreateDialog() {
		repository = ZensaNixApp.appComponent.getAppSettings();
		customerRepository = ZensaNixApp.appComponent.getCustomerRepository();
	}

	public static OrderCreateDialog newInstance(Customer forCustomer) {
		final AppSettings repository = ZensaNixApp.appComponent.getAppSettings();

		Bundle args = new Bundle();
		// A null customer is replaced by the default customer from AppSettings before it is stored
		// in the arguments.
		if (forCustomer == null) {
			forCustomer = repository.getDefaultCustomer();
		}
		args.putParcelable("customer", forCustomer);
		final OrderCreateDialog dialog = new OrderCreateDialog ();
		dialog.setArguments(args);
		return dialog;
	}

	public interface OrderCreateListener {
		void onOrderCreated(Order order);

		void onCancelled();
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

		// Verify that the host activity implements the callback interface
		try {
			// The cast fails at attach time, so a host without the interface crashes here rather
			// than later. Because of this, the click handlers below call listener without a null
			// check.
			listener = (OrderCreateListener) context;
		}
		catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(context.toString()
					+ " must implement " + OrderCreateListener.class.getName());
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_create_order, null);
		final Spinner orderTypeSpinner = dialogView.findViewById(R.id.spinner_orderType);
		final Spinner customerSpinner = dialogView.findViewById(R.id.spinner_customer);
		final CheckBox templateCheckBox = dialogView.findViewById(R.id.checkbox_create_as_template);

		final List<String> orderTypes = repository.getOrderTypes();
		ArrayAdapter<String> orderTypesAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, orderTypes);
		orderTypeSpinner.setAdapter(orderTypesAdapter);
		orderTypeSpinner.setSelection(0);
		// The order-type row is hidden when there is one type or none. The spinner still selects
		// position 0, so a single type is used without asking. With no types the position is -1,
		// and Create falls back to onCancelled.
		dialogView.findViewById(R.id.section_orderType).setVisibility(orderTypes.size() > 1 ? View.VISIBLE : View.GONE);

		final List<Customer> customers = customerRepository.getAllCustomers();
		CustomerAdapter customerAdapter = new CustomerAdapter(requireActivity(), customers);
		customerSpinner.setAdapter(customerAdapter);

		// Preselection matches by customer id rather than by object, because the argument is a
		// separate instance rebuilt from the parcel. For example, if the stored customer's id
		// equals the third entry's, index 2 is chosen. With no customer or no match, the first row
		// stays selected.
		int selectedCustomerIndex = 0;
		final Customer customer = getArguments().getParcelable("customer");
		if (customer != null) {
			for (int i=0; i<customers.size(); i++) {
				if (customers.get(i).getCustId().equals(customer.getCustId())) {
					selectedCustomerIndex = i;
					break;
				}
			}
		}
		customerSpinner.setSelection(selectedCustomerIndex);

		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.dialog_createOrder)
				.setView(dialogView)
				.setPositiveButton(R.string.action_create, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int orderTypePosition = orderTypeSpinner.getSelectedItemPosition();
						int customerPosition = customerSpinner.getSelectedItemPosition();
						// A negative position means a spinner has no selection, for example when
						// the customer list is empty. In that case no order is created and the
						// host is told the dialog was cancelled.
						if (orderTypePosition < 0 || customerPosition < 0) {
							listener.onCancelled();
							return;
						}
						String orderType = orderTypes.get(orderTypePosition);
						Customer customer = customers.get(customerPosition);
						boolean createAsTemplate = templateCheckBox.isChecked();
						OrderDaoHelper.Companion companion = OrderDaoHelper.Companion;
						// The order is created right here from the dialog's choices, and the host
						// only receives the resulting Order through onOrderCreated.
						Order newOrder = companion.getInstance().createOrder(customer, orderType, createAsTemplate);
						listener.onOrderCreated(newOrder);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onCancelled();
					}
				})
				.create();

	}
}
