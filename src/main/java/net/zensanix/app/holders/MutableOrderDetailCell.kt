/*
 * An editable order-line row for a list: it reuses or inflates its view, keeps its subviews by id,
 * and offers setters that fill in prices, the image, history, extra fields, flags, spinners and a
 * quantity field. Price, image and history display are passed to three presenters that share the
 * same container view. A FieldExtractor holds the current item and history so it can supply
 * extra-field values the order line lacks. Setters that change spinner or checkbox state first
 * install a do-nothing listener, so the caller's listeners must be set again afterwards. Typed
 * quantities go through one shared text watcher to the QuantityListener.
 */
package net.zensanix.app.holders

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.AdapterLinearLayout
import net.zensanix.app.BaseTextWatcher
import net.zensanix.app.ItemSelectedListenerBase
import net.zensanix.app.R
import net.zensanix.app.adapters.ExtraFieldAdapter
import net.zensanix.app.customviews.ExtraFieldGridLayout
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.ExtendedExtraField
import net.zensanix.catalog.ExtraField
import net.zensanix.catalog.ItemFlag
import net.zensanix.catalog.ItemPath
import net.zensanix.catalog.PriceInformation
import net.zensanix.helpers.KeyboardAndFileUtils
import net.zensanix.model.LabelItem
import net.zensanix.model.OrderInfo
import net.zensanix.model.Transaction
import java.util.Locale

class MutableOrderDetailCell private constructor(override val containerView: View) : LayoutContainer {

	companion object Creator {

		/**
		 * Returns the cell stored in a recycled view's tag when there is one, so each row view
		 * keeps a single holder and its view cache.
		 */
		fun create(inflater: LayoutInflater, convertView: View?, parent: ViewGroup): MutableOrderDetailCell {
			(convertView?.tag as? MutableOrderDetailCell)?.let { return it }

			// attachToRoot is false because the list adapter adds the returned row to its parent
			// itself.
			val view = inflater.inflate(R.layout.cell_order_detail_mutable, parent, false)

			val cell = MutableOrderDetailCell(view)
			// Storing the holder in the tag is what lets the next create call with this view
			// return it instead of inflating again.
			view.tag = cell

			return cell
		}

		/**
		 * Ignores every selection, so selecting items from code does not reach caller listeners.
		 */
		private val emptyItemSelectedListener = object: ItemSelectedListenerBase() {
			override fun onItemSelected(
				parent: AdapterView<*>,
				view: View?,
				position: Int,
				id: Long
			) {
			}
		}

		/**
		 * Selects the first adapter position whose item equals value. If no item matches, the
		 * current selection is left unchanged.
		 */
		private fun Spinner.selectItemByValue(value: String) {
			val adapter = adapter
			for (i in 0 until adapter.count) {
				if (value == adapter.getItem(i)) {
					setSelection(i)
					break
				}
			}
		}
	}

	/**
	 * All three presenters bind to the same containerView and fill different parts of the one row
	 * layout.
	 */
	private val imagePresenter = ProductImageHolder(containerView)
	private val pricePresenter = ProductDetailsCell(containerView)
	private val catalogBinder = OrderHistoryCell(containerView)
	/**
	 * Flag index 1 maps to position 0, so setFlags only accepts configuration indexes from 1 to 4.
	 */
	private val flagCheckBoxes = arrayOf(
			findCachedView(R.id.checkBox_flag1) as CheckBox,
			findCachedView(R.id.checkBox_flag2) as CheckBox,
			findCachedView(R.id.checkBox_flag3) as CheckBox,
			findCachedView(R.id.checkBox_flag4) as CheckBox
	)

	private val quantityWatcher = QuantityTextWatcher()

	/**
	 * Holds the item and history that bind sets, and supplies fallback values for extra fields.
	 */
	private val pricingState = FieldExtractor()

	/**
	 * When true, bind and setExtendedExtraFields show every field. When false, they show only
	 * fields marked alwaysDisplay.
	 */
	var filterEnabled = false

	/**
	 * Both callbacks receive -1 when the text is not an integer, for example when the field is
	 * empty.
	 */
	interface QuantityListener {
		fun onQuantityChanged(value: Int)
		fun onQuantityEntered(value: Int)
	}

	fun setQuantitySelectAllOnFocus(value: Boolean) {
		(findCachedView(R.id.editText_quantity) as EditText).setSelectAllOnFocus(value)
	}

	fun setWarningClickListener(onClickListener: View.OnClickListener) {
		(findCachedView(R.id.text_warning_message) as TextView).setOnClickListener(onClickListener)
	}

	/**
	 * A null message hides the warning. Any other message is shown, even an empty one.
	 */
	fun setWarningMessage(message: CharSequence?) {
		message?.let {
			(findCachedView(R.id.text_warning_message) as TextView).run {
				text = it
				visibility = View.VISIBLE
			}
		} ?: run {
			(findCachedView(R.id.text_warning_message) as TextView).visibility = View.GONE
		}
	}

