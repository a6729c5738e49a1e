/*
 * Full-width speed-entry keypad for adding, updating or removing lines of an order, one SKU at a
 * time. Keystrokes go into a hidden EditText. Its watcher mirrors them into the SKU field until an
 * item is selected, and into the quantity field after that. A newline runs processEntry, first to
 * look the SKU up and then to save. A lookup whose results span several SKU numbers opens a
 * chooser whose SkuChoiceListener calls back into showItem, and a scan event closes that chooser.
 * selectedItem and selectedItemCode carry the chosen item and unit between lookup, unit-button
 * clicks and saving, and clearEntry resets them.
 */
package net.zensanix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zensanix.app.adapters.SpeedEntryAdapter;
import net.zensanix.catalog.ItemFlagConfig;
import net.zensanix.data.sound.EntryTracker;
import net.zensanix.dao.impls.CatalogDatabase;
import net.zensanix.dao.impls.OrderDaoHelper;
import net.zensanix.helpers.MainThreadBus;
import net.zensanix.helpers.PriceFormat;
import net.zensanix.model.Customer;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.Transaction;
import net.zensanix.model.events.LabelRemovedEvent;
import net.zensanix.repo.AppSettings;
import net.zensanix.scan.ScanResult;

public class SpeedEntryDialog extends DialogFragment {

	private static final String LOG_TAG = "l";
	private int savedOrientation; // to remember state of last orientation set
	private Button clearButton;
	private TextView skuView;
	private TextView qtyView;
	private TextView resultView;
	private TextView descriptionView;
	private ViewGroup topPart;
	/**
	 * Toggle i shows flag i + 1, so the four buttons cover flags 1 to 4. The button array is
	 * filled from these ids in onCreateView.
	 */
	private int[] toggleIds = { R.id.toggle_btn_F1, R.id.toggle_btn_F2, R.id.toggle_btn_F3, R.id.toggle_btn_F4 };
	private ToggleButton[] toggleButtons = new ToggleButton[toggleIds.length];
	/**
	 * Unit buttons are filled in order from the lookup's unit variants, so only the first four
	 * variants get a button.
	 */
	private int[] unitIds = { R.id.btn_unit1, R.id.btn_unit2, R.id.btn_unit3, R.id.btn_unit4 };
	private Button[] unitButtons = new Button[unitIds.length];
	/**
	 * Unit code for the next save. After a lookup it is the existing line's sellPack or the item's
	 * note, and a unit-button press replaces it with that button's label. It is written to the
	 * line's sellPack.
	 */
	private String selectedItemCode;
	/**
	 * Null while a SKU is being typed. Once set, keystrokes edit the quantity and a newline saves.
	 */
	private Transaction selectedItem;
	
	Order currentOrder;
	/**
	 * Opened in onCreate only when a customer was passed, and stays null otherwise.
	 */
	CatalogDatabase itemRepository;
	
	OrderDaoHelper orderManager;

	private EditText hiddenInput;
	/**
	 * Appended after the typed text as a cursor mark, and stripped again before the SKU or
	 * quantity is used.
	 */
	private final String separator = "_";

	/**
	 * Guards the chooser dialog reference that onScanEvent dismisses and clears.
	 */
	private final Object lock = new Object();
	private AlertDialog dialog = null;
	private AppSettings settingsProvider;
	private EntryTracker entryTracker;

