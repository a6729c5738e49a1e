/*
 * Order settings page. The lock UOM spinner writes the chosen PriceChoice value under LOCK_UOM in
 * the default shared preferences. The select-quantity spinner offers three entries: the wholesaler
 * default, labelled with the server's current value, and two explicit choices. These map to a
 * client override of null, true or false in AppSettings, and the same mapping is used to select
 * the start position.
 */
package net.zensanix.app.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.zensanix.app.R;
import net.zensanix.app.SkipInitialSelectionListener;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.adapters.ItemArrayAdapter;
import net.zensanix.app.adapters.SimpleStringAdapter;
import net.zensanix.helpers.PreferenceHelper;
import net.zensanix.options.PriceChoice;
import net.zensanix.options.ServerClientSetting;
import net.zensanix.repo.AppSettings;

public class OrderSettingsFragment extends Fragment {


	/**
	 * Read when the fragment is constructed, so the app component must exist before this fragment
	 * is instantiated.
	 */
	private final AppSettings settings = ZensaNixApp.appComponent.getAppSettings();

	private SkipInitialSelectionListener uomListener = new SkipInitialSelectionListener() {
		@Override
		public void onItemChosen(AdapterView<?> parent, int position) {
			// The value is written straight to the preferences and is read back on the next view
			// through PreferenceHelper.getLockUom.
			String value = ((PriceChoice) parent.getAdapter().getItem(position)).value;

			PreferenceManager.getDefaultSharedPreferences(ZensaNixApp.getAppContext())
					.edit()
					.putString("LOCK_UOM", value)
					.apply();
		}
	};

	// Position 0 clears the client override so the wholesaler default applies.
	private SkipInitialSelectionListener quantityListener = new SkipInitialSelectionListener() {
		@Override
		public void onItemChosen(AdapterView<?> parent, int position) {
			// Positions match the three entries added in onCreateView; any other position is
			// ignored.
			switch (position) {
				case 0:
					settings.setSelectQuantity(null);
					break;
				case 1:
					settings.setSelectQuantity(true);
					break;
				case 2:
					settings.setSelectQuantity(false);
					break;
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_order_settings, container, false);

		ItemArrayAdapter itemAdapter = new ItemArrayAdapter(getContext(), PriceChoice.values());
		Spinner customerSpinner = v.findViewById(R.id.spinner_lockUOM);
		customerSpinner.setOnItemSelectedListener(uomListener);
		customerSpinner.setAdapter(itemAdapter);
		customerSpinner.setSelection(itemAdapter.indexOf(PreferenceHelper.getLockUom()));

		Spinner spinner = v.findViewById(R.id.spinner_select_quantity_field_setting);
		ServerClientSetting<Boolean> setting = settings.getSelectQuantitySetting();
		Boolean serverValue = setting.serverSetting;
		Boolean clientValue = setting.clientSetting;

		SimpleStringAdapter quantityAdapter = new SimpleStringAdapter(getContext());
		// A null server value is labelled the same as false, as "Select at end".
		quantityAdapter.add(String.format("Wholesaler default (%s)",
				serverValue != null && serverValue ? "Select entire quantity" : "Select at end"));
		quantityAdapter.add("Select entire quantity");
		quantityAdapter.add("Select at end");

		spinner.setOnItemSelectedListener(quantityListener);
		spinner.setAdapter(quantityAdapter);

		// The reverse of quantityListener: null gives 0, true gives 1 and false gives 2, so
		// opening the page shows the stored override.
		if (clientValue == null) {
			spinner.setSelection(0);
		} else if (clientValue) {
			spinner.setSelection(1);
		} else {
			spinner.setSelection(2);
		}

		return v;
	}
}
