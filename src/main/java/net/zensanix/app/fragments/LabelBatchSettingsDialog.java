/*
 * Dialog for label batch settings. A spinner sets the price mode through PriceSettings, and a
 * checkbox toggles extra catalog information in AppSettings. Between onAttach and onDetach it
 * listens to the default shared preferences and posts every changed key, wrapped in a TextWrapper,
 * to MainThreadBus. The listener is registered in onAttach and removed in onDetach, so keys are
 * posted only while the dialog is attached.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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

public class LabelBatchSettingsDialog extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final static String TAG = LabelBatchSettingsDialog.class.getSimpleName();

	private SharedPreferences preferences;

	private SkipInitialSelectionListener itemListener = new SkipInitialSelectionListener() {
		@Override
		public void onItemChosen(AdapterView<?> parent, int position) {
			// The chosen adapter item is read as a Choice, and its value is mapped back to a
			// PriceChoice to set the mode.
			PriceSettings.setMode(PriceChoice.fromValue(((Choice) parent.getAdapter().getItem(position)).getValue()));
		}
	};


	public static LabelBatchSettingsDialog newInstance() {
		Bundle args = new Bundle();

		LabelBatchSettingsDialog fragment = new LabelBatchSettingsDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering and dropping the preferences lets the next onAttach register again on a
		// fresh instance.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences = null;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		final AppSettings settings = ZensaNixApp.appComponent.getAppSettings();

		View v = inflater.inflate(R.layout.fragment_temp_label_batch_settings, container, false);

		Spinner customerSpinner = v.findViewById(R.id.spinner_lockUOM);
		ItemArrayAdapter itemAdapter = new ItemArrayAdapter(getContext(), PriceChoice.values());
		customerSpinner.setOnItemSelectedListener(itemListener);
		customerSpinner.setAdapter(itemAdapter);
		// The current mode is selected without animation, and the spinner is filled with every
		// PriceChoice value.
		customerSpinner.setSelection(itemAdapter.indexOf(PriceSettings.getMode()), false);

		CheckBox extraCatalogCheckBox = v.findViewById(R.id.checkBoxExtraCatalogInformation);
		// The stored state is applied before the listener is attached, so setting the initial
		// check does not write the same value back to the settings.
		extraCatalogCheckBox.setChecked(settings.isExtraCatalogInformationEnabled());

		extraCatalogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setExtraCatalogInformation(isChecked);
			}
		});

		return v;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		MainThreadBus.post(new TextWrapper(key));
	}
}
