/*
 * Binds one editable product row: a quantity field, a selling-pack spinner, four flag checkboxes
 * and a price-override button. The nested listener classes are built elsewhere with callbacks and
 * attached to this holder's views; they share the holder's single quantityWatcher and
 * sellingPackAdapter. FocusChangeListener swaps the watcher's value callback on focus changes, and
 * the done, reset and refill handlers clear focus before they change the text. The companion
 * chooses deal or regular price information for a Transaction.
 */
package net.zensanix.ui.product

import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R
import net.zensanix.app.IntegerTextWatcher
import net.zensanix.app.ItemSelectedListenerBase
import net.zensanix.app.adapters.StringSpinnerAdapter
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.ItemFlagConfig
import net.zensanix.catalog.PriceInformation
import net.zensanix.helpers.KeyboardAndFileUtils
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction

class ProductQuantityHolder(override val containerView: View) : LayoutContainer {
    /**
     * This is the only text watcher on the quantity field; other code changes its onValueChanged
     * callback instead of adding or removing watchers.
     */
    val quantityWatcher = IntegerTextWatcher()
    /**
     * The spinner at R.id.spinner_sellingPack shows this adapter, and SellingPackSelectListener
     * reads it to map a selected position back to its string.
     */
    val sellingPackAdapter = StringSpinnerAdapter(containerView.context)
    val catalogHelper = FieldExtractor()

    /**
     * List index 0 to 3 follows checkBox_flag1 to checkBox_flag4.
     */
    val flagCheckBoxes: List<CheckBox> = listOf(
            containerView.findViewById(R.id.checkBox_flag1),
            containerView.findViewById(R.id.checkBox_flag2),
            containerView.findViewById(R.id.checkBox_flag3),
            containerView.findViewById(R.id.checkBox_flag4)
    )

    init {
        // The watcher is attached only once, here. FocusChangeListener swaps its value callback
        // rather than adding more watchers.
        containerView.findViewById<EditText>(R.id.editText_quantity).addTextChangedListener(quantityWatcher)

        // Hide rows this holder does not use
        containerView.findViewById<ImageView>(R.id.imageView_productImage).visibility = GONE

        // The adapter is attached in init, so it is in place before any selection listener can
        // read a position from it.
        containerView.findViewById<Spinner>(R.id.spinner_sellingPack).adapter = sellingPackAdapter

        containerView.findViewById<LinearLayout>(R.id.layout_flags).visibility = GONE
        containerView.findViewById<Spinner>(R.id.spinner_reasonCode).visibility = GONE
        containerView.findViewById<TextView>(R.id.textView_substituteMessage).visibility = GONE
        containerView.findViewById<Button>(R.id.button_overridePrice).visibility = VISIBLE
    }

    /**
     * Gets the string at the selected position from the holder's adapter and passes it to
     * onSelected.
     */
    class SellingPackSelectListener(private val holder: ProductQuantityHolder, internal val onSelected: (String) -> Unit) : ItemSelectedListenerBase() {

        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            val item = holder.sellingPackAdapter.getItem(position)
            onSelected(item)
        }
    }


    /**
     * Reports flagConfig.index, not the checkbox's position in flagCheckBoxes, along with the new
     * checked state.
     */
    class FlagCheckListener(private val flagConfig: ItemFlagConfig, private val holder: ProductQuantityHolder, private val labelItem: LabelItem, private val onChecked: (Int, Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            onChecked(flagConfig.index, isChecked)
        }
    }

    // Ignores check changes
    object NoOpCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        }
    }

    // Ignores quantity changes
    object IntNoOpFunction : (Int) -> Unit {
        override fun invoke(quantity: Int) {
        }
    }

    class NoOpItemSelectListener : ItemSelectedListenerBase() {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        }
    }

    class InvokeClickListener(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View?) {
            action()
        }
    }

    class InvokeClickListener2(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View?) {
            action()
        }
    }

    /**
     * While the field has focus, each typed value recolours the text. When focus is lost, the text
     * is rewritten from currentQuantity(), so an entry the caller never accepted is dropped.
     */
    class FocusChangeListener(private val holder: ProductQuantityHolder,
                                        private val isValidQuantity: (Int) -> Boolean,
                                        private val currentQuantity: () -> Int) : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            val quantityText = holder.containerView.findViewById<EditText>(R.id.editText_quantity)
            if (hasFocus) {
                // Show the quantity in red while it is not valid
                holder.quantityWatcher.onValueChanged = { quantity ->
                    val colorId = if (isValidQuantity(quantity)) android.R.color.black else android.R.color.holo_red_light
                    quantityText.setTextColor(holder.containerView.context.resources.getColor(colorId))
                }
                // Puts the cursor after the last character, so typing appends to the current
                // value.
                quantityText.setSelection(quantityText.text.length)
            } else {
                // The callback is emptied before setText runs. Otherwise the rewrite below would
                // run the validity colouring again.
                holder.quantityWatcher.onValueChanged = { }
                // For example, if the user types 0, isValidQuantity rejects it and the text turns
                // red. If currentQuantity() still returns 3, leaving the field shows 3 in black.
                quantityText.setText(currentQuantity().toString())
                quantityText.setTextColor(holder.containerView.context.resources.getColor(android.R.color.black))
            }
        }
    }

    class EditorDoneListener(private val holder: ProductQuantityHolder) : TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Returning false for other actions lets the view handle them in its default way.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false
            }
            val quantityText = holder.containerView.findViewById<EditText>(R.id.editText_quantity)
            // Clearing focus fires the loss branch of an attached FocusChangeListener, which
            // restores the field from the current quantity.
            quantityText.clearFocus()
            KeyboardAndFileUtils.hideKeyboard(quantityText)
            // Returns true to consume the done action.
            return true
        }
    }

    class QuantityResetClickListener(private val holder: ProductQuantityHolder, private val newQuantity: () -> Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            val quantityText = holder.containerView.findViewById<EditText>(R.id.editText_quantity)
            // Focus is cleared first so a FocusChangeListener has already dropped its colour
            // callback when the new value is written.
            quantityText.clearFocus()
            KeyboardAndFileUtils.hideKeyboard(quantityText)
            // The new text goes through quantityWatcher while its callback is empty, so the value
            // is not recoloured.
            quantityText.setText(newQuantity().toString())
        }
    }

    /**
     * Behaves the same as QuantityResetClickListener; only the newQuantity supplier passed in by
     * the caller differs.
     */
    class QuantityRefillClickListener(private val holder: ProductQuantityHolder, private val newQuantity: () -> Int) : View.OnClickListener {
        override fun onClick(view: View?) {
            val quantityText = holder.containerView.findViewById<EditText>(R.id.editText_quantity)
            // Focus is cleared first so a FocusChangeListener has already dropped its colour
            // callback when the new value is written.
            quantityText.clearFocus()
            KeyboardAndFileUtils.hideKeyboard(quantityText)
            quantityText.setText(newQuantity().toString())
        }
    }


    companion object {
        @JvmStatic
        fun priceInformationOf(catalogItem: Transaction): PriceInformation {
            // A transaction with a date range becomes a DealPriceInformation carrying amount,
            // discount, netAmount, the start and end dates and the selling pack. Any other
            // transaction keeps only amount and selling pack.
            if (catalogItem.hasDateRange()) {
                return PriceInformation.DealPriceInformation(catalogItem.amount, catalogItem.discount,
                    catalogItem.netAmount, catalogItem.startDate, catalogItem.endDate,
                    catalogItem.sellingPack)
            } else {
                return PriceInformation.RegularPriceInformation(catalogItem.amount, catalogItem.sellingPack)
            }
        }
    }
}
