/*
 * Dialog for the settings of one order type, passed in through the arguments. It fills both
 * headings with that order type and offers the price mode spinner and the extra catalog checkbox.
 * It also shows a default reason spinner built from the reasons the settings hold for that order
 * type, and hides it when there are none. While attached, it posts each changed shared preference
 * key to MainThreadBus, in the same way as the label batch dialog.
 */
package net.zensanix.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Iterator;
import java.util.List;

import net.zensanix.app.ItemSelectedListenerBase;
import net.zensanix.app.R;
import net.zensanix.app.SkipInitialSelectionListener;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.ItemArrayAdapter;
import net.zensanix.events2.TextWrapper;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.options.Choice;
import net.zensanix.options.PriceChoice;
import net.zensanix.options.PriceSettings;
import net.zensanix.repo.AppSettings;

public class OrderSettingsDialog extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final static String TAG = OrderSettingsDialog.class.getSimpleName();

	private AppSettings settings;
	private SharedPreferences preferences;

	protected String orderType;

	private SkipInitialSelectionListener uomListener = new SkipInitialSelectionListener() {
		@Override
		public void onItemChosen(AdapterView<?> parent, int position) {
			PriceSettings.setMode(PriceChoice.fromValue(((Choice) parent.getAdapter().getItem(position)).getValue()));
		}
	};

	public static OrderSettingsDialog newInstance(String orderType) {
		Bundle args = new Bundle();
		// This key must match the one read in onAttach.
		args.putString("ORDER_TYPE", orderType);

		OrderSettingsDialog fragment = new OrderSettingsDialog();

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Relies on the arguments bundle set by newInstance.
		orderType = getArguments().getString("ORDER_TYPE");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_temp_order_settings, container, false);

		// Kept in a field because the checkbox listener below writes through it.
		settings = ZensaNixApp.appComponent.getAppSettings();

		TextView tv = v.findViewById(R.id.textView_order_settings);
		tv.setText(String.format(getString(R.string.order_settings), orderType));
		tv = v.findViewById(R.id.textView_temporary_order_settings);
		tv.setText(String.format(getString(R.string.temporary_order_settings), orderType));

		Spinner customerSpinner = v.findViewById(R.id.spinner_lockUOM);
		ItemArrayAdapter itemAdapter = new ItemArrayAdapter(getContext(), PriceChoice.values());
		customerSpinner.setOnItemSelectedListener(uomListener);
		customerSpinner.setAdapter(itemAdapter);
		customerSpinner.setSelection(itemAdapter.indexOf(PriceSettings.getMode()), false);

		CheckBox extraCatalogCheckBox = v.findViewById(R.id.checkBoxExtraCatalogInformation);
		extraCatalogCheckBox.setChecked(settings.isExtraCatalogInformationEnabled());

		extraCatalogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setExtraCatalogInformation(isChecked);
			}
		});

		List<String> reasons = settings.getReasonsForOrderType(orderType);
		if (!reasons.isEmpty()) {


			// Preselect the stored default reason, falling back to the first entry.
			int index = 0;
			String defaultCode = PriceSettings.getCode();
			for (Iterator it = reasons.iterator(); it.hasNext(); ) {
				String reason = (String) it.next();
				if (reason.equals(defaultCode)) {
					index = reasons.indexOf(reason);
					break;
				}
			}

			final Spinner spinner = v.findViewById(R.id.spinner_defaultReason);
			ArrayAdapter<CharSequence> adapter =
					new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, settings.getReasonsForOrderType(orderType));

			spinner.setAdapter(adapter);
			// The start position is set before the listener is attached, and a user choice then
			// stores the reason text as the default code.
			spinner.setSelection(index);
			spinner.setOnItemSelectedListener(new SkipInitialSelectionListener() {
				@Override
				public void onItemChosen(AdapterView<?> parent, int position) {
					PriceSettings.setCode(spinner.getItemAtPosition(position).toString());
				}
			});
		} else {
			// With no reasons, both the spinner and its label are hidden and the default code is
			// left unchanged.
			v.findViewById(R.id.spinner_defaultReason).setVisibility(View.GONE);
			v.findViewById(R.id.textView_defaultReason).setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences = null;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		MainThreadBus.post(new TextWrapper(key));
	}
}
