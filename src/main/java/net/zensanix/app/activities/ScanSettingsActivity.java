/*
 * Lets the user edit scanner settings stored in AppSettings. onStart copies the current values
 * into the summary cells and checkboxes each time the screen becomes visible. The click handlers
 * each open a dialog or read a checkbox, write the new value to AppSettings and refresh the
 * matching cell. Choosing a Bluetooth scanner module either requests a runtime permission, whose
 * result restarts the scanner or resets the type to NONE, or restarts the scanner at once.
 */
package net.zensanix.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import net.zensanix.ViewDismissListener;
import net.zensanix.app.R;
import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.customviews.SummaryCell;
import net.zensanix.helpers.PermissionHelper;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanManager;
import net.zensanix.connection.profile.ConnectionProfile;

public class ScanSettingsActivity extends AppCompatActivity {

	/**
	 * Index of the stored scanner type within ConnectionProfile.values(), used as the preselected
	 * row in the module dialog. indexOf gives -1 when the stored type is not in the list, and then
	 * no row is checked.
	 */
	private int selectedScannerIndex;
	/**
	 * The order must match the R.array.pref_scannerTypes names, because a dialog row index is used
	 * directly as an index into this list.
	 */
	private final List<ConnectionProfile> scannerTypes = Arrays.asList(ConnectionProfile.values());
	private AppSettings appSettings;

	private CheckBox forceInteractionBox;
	private SummaryCell symbologyCell, leadingZerosCell, trailingZerosCell, preambleCell,
			postambleCell, bluetoothModuleCell;
	private CheckBox continuousScanningBox;

	/**
	 * Runs when the activity object is created, before onCreate. After that the index changes only
	 * through the module dialog.
	 */
	public ScanSettingsActivity() {
		this.selectedScannerIndex = scannerTypes.indexOf(
				ZensaNixApp.appComponent.appSettings().getScannerType());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_settings);

		appSettings = ZensaNixApp.appComponent.appSettings();

