/*
 * Lets the user search customers and pick one, then reports the choice to the host activity.
 * onCreateDialog inflates the list and the search box, and onCreate gets a CustomerViewModel
 * through the local factory. onStart connects them: typed text goes to viewModel.search, and the
 * observed customers LiveData refills the adapter. Tapping a row hides the keyboard, passes the
 * customer to the listener set in onAttach and dismisses the dialog.
 */
package net.zensanix.app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import net.zensanix.app.BaseTextWatcher;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.CustomerAdapter;
import net.zensanix.helpers.KeyboardAndFileUtils;
import net.zensanix.model.Customer;
import net.zensanix.viewmodel.CustomerViewModel;

public final class CustomerChooserDialog extends DialogFragment {

	private ListView customerList;
	private EditText searchBox;
	private CustomerViewModel viewModel;

	private CustomerAdapter adapter;
	OnCustomerSelectedListener listener;

	public interface OnCustomerSelectedListener {
		void onCustomerSelected(Customer customer);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_choose_customer, null);

		customerList = dialogView.findViewById(R.id.listView_chooseCustomerDialog);
		searchBox = dialogView.findViewById(R.id.editText_searchCustomer);

		return new AlertDialog.Builder(requireActivity())
				.setTitle(R.string.action_chooseCustomer)
				.setView(dialogView)
				.setNegativeButton(R.string.dialog_cancel, (di, which) -> KeyboardAndFileUtils.hideKeyboardForDialog(getDialog()))
				.create();
	}

	/* Uses the host as listener when it implements OnCustomerSelectedListener. */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnCustomerSelectedListener)
			listener = (OnCustomerSelectedListener) context;
	}

	/** Creates CustomerViewModel objects backed by the customer repository. */
	ViewModelProvider.Factory viewModelFactory = new ViewModelProvider.Factory() {
		@SuppressWarnings("unchecked")
		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			return (T) new CustomerViewModel(ZensaNixApp.appComponent.getCustomerRepository());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewModelProvider.Factory factory = viewModelFactory;
		ViewModelProvider viewModelProvider = ViewModelProviders.of(this, factory);
		viewModel = viewModelProvider.get(CustomerViewModel.class);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Searches with whatever text the box already holds, so the list is filled on the first
		// show and again each time the dialog starts.
		viewModel.search(searchBox.getText().toString());

		adapter = new CustomerAdapter(requireContext(), new ArrayList<>());
		customerList.setAdapter(adapter);
		// onStart can run more than once, so earlier observers are removed first. That leaves one
		// observer attached, and it feeds the adapter created just above.
		viewModel.state.customers.removeObservers(this);
		viewModel.state.customers.observe(this, customers -> adapter.setItems(customers));


		customerList.setOnItemClickListener((adapterView, view, position, id) -> {
			Customer customer = (Customer) adapter.getItem(position);
			KeyboardAndFileUtils.hideKeyboardForDialog(getDialog());

			// With no listener the tap still hides the keyboard and dismisses, so the choice is
			// dropped.
			if (listener != null) {
				listener.onCustomerSelected(customer);
			}
			dismiss();
		});

		// Each text change starts a new search, and the results arrive through the customers
		// observer.
		searchBox.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void onTextChanged(String s) {
				viewModel.search(s);
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so the dialog keeps no reference to the detached host.
		listener = null;
	}
}