	/**
	 * Each field's value comes from the order line's attribute first, then from pricingState, and
	 * otherwise is "". Fields whose value is blank are dropped. For example, a field with no
	 * attribute and no resolved value ends up as "" and is not shown.
	 */
	fun bind(orderDetail: LabelItem, catalogItem: Transaction, orderHistory: List<OrderInfo>?, extraFields: List<ExtraField>) {
		val shownFields = if (filterEnabled) extraFields else extraFields.filter { it.alwaysDisplay }

		// The item and history must be set before the map below calls resolveField. A null history
		// becomes an empty list.
		pricingState.item = catalogItem
		pricingState.history = orderHistory ?: emptyList()

		(findCachedView(R.id.grid_extra_fields) as ExtraFieldGridLayout).items = (
				shownFields.map {
					ExtraFieldGridLayout.ExtraFieldItem(
							it.label,
							orderDetail.getAttribute(it.field) ?: pricingState.resolveField(it.field) ?: "",
							it.highlight
					)
				}.filter { !it.description.isBlank() }
		)
	}

	fun setExtendedExtraFields(catalogItem: Transaction, extraFields: List<ExtendedExtraField>) {
		val shownFields = if (filterEnabled) extraFields else extraFields.filter { it.alwaysDisplay }
		// Each call builds a new adapter for the layout, so rows from an earlier bind are
		// replaced.
		val adapter = ExtraFieldAdapter(containerView.context).apply { bind(catalogItem, shownFields) }
		(findCachedView(R.id.layout_extended_extra_fields) as AdapterLinearLayout).setAdapter(adapter)
	}

	/**
	 * A null or empty message hides the text view.
	 */
	fun setSubstituteMessage(message: String?) {
		(findCachedView(R.id.textView_substituteMessage) as TextView).run {
			text = message
			visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
		}
	}

	fun setPriceText(text: String) {
		pricePresenter.setDescription(text)
	}

	fun setPriceNote(text: String) {
		pricePresenter.setSku(text)
	}

	fun setPriceInformation(priceInformation: PriceInformation) {
		pricePresenter.bindPrice(priceInformation)
	}

	fun setImageInformation(imageInformation: ItemPath) {
		imagePresenter.bind(imageInformation)
	}

	fun setCatalogEntry(orderInfo: OrderInfo?) {
		catalogBinder.bindHistory(orderInfo)
	}

	fun setCatalogClickListener(listener: View.OnClickListener) {
		catalogBinder.setHistoryClickListener(listener)
	}

	fun setFlags(flags: List<ItemFlag>, onFlagChangeListener: (flagIndex: Int, checked: Boolean) -> Unit) {
		flags.forEach { (configuration, value) ->
			val flagIndex = configuration.index
			val checkBox = flagCheckBoxes[flagIndex - 1]
			// The do-nothing listener goes in before isChecked is restored, so setting the stored
			// value is not reported as a user change. Disabled flags keep this listener.
			checkBox.setOnCheckedChangeListener(NoopCheckedListener)

			if (!configuration.enabled) {
				checkBox.visibility = View.GONE
			}
			else {
				checkBox.visibility = View.VISIBLE
				checkBox.text = configuration.displayName
				checkBox.isChecked = value
				checkBox.setOnCheckedChangeListener(FlagCheckedListener(flagIndex, this, onFlagChangeListener))
			}
		}
	}

	fun setSellingPack(sellingPack: String) {
		(findCachedView(R.id.spinner_sellingPack) as Spinner).onItemSelectedListener = emptyItemSelectedListener
		(findCachedView(R.id.spinner_sellingPack) as Spinner).selectItemByValue(sellingPack)
	}

	/**
	 * The selling-pack spinner is shown only when there are two or more packs, so a single pack is
	 * hidden.
	 */
	fun setSellingPacks(sellingPacks: List<String>) {
		(findCachedView(R.id.spinner_sellingPack) as Spinner).onItemSelectedListener = emptyItemSelectedListener

		ArrayAdapter(containerView.context, R.layout.spinner_simple_textview, sellingPacks).run {
			(findCachedView(R.id.spinner_sellingPack) as Spinner).adapter = this

			(findCachedView(R.id.spinner_sellingPack) as Spinner).visibility = if (count >= 2) View.VISIBLE else View.GONE
		}
	}

	/**
	 * Reason codes stay visible with just one entry and are hidden only when the list is empty.
	 */
	fun setReasonCodes(reasonCodes: List<String>) {
		(findCachedView(R.id.spinner_reasonCode) as Spinner).onItemSelectedListener = emptyItemSelectedListener

		ArrayAdapter(containerView.context, R.layout.spinner_simple_textview, reasonCodes).run {
			(findCachedView(R.id.spinner_reasonCode) as Spinner).adapter = this

			(findCachedView(R.id.spinner_reasonCode) as Spinner).visibility = if (isEmpty) View.GONE else View.VISIBLE
		}
	}