		forceInteractionBox = (CheckBox) findViewById(R.id.forceInteraction_checkBox);
		symbologyCell = (SummaryCell) findViewById(R.id.cell_symbology);
		leadingZerosCell = (SummaryCell) findViewById(R.id.cell_leading_zeros);
		trailingZerosCell = (SummaryCell) findViewById(R.id.cell_trailing_zeros);
		preambleCell = (SummaryCell) findViewById(R.id.cell_preamble);
		postambleCell = (SummaryCell) findViewById(R.id.cell_postamble);
		bluetoothModuleCell = (SummaryCell) findViewById(R.id.cell_bluetoothScannerModule);
		continuousScanningBox = (CheckBox) findViewById(R.id.check_continuous_scanning);

	}

	/**
	 * Re-reads every value on each start, so changes made while another activity was in front show
	 * on return.
	 */
	@Override
	public void onStart() {
		super.onStart();

		symbologyCell.setDescription(appSettings.getSymbology());
		leadingZerosCell.setDescription(appSettings.getLeadingZeros());
		trailingZerosCell.setDescription(appSettings.getTrailingZeros());
		preambleCell.setDescription(appSettings.getPreamble());
		postambleCell.setDescription(appSettings.getPostamble());
		continuousScanningBox.setChecked(appSettings.isContinuousScanning());

		symbologyCell.applyStyle();
		leadingZerosCell.applyStyle();
		trailingZerosCell.applyStyle();
		preambleCell.applyStyle();
		postambleCell.applyStyle();
		bluetoothModuleCell.applyStyle();

		// When force interaction is mandated, the checkbox is hidden and its stored value is
		// neither shown nor editable here.
		final boolean isForceInteractionMandated = appSettings.isForceInteractionMandated();
		if (isForceInteractionMandated) {
			forceInteractionBox.setVisibility(View.GONE);
		} else {
			forceInteractionBox.setChecked(appSettings.isForceInteraction());
		}
	}

	public void onClickForceInteraction(final View view) {
		// Reads the box after the click has already toggled it, so the new state is saved.
		appSettings.setForceInteraction(forceInteractionBox.isChecked());
	}

	/**
	 * Prefills an EditText with the stored symbology and forces the soft keyboard open. Save
	 * stores the text exactly as typed, even when empty, while Cancel keeps the old value.
	 */
	public void onClickSymbology(final View view) {
		final EditText input = new EditText(this);
		input.append(appSettings.getSymbology());

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Symbology");
		builder.setView(input);
		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Save the symbology.
				String symbology = input.getText().toString();
				appSettings.setSymbology(symbology);
				symbologyCell.setDescription(appSettings.getSymbology());
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setOnDismissListener(new ViewDismissListener(getBaseContext(), view));
		builder.show();
	}

	/**
	 * Offers 0, 1 or 2 in a wrapping picker. The value is stored as a string, and an empty string
	 * is treated as 0. Example: a stored "2" parses to 2 and preselects it, and saving 1 stores
	 * "1".
	 */
	public void onClickLeadingZeros(final View view) {
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(0);
		picker.setMaxValue(2);
		picker.setWrapSelectorWheel(true);
		if (appSettings.getLeadingZeros().equals("")) {
			picker.setValue(0);
		} else {
			// parseInt throws on a non-numeric string, so any non-empty stored value must be
			// digits within the picker's range.
			int pickerValue = Integer.parseInt(appSettings.getLeadingZeros());
			picker.setValue(pickerValue);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Removing Leading Zeros");
		builder.setView(picker);
		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				appSettings.setLeadingZeros(Integer.toString(picker.getValue()));
				leadingZerosCell.setDescription(appSettings.getLeadingZeros());
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setOnDismissListener(new ViewDismissListener(getBaseContext(), view));
		builder.show();
	}

	/**
	 * Same flow as onClickLeadingZeros, applied to the trailing count.
	 */
	public void onClickTrailingZeros(final View view) {
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(0);
		picker.setMaxValue(2);
		picker.setWrapSelectorWheel(true);
		if (appSettings.getTrailingZeros().equals("")) {
			picker.setValue(0);
		} else {
			int pickerValue = Integer.parseInt(appSettings.getTrailingZeros());
			picker.setValue(pickerValue);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Removing Trailing Zeros");
		builder.setView(picker);
		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				appSettings.setTrailingZeros(Integer.toString(picker.getValue()));
				trailingZerosCell.setDescription(appSettings.getTrailingZeros());
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setOnDismissListener(new ViewDismissListener(getBaseContext(), view));
		builder.show();
	}

	/**
	 * Same text flow as onClickSymbology, storing the preamble.
	 */
	public void onClickPreamble(final View view) {
		final EditText input = new EditText(this);
		input.append(appSettings.getPreamble());

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Preamble");
		builder.setView(input);
		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Save the preamble.
				String preamble = input.getText().toString();
				appSettings.setPreamble(preamble);
				preambleCell.setDescription(appSettings.getPreamble());
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setOnDismissListener(new ViewDismissListener(getBaseContext(), view));
		builder.show();
	}

	/**
	 * Same text flow as onClickSymbology, storing the postamble.
	 */
	public void onClickPostamble(final View view) {
		final EditText input = new EditText(this);
		input.append(appSettings.getPostamble());

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Add Postamble");
		builder.setView(input);
		builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Save the postamble.
				String postamble = input.getText().toString();
				appSettings.setPostamble(postamble);
				postambleCell.setDescription(appSettings.getPostamble());
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.setOnDismissListener(new ViewDismissListener(getBaseContext(), view));
		builder.show();
	}

	/**
	 * Selecting a row stores the matching ConnectionProfile at once and closes the dialog. The
	 * positive button labelled Cancel only closes the dialog and does not undo a selection already
	 * made.
	 */
	public void onClickBluetoothScannerModule(final View view) {

		final String[] scannerNames = getResources().getStringArray(R.array.pref_scannerTypes);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Bluetooth Scanner Module");
		builder.setSingleChoiceItems(scannerNames, selectedScannerIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				ScanSettingsActivity.this.selectedScannerIndex = which;
				// The row index maps straight into scannerTypes, and the field is updated so the
				// next dialog preselects this row.
				appSettings.setScannerType(scannerTypes.get(which));
				ConnectionProfile scannerProfile = appSettings.getScannerType();
				// Socket Mobile gets its permission request here. Because it is not
				// SERIAL_PORT_PROFILE, it also falls to the else branch below and restarts the
				// scanner at once, so a grant restarts it a second time.
				if (scannerProfile != null && scannerProfile
						.equals(ConnectionProfile.SOCKET_MOBILE)) {
					// Request bluetooth permissions for Socket Mobile module
					PermissionHelper.requestWithRationale(
							ScanSettingsActivity.this,
							PermissionHelper.PermissionRequest.USE_SOCKET_MOBILE);
				}
				// API levels above 30 (Android 12 onward) need the runtime Bluetooth connect
				// permission. In that branch the scanner restarts once it is granted.
				int API_Level = Build.VERSION.SDK_INT;
				if (scannerProfile != null && scannerProfile
						.equals(ConnectionProfile.SERIAL_PORT_PROFILE) && API_Level > 30) {
					// Request bluetooth connect permissions for API > 30
					PermissionHelper.requestWithRationale(
							ScanSettingsActivity.this,
							PermissionHelper.PermissionRequest.USE_BLUETOOTH_CONNECT);
				} else {
					// Restart scanner to reflect change
					ScanManager.instance.restart();
				}
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Cancel", null);
		builder.create().show();
	}

	/**
	 * The answer to the permission requests above: a grant restarts the scanner, and a denial drops
	 * the scanner connection, as in SettingsActivity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every request code is handled the same way, so denying any permission asked from this
		// screen sets the scanner type to NONE.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionHelper.resultFor(grantResults) == PermissionHelper.PermissionResult.GRANTED) {
			ScanManager.instance.restart();
		} else {
			appSettings.setScannerType(ConnectionProfile.NONE);
		}
	}

	public void onClickContinuousScanning(final View view) {
		// Reads the clicked view itself, which must be the CheckBox.
		appSettings.setContinuousScanning(((CheckBox) view).isChecked());
	}

	public void onClickGeneralSettings(final View view) {
		startActivity(new Intent(this, GeneralSettingsActivity.class));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