	/**
	 * Only the order id is stored, so onCreate reloads the order through OrderDaoHelper. The
	 * customer travels as a Parcelable.
	 */
	public static SpeedEntryDialog newInstance(Order order, Customer customer) {
		Bundle params = new Bundle();
		params.putLong("orderID", order.id);
		params.putParcelable("customer", customer);
		SpeedEntryDialog dialog = new SpeedEntryDialog();
		dialog.setArguments(params);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settingsProvider = ZensaNixApp.component.getAppContext();

		Bundle args = getArguments();
		orderManager = OrderDaoHelper.Companion.getInstance();
		currentOrder = orderManager.findOrderById(args.getLong("orderID"));
		Customer customer = args.getParcelable("customer");

		if (customer != null)
			itemRepository = CatalogDatabase.openCatalog(customer, currentOrder.type);

		// Store the current orientation and ignore the sensor while the
		// dialog is open
		savedOrientation = getActivity().getRequestedOrientation();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		entryTracker = ZensaNixApp.component.getEntryTracker();
		View view = inflater.inflate(R.layout.speed_entry_keyboard_layout, container, false);
		// Window features must be requested before the dialog's content is set, so the title is
		// removed here rather than later.
		super.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		clearButton = (Button) view.findViewById(R.id.btn_clear);
		skuView = (TextView) view.findViewById(R.id.tv_sku);
		qtyView = (TextView) view.findViewById(R.id.tv_qty);
		descriptionView = (TextView) view.findViewById(R.id.tv_itemDescription);
		resultView = (TextView) view.findViewById(R.id.tv_result);
		topPart = (ViewGroup) view.findViewById(R.id.linearLayout_top_part);

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearEntry();
			}
		});
		topPart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					toggleKeyboard();
			}
		});
		skuView.setText(separator);

		hiddenInput = (EditText) view.findViewById(R.id.invisible_et);
		hiddenInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Which field shows the typed text depends on whether an item is selected yet. For
				// example, typing 1 then 2 before a lookup shows "12_" in the SKU field.
				TextView entryView = selectedItem == null ? skuView : qtyView;

				// A typed newline confirms the current entry
				if (before == 0 && count == 1 && s.charAt(start) == '\n') {
					// Removing the newline changes the text again. That re-enters this watcher
					// with before 1 and count 0, which refreshes the display without the newline.
					hiddenInput.getText().replace(start, start + 1, "");
					if (selectedItem == null)
						processEntry(false);
					else
						processEntry(true);
				}
				else
					entryView.setText(hiddenInput.getText().toString() + separator);

				// Runs on every text change, including those caused by setText in showItem and
				// clearEntry.
				entryTracker.onKeystroke();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});

        // Brings up the soft keyboard as the dialog opens; tapping the top area toggles it again.
        toggleKeyboard();


		for (int i = 0; i < toggleIds.length; i++) {
			toggleButtons[i] = (ToggleButton) view.findViewById(toggleIds[i]);
		}
		for (int i = 0; i < unitIds.length; i++) {
			unitButtons[i] = (Button) view.findViewById(unitIds[i]);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Restores the orientation saved in onCreate, undoing the NOSENSOR lock.
		getActivity().setRequestedOrientation(savedOrientation);
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		if (dialog != null) {
			// Stretches the window to full width. getDialog can return null when the fragment is
			// not shown as a dialog.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// Registered only between onStart and onStop, so scan events reach onScanEvent only while
		// the fragment is started.
		MainThreadBus.register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MainThreadBus.unregister(this);
	}

	public final void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, 0);
	}

	private void clearEntry() {
		// Resets the SKU field to its initial separator-only text. Clearing selectedItem below
		// puts the watcher back in SKU mode.
		skuView.setText("_");
		descriptionView.setText("");
		hiddenInput.setText("");
		resultView.setText("");
		qtyView.setText("");
		resetToggles();
		// Buttons are blanked and disabled here, and bindUnitButtons re-enables only as many as
		// the next lookup returns.
		for (int i = 0; i < unitIds.length; i++) {
			unitButtons[i].setText("");
			unitButtons[i].setEnabled(false);
		}
		selectedItem = null;
		entryTracker.reset();
	}

	private void processEntry(boolean userHasConfirmed) {
		final LabelItem existingItem;

		// Removing the separator means a SKU field showing "12_" is looked up as "12".
		String sku = skuView.getText().toString().replace(separator, "");

		if (!userHasConfirmed) {
			List<Transaction> items = itemRepository.fetchAssortments(sku, "speedentry", currentOrder.type);

			if (items.size() > 0) {
				HashMap<String, List<Transaction>> skuMap = new HashMap<String, List<Transaction>>();

				// Groups the results by item number, so each group holds the unit variants of one
				// SKU. Results numbered A, A, B give keys A and B and open the chooser. Results A,
				// A give one key, so the first A is selected and both become its units.
				for (Transaction item : items) {
					List<Transaction> temp;

					if ((temp = skuMap.get(item.number)) == null) {
						temp = new ArrayList<Transaction>();
						skuMap.put(item.number, temp);
					}
					temp.add(item);
				}

				final ArrayList<String> possibleSkuNumbers = new ArrayList<String>(skuMap.keySet());

				if (possibleSkuNumbers.size() > 1) {
					resultView.setText(R.string.speedEntry_multipleSkusForUpc);
					// obtain a builder
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
							ProgressDialog.THEME_DEVICE_DEFAULT_DARK);

					// set its title
					TextView tv = new TextView(getActivity());
					tv.setBackgroundColor(Color.BLACK);
					tv.setTextColor(Color.WHITE);
					tv.setText(getText(R.string.speedEntry_multipleSkusForUpc));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					builder.setCustomTitle(tv);

					final SpeedEntryAdapter adapter = new SpeedEntryAdapter(getActivity(), possibleSkuNumbers);

					// The listener gets skuMap so it can pass the chosen SKU's variants on to
					// showItem.
					builder.setAdapter(adapter, new SkuChoiceListener(this, adapter, skuMap));

					// create and show it
					dialog = builder.show();
					// Nothing is selected here; the flow continues in SkuChoiceListener once the
					// user picks a SKU.
					return;
				}
				// With a single SKU number, the first result is taken. Its unit becomes the
				// existing line's sellPack if the order already has that SKU, otherwise the item's
				// note.
				selectedItem = items.get(0);
				existingItem = orderManager.findDetailBySku(currentOrder, selectedItem.number);
				selectedItemCode = existingItem != null ? existingItem.sellPack : selectedItem.note;
				showItem(selectedItem, existingItem, items);
			}
			else {
				resultView.setText(R.string.speedEntry_itemNotFound);
				entryTracker.onNotFound();
			}
		}
		else {
			String resultMsg;
			final LabelItem targetItem; // if not null then we are updating

			// Whether the order already holds this SKU decides between the updated and added
			// messages.
			targetItem = orderManager.findDetailBySku(currentOrder, sku);

			resultMsg = targetItem != null ? "Item updated" : "Item added";

			try {
				// A quantity field holding just "_" becomes an empty string and throws. In that
				// case no line is created and "Invalid Quantity" is shown.
				int qty = Integer.parseInt(qtyView.getText().toString().replace(separator, ""));

				// An existing line is edited in place. Otherwise a new detail is created from
				// selectedItem before the quantity is checked.
				final LabelItem labelItem = targetItem != null ? targetItem : orderManager.createOrderDetail(currentOrder, selectedItem);

				// Quantity of 0 means delete the record
				if (qty == 0) {
					if (orderManager.deleteOrderDetail(labelItem)) {
						clearEntry();
						resultView.setText("Item removed");
					}
					else
						resultView.setText("Could not remove item");

				}
				else {
					// Toggle states, the chosen unit and the quantity are copied onto the line
					// before it is persisted.
					applyToggleStates(labelItem);
					labelItem.sellPack = selectedItemCode;
					labelItem.quantity = qty;

					boolean result = orderManager.updateDetail(labelItem);
					if (result) {
						// Tell subscribers about the saved detail
						MainThreadBus.post(new LabelRemovedEvent(labelItem));
						// The form is cleared only on success, so a failed save leaves the entry
						// in place to retry.
						clearEntry();
						resultView.setText(resultMsg);
						entryTracker.onSaved();
					}
					else
						resultView.setText("Error saving order detail");
				}
			}
			catch (NumberFormatException nfe) {
				resultView.setText("Invalid Quantity");
			}
		}
	}

	private void applyToggleStates(LabelItem labelItem) {
		// Button index i writes flag i + 1. For example, checking the third toggle turns flag 3
		// on.
		for (int i = 0; i < toggleButtons.length; i++) {
			boolean isOn = toggleButtons[i].isChecked();
			labelItem.setFlag(i + 1, isOn);
		}
	}

	final void showItem(final Transaction item, final LabelItem existingItem, final List<Transaction> units) {
		String description = item.description;
		String netto = PriceFormat.currencyFormat.format(item.getNetAmount());

		// Shows the quantity already on the order, or 1 for an item not yet ordered. The hidden
		// input gets the same text so further keystrokes edit it.
		String qty = Integer.toString(existingItem != null ? existingItem.quantity : 1);
		String selectedUnit = existingItem != null ? existingItem.sellPack : item.note;
		String sku = item.number;

		qtyView.setText(qty);
		hiddenInput.setText(qty);
		// Moves the cursor to the end so typed digits are appended to the prefilled quantity.
		hiddenInput.setSelection(hiddenInput.length());
		skuView.setText(sku);
		descriptionView.setText(description);
		// The price is the item's net amount in the shared currency format. The unit comes from
		// the existing line or the item's note.
		resultView.setText(getString(R.string.speedEntry_priceOfSelectedItem, netto, selectedUnit));

		bindUnitButtons(units);
		loadToggles(existingItem);
	}

	private void bindUnitButtons(List<Transaction> units) {
		// Only the first four variants get buttons. Buttons past units.size() keep whatever text
		// and state they already had.
		for (int i = 0; i < units.size() && i < unitIds.length; i++) {
			unitButtons[i].setText(units.get(i).note);
			unitButtons[i].setEnabled(true);

			final Button btn = unitButtons[i];

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the SKU from the display at click time; after showItem that is the
					// item number without a separator.
					String sku = (skuView.getText().toString()).replace(separator, "");

					selectedItemCode = btn.getText().toString();
					// Switches the selected item to the variant for this SKU and unit, so a later
					// save uses its unit code.
					selectedItem = itemRepository.findItem(sku, selectedItemCode, currentOrder.type);
					String netto = PriceFormat.currencyFormat.format(selectedItem.getNetAmount());
					resultView.setText(getString(R.string.speedEntry_priceOfSelectedItem, netto, selectedItemCode));
				}
			});
		}
	}

	private void loadToggles(LabelItem existingItem) {

		// Every toggle starts unchecked and disabled. Only indices that have a flag config are
		// relabelled and enabled.
		resetToggles();

		for (ItemFlagConfig itemFlagConfig : settingsProvider.getFlagConfigs()) {

			int buttonIndex = itemFlagConfig.index;
			String flagText = itemFlagConfig.displayName;

			// Config indices are 1-based, and values outside 1 to 4 are skipped. For example,
			// index 0 or 5 touches no button.
			if (buttonIndex <= 0 || buttonIndex > toggleButtons.length)
				continue;

			ToggleButton btn = toggleButtons[buttonIndex - 1];

			btn.setText(flagText);
			btn.setTextOn(flagText);
			btn.setTextOff(flagText);
			btn.setEnabled(true);
			// Checked only when editing an existing line whose flag at this index is set.
			btn.setChecked(existingItem != null && existingItem.getFlag(buttonIndex));
		}
	}

	private void resetToggles() {
		for (int i = 0; i < toggleIds.length; i++) {
			// Default labels F1 to F4 stay visible on buttons that no flag config claims.
			String text = "F" + (i + 1);
			ToggleButton btn = toggleButtons[i];

			btn.setChecked(false);
			btn.setEnabled(false);
			btn.setText(text);
		}
	}

	/**
	 * Otto delivers ScanResult events here; the scan's contents are not read.
	 */
	@Subscribe
	public void onScanEvent(ScanResult scanResult) {
		// The user just finished a new scan so remove the prompt for multiple
		// skus
		synchronized (lock) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
}