	fun setReasonCode(reasonCode: String) {
		(findCachedView(R.id.spinner_reasonCode) as Spinner).onItemSelectedListener = emptyItemSelectedListener
		(findCachedView(R.id.spinner_reasonCode) as Spinner).selectItemByValue(reasonCode)
	}

	fun setQuantityTextColor(allowed: Boolean) {
		(findCachedView(R.id.editText_quantity) as EditText).apply {
			setTextColor(if (allowed) Color.BLACK else Color.RED)
		}
	}

	/**
	 * The watcher is detached while the text is set, so setting the quantity from code does not
	 * fire onQuantityChanged. Locale.ENGLISH keeps the digits ASCII so toInt can read them back.
	 */
	fun setQuantity(value: Int) {
		(findCachedView(R.id.editText_quantity) as EditText).removeTextChangedListener(quantityWatcher)
		(findCachedView(R.id.editText_quantity) as EditText).setText("%d".format(Locale.ENGLISH, value))
		(findCachedView(R.id.editText_quantity) as EditText).addTextChangedListener(quantityWatcher)
	}

	/**
	 * The listener is stored in the shared watcher and also used for the Done or Enter action on
	 * the same field.
	 */
	fun setQuantityListener(listener: QuantityListener) {
		quantityWatcher.quantityListener = listener
		(findCachedView(R.id.editText_quantity) as EditText).setOnEditorActionListener { view, actionId, event ->
			if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
				// Reports the parsed quantity, or -1 if it cannot be parsed, before hiding the
				// keyboard.
				listener.onQuantityEntered(
						try {
							(findCachedView(R.id.editText_quantity) as EditText).text.toString().toInt()
						} catch (e: NumberFormatException) {
							-1
						}
				)
				KeyboardAndFileUtils.hideKeyboardForContext(containerView.context, findCachedView(R.id.editText_quantity) as EditText)
			}
			// Returning false leaves the action unconsumed, so the system's default IME handling
			// still runs.
			false
		}
	}

	fun setOverridePriceClickListener(listener: View.OnClickListener) {
		(findCachedView(R.id.button_overridePrice) as Button).setOnClickListener(listener)
	}

	fun setIncrementClickListener(listener: View.OnClickListener) {
		(findCachedView(R.id.button_increment) as Button).setOnClickListener(listener)
	}

	fun setDecrementClickListener(listener: View.OnClickListener) {
		(findCachedView(R.id.button_decrement) as Button).setOnClickListener(listener)
	}

	fun setRootClickListener(listener: View.OnClickListener) {
		containerView.setOnClickListener(listener)
	}

	fun setRemoveClickListener(listener: View.OnClickListener) {
		(findCachedView(R.id.button_remove) as Button).setOnClickListener(listener)
	}

	fun setSellingPackSelectedListener(listener: AdapterView.OnItemSelectedListener) {
		(findCachedView(R.id.spinner_sellingPack) as Spinner).onItemSelectedListener = listener
	}

	fun setReasonCodeSelectedListener(listener: AdapterView.OnItemSelectedListener) {
		(findCachedView(R.id.spinner_reasonCode) as Spinner).onItemSelectedListener = listener
	}

	fun setOverridePriceVisible(value: Boolean) {
		val buttonOverrideVisibility = if (value) View.VISIBLE else View.GONE
		(findCachedView(R.id.button_overridePrice) as Button).visibility = buttonOverrideVisibility
	}

	private var viewCache: HashMap<Int, View?>? = null

	// Looks a view up in the container once and keeps it by id
	fun findCachedView(resource: Int): View? {
		(viewCache ?: HashMap<Int, View?>().also { viewCache = it })[resource]?.let { return it }

		// A missing view is stored as null, but the check above treats null as a miss, so that id
		// is looked up again on the next call.
		return containerView.findViewById<View>(resource).also { viewCache!![resource] = it }
	}

	/**
	 * Shared by every text change of the quantity field for the life of the cell.
	 */
	class QuantityTextWatcher : BaseTextWatcher() {
		var quantityListener: QuantityListener? = null

		override fun onTextChanged(text: String) {
			val quantity = try {
				text.toInt()
			} catch (e: NumberFormatException) {
				-1
			}
			// A listener must be installed through setQuantityListener before any text change
			// reaches this line.
			quantityListener!!.onQuantityChanged(quantity)
		}
	}

	/**
	 * Reports the 1-based flag index given by setFlags, not the array position.
	 */
	private class FlagCheckedListener(
			private val index: Int,
			private val owner: MutableOrderDetailCell,
			private val onFlagChangeListener: (flagIndex: Int, checked: Boolean) -> Unit
	) : CompoundButton.OnCheckedChangeListener {
		override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
			onFlagChangeListener(index, isChecked)
		}
	}

	/**
	 * A single shared instance, installed while flag state is changed from code.
	 */
	private object NoopCheckedListener : CompoundButton.OnCheckedChangeListener {
		override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {}
	}
}
