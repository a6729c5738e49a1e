/*
 * Runs a full-screen keypad dialog for adding, changing or removing items in one order. The user
 * types a SKU and presses Enter, which looks the SKU up in the customer's catalog; one match, or
 * one choice from a picker when several numbers match, moves the dialog into QUANTITY mode, and a
 * second Enter checks the typed quantity against limits and inserts, updates or deletes the order
 * detail. All entry state lives in SpeedEntryDialogViewModel, so the views only render it, and
 * onResume redraws everything after the views are recreated. Each keypress also reports to
 * cartRepository (input changed, error, updated, cleared), and the fragment listens on
 * MainThreadBus only while resumed.
 */
package net.zensanix.ui.order

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.squareup.otto.Subscribe
import java.util.Locale
import net.zensanix.app.R
import net.zensanix.app.adapters.SpeedEntryAdapter
import net.zensanix.app.dialogs.OrderLockedDialogFactory
import net.zensanix.catalog.SellingMode
import net.zensanix.database.ItemSelector
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.helpers.MainThreadBus
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction
import net.zensanix.model.events.LabelRemovedEvent
import net.zensanix.options.PriceSettings
import net.zensanix.scan.ScanResult

class SpeedEntryFragment : DialogFragment() {

    /**
     * Holds mode, typed SKU filter, typed and existing quantities, the selected detail and
     * variant, and the message texts; it outlives the views, so every update method reads from it.
     */
    private lateinit var viewModel: SpeedEntryDialogViewModel

    /**
     * Locked-order dialog opened in onResume; kept so a second resume does not stack another copy
     * while one is showing.
     */
    private var skuDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Picker shown when one lookup yields several distinct SKU numbers; dismissed in onDestroyView
     * and on any scan event.
     */
    private var multiSkuDialog: AlertDialog? = null

    private lateinit var buttonEnter: Button
    private lateinit var buttonDelete: Button
    private lateinit var textSku: TextView
    private lateinit var textQuantity: TextView
    private lateinit var textDescription: TextView
    private lateinit var textResult: TextView

    private val numberButtons: MutableList<Button> = mutableListOf()
    /**
     * Toggle at position i edits flag i + 1 of the selected detail, both when saving and when
     * showing flags.
     */
    private val functionToggles: MutableList<ToggleButton> = mutableListOf()
    /**
     * Up to four buttons, one per price variant of the selected item.
     */
    private val unitButtons: MutableList<Button> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments ?: return
        val orderId = arguments.getLong("orderID")
        val customer = arguments.getParcelable<Customer>("customer")!!

        viewModel = ViewModelProviders.of(this, ViewModelFactory())[SpeedEntryDialogViewModel::class.java]
        // pendingOverwrite works as a first-time guard: the ViewModel survives recreation, so
        // order, order type, customer and cart are loaded only once and later onCreate calls keep
        // the state already entered.
        if (!viewModel.pendingOverwrite) {
            viewModel.pendingOverwrite = true

            viewModel.order = viewModel.userSession.findOrder(orderId)!!
            viewModel.orderType = viewModel.settingsManager.getOrderType(viewModel.order.type)
            viewModel.customer = customer
            viewModel.cart = CatalogDatabase.openCatalog(customer, viewModel.order.type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both layouts must define every ID looked up below, since each lookup is cast without a
        // null check.
        val activityLayout = if (viewModel.totalLazy.value!!) {
            R.layout.speed_entry_eltalia
        } else {
            R.layout.speed_entry_telxon
        }

        val layoutView = inflater.inflate(activityLayout, container, false)

        // The title bar is dropped so the keypad layout gets the whole window.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

        buttonEnter = layoutView.findViewById<View>(R.id.btn_enter) as Button
        val buttonClear = layoutView.findViewById<View>(R.id.btn_clear) as Button
        buttonDelete = layoutView.findViewById<View>(R.id.btn_delete) as Button
        textSku = layoutView.findViewById<View>(R.id.tv_sku) as TextView
        textQuantity = layoutView.findViewById<View>(R.id.tv_qty) as TextView
        textDescription = layoutView.findViewById<View>(R.id.tv_itemDescription) as TextView
        textResult = layoutView.findViewById<View>(R.id.tv_result) as TextView

        // Number buttons
        numberButtons.apply {
            add(layoutView.findViewById<View>(R.id.btn_zero) as Button)
            add(layoutView.findViewById<View>(R.id.btn_one) as Button)
            add(layoutView.findViewById<View>(R.id.btn_two) as Button)
            add(layoutView.findViewById<View>(R.id.btn_three) as Button)
            add(layoutView.findViewById<View>(R.id.btn_four) as Button)
            add(layoutView.findViewById<View>(R.id.btn_five) as Button)
            add(layoutView.findViewById<View>(R.id.btn_six) as Button)
            add(layoutView.findViewById<View>(R.id.btn_seven) as Button)
            add(layoutView.findViewById<View>(R.id.btn_eight) as Button)
            add(layoutView.findViewById<View>(R.id.btn_nine) as Button)
        }

        // Function toggle buttons
        functionToggles.apply {
            add(layoutView.findViewById<View>(R.id.toggle_btn_F1) as ToggleButton)
            add(layoutView.findViewById<View>(R.id.toggle_btn_F2) as ToggleButton)
            add(layoutView.findViewById<View>(R.id.toggle_btn_F3) as ToggleButton)
            add(layoutView.findViewById<View>(R.id.toggle_btn_F4) as ToggleButton)
        }

        unitButtons.apply {
            add(layoutView.findViewById<View>(R.id.btn_unit1) as Button)
            add(layoutView.findViewById<View>(R.id.btn_unit2) as Button)
            add(layoutView.findViewById<View>(R.id.btn_unit3) as Button)
            add(layoutView.findViewById<View>(R.id.btn_unit4) as Button)
        }

        // Assign listeners
        for (numberButton in numberButtons) {
            // The digit sent is the button's label, so in QUANTITY mode the label must parse as an
            // Int.
            numberButton.setOnClickListener {
                appendDigit(numberButton.text.toString())
            }
        }

        // Unit buttons and toggles stay disabled until an item is selected, when
        // populateUnitButtons and updateFunctionToggles enable them.
        unitButtons.forEach { it.isEnabled = false }
        functionToggles.forEach { it.isEnabled = false }

        buttonEnter.setOnClickListener { onEnterPressed() }
        buttonClear.setOnClickListener { onClearPressed() }
        buttonDelete.setOnClickListener { onBackspacePressed() }

        return layoutView
    }

    override fun onResume() {
        super.onResume()
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
        dialog!!.window?.setLayout(-1, -1)

        updateSkuText()
        updateQuantityText()
        updateDescription()
        updateResultText()
        viewModel.selectedItem?.let { updateFunctionToggles(it) }


        // The views are new at this point, so the unit buttons are rebuilt from the saved
        // variants. This call re-enables the toggles with the selected item's flags.
        if (viewModel.mode == SpeedEntryDialogViewModel.EditMode.QUANTITY && viewModel.items.isNotEmpty()) {
            updateFunctionToggles(viewModel.selectedItem)
            populateUnitButtons(viewModel.items)
        }

        updateButtonStates()

        // Paired with unregister in onPause, so scan events reach this fragment only while it is
        // resumed.
        MainThreadBus.register(this)

        // The order is read again from the session; once it has any send attempts it is treated as
        // locked, the keypad closes and the locked dialog opens instead.
        val order = viewModel.userSession.findOrder(viewModel.order.id)
        if ((order?.sendAttempts ?: 0) > 0) {
            dismiss()
            if (skuDialog == null || !skuDialog!!.isShowing) {
                skuDialog = OrderLockedDialogFactory(this.activity!!).createLockedDialog(viewModel.order, viewModel.customer).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        MainThreadBus.unregister(this)
    }

    override fun onDestroyView() {
        multiSkuDialog?.dismiss()
        multiSkuDialog = null
        super.onDestroyView()
    }

    @Subscribe
    fun onScanEvent(scanEvent: ScanResult) {
        multiSkuDialog?.dismiss()
        dismiss()
    }

    /**
     * In SKU mode a digit is appended only while the filter is under 14 characters; extra presses
     * are ignored. In QUANTITY mode digits are appended by string concatenation, e.g. 12 then "5"
     * gives "125" and 125, and a leading 0 then "5" gives "05" and 5.
     */
    private fun appendDigit(digit: String) {
        when (viewModel.mode) {
            SpeedEntryDialogViewModel.EditMode.SKU -> {
                if (viewModel.filter.length < 14) {
                    viewModel.filter = viewModel.filter + digit
                    updateSkuText()

                    viewModel.cartRepository.onInputChanged()
                }
            }
            SpeedEntryDialogViewModel.EditMode.QUANTITY -> {
                if (viewModel.minQuantity == null) {
                    viewModel.minQuantity = digit.toInt()

                    viewModel.cartRepository.onInputChanged()
                } else if (viewModel.minQuantity.toString().length < 9) {
                    viewModel.minQuantity = (viewModel.minQuantity.toString() + digit).toInt()

                    viewModel.cartRepository.onInputChanged()
                }

                updateQuantityText()
            }
        }

        updateButtonStates()
    }

    /**
     * Switches to QUANTITY mode for a detail and one chosen variant, copying the variant's amount
     * and note into the detail as unit cost and sell pack. The default shown to the user comes
     * from the order type's default quantity, else the variant count, else 1. isResubmission is
     * true when a unit button picks another variant; then the quantity already typed is kept.
     */
    private fun setOrderItem(detail: LabelItem, item: Transaction, variants: List<Transaction>, isResubmission: Boolean) {
        var maxQuantity = viewModel.settingsManager.getDefaultQuantity(viewModel.order.type) ?: item.count ?: 1

        viewModel.mode = SpeedEntryDialogViewModel.EditMode.QUANTITY

        viewModel.selectedItem = detail
        viewModel.selectedVariant = item
        viewModel.items = variants
        viewModel.maxQuantity = maxQuantity

        // Update price
        detail.unitCost = item.amount
        detail.sellPack = item.note

        viewModel.lastSku = item.note
        viewModel.itemName = item.description

        val orderQuantity = detail.quantity
        // Example: an existing detail with quantity 3, not a resubmission and priceLazy not true
        // gives minQuantity 3 and stepQuantity 3; a new detail with quantity 0 leaves both null,
        // so the quantity line shows the default.
        if (!isResubmission && viewModel.priceLazy.value != true) {
            viewModel.minQuantity = if (orderQuantity != 0) { orderQuantity } else { null }
        }
        viewModel.stepQuantity = if (orderQuantity != 0) { orderQuantity } else { null }

        // The typed filter is replaced by the detail's SKU; commitQuantity later finds the stored
        // detail by this value.
        viewModel.filter = detail.sku

        // BLIND orders show no price line; other types show unit cost and the variant note.
        val itemCode = when (viewModel.orderType) {
            SellingMode.BLIND -> ""
            else -> getString(R.string.speedEntry_priceOfSelectedItem, detail.unitCost.toString(), viewModel.lastSku)
        }

        viewModel.itemCode = itemCode


        populateUnitButtons(variants)
        updateFunctionToggles(detail)
        updateDescription()
        updateQuantityText()
        updateSkuText()
        updateResultText()
    }

    object SkuComparator: Comparator<Transaction> {
        /**
         * compareValues orders null numbers before non-null ones, so the picker list is stable.
         */
        override fun compare(o1: Transaction, o2: Transaction): Int {
            return compareValues(o1.number, o2.number)
        }
    }

    private fun createOrderItem(item: Transaction, variants: List<Transaction>) {
        // New detail with no stored record yet; commitQuantity's lookup by SKU finds nothing for
        // it, so it is inserted.
        val order = LabelItem().apply {
            sku = item.number
            unitCost = item.amount
        }

        setOrderItem(order, item, variants, false)
    }

    /**
     * Builds one picker entry per distinct SKU number, sorted by number. The adapter list is made
     * from selectableSkus in the same order, so a tapped index maps straight back, and the
     * variants passed on are every fetched row with that number.
     */
    private fun showMultipleSkus(items: List<Transaction>) {
        viewModel.itemCode = getString(R.string.speedEntry_multipleSkusForUpc)
        updateResultText()

        // Show dialog of SKUs for user to select desired one
        val selectableSkus = items.distinctBy { it.number }.sortedWith(SkuComparator)

        multiSkuDialog?.dismiss()
        activity?.let { context ->
            val title = TextView(context).apply {
                setBackgroundColor(Color.BLACK)
                setTextColor(Color.WHITE)
                text = context.getText(R.string.speedEntry_multipleSkusForUpc)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                gravity = Gravity.CENTER_HORIZONTAL
            }

            multiSkuDialog = AlertDialog.Builder(context)
                    .setCustomTitle(title)
                    .setAdapter(SpeedEntryAdapter(
                            context,
                            arrayListOf<String>().apply { selectableSkus.forEach { add(it.number) } })) { _, index ->
                        val item = selectableSkus[index]
                        val variants = items.filter { it.number == item.number }

                        // An existing detail for the SKU is edited; otherwise a new one is
                        // created.
                        viewModel.userSession.findDetailBySku(viewModel.order, item.number).apply {
                            when (this) {
                                null -> createOrderItem(item, variants)
                                else -> setOrderItem(this, item, variants, false)
                            }
                        }
                    }.show()
        }
    }

    /**
     * In SKU mode an empty filter does nothing. Rows are grouped by SKU number: e.g. three rows
     * with two numbers open the picker, while three rows sharing one number take the single-item
     * path with all three as variants. A null cart yields an empty list and the not-found message.
     */
    private fun onEnterPressed() {
        when (viewModel.mode) {
            SpeedEntryDialogViewModel.EditMode.SKU -> {
                if (viewModel.filter != "") {
                    val items = viewModel.cart?.fetchAssortments(viewModel.filter, "speedentry", viewModel.order.type)
                            ?.toMutableList() ?: mutableListOf()

                    val uniqueItems = items.distinctBy { it.number }

                    when {
                        uniqueItems.count() == 0 -> {
                            viewModel.itemCode = getString(R.string.speedEntry_itemNotFound)
                            viewModel.cartRepository.onError()
                            updateResultText()
                        }
                        uniqueItems.count() == 1 -> {
                            val itemSelector = ItemSelector(PriceSettings.getMode())
                            // The selector picks a row by the current price mode; if it picks
                            // none, the first fetched row is used.
                            var item = itemSelector.selectItem(items)

                            if (item == null) {
                                item = items.first()
                            }

                            viewModel.userSession.findDetailBySku(viewModel.order, item.number).apply {
                                when (this) {
                                    null -> {
                                        viewModel.cartRepository.onUpdated()
                                        createOrderItem(item, items)
                                    }
                                    else -> {
                                        viewModel.cartRepository.onLoading()
                                        // All rows here share one number, so filtering by the
                                        // detail's SKU keeps the variants of that stored detail.
                                        setOrderItem(this, item, items.filter { it.number == this.sku }, false)
                                    }
                                }
                            }
                        }
                        else -> {
                            viewModel.cartRepository.onUpdated()
                            showMultipleSkus(items)
                        }
                    }
                }
            }
            SpeedEntryDialogViewModel.EditMode.QUANTITY -> commitQuantity()
        }
    }

    /**
     * The variant count acts as the minimum; the maximum is the variant's sequence when positive,
     * else the per-SKU setting. The checked quantity is the typed value, else the existing
     * quantity, else the detail's non-zero quantity, else the variant count, else 1. Example:
     * count 6, sequence 0, typed 4 gives the minimum-quantity error naming 6.
     */
    private fun commitQuantity() {
        val maxVariantQuantity = viewModel.selectedVariant?.count
        val maxPriceQuantity = viewModel.selectedVariant?.sequence?.takeIf { it > 0 }
        val maxQuantity = maxPriceQuantity ?: viewModel.settingsManager.getMaxQuantity(viewModel.lastSku)

        val quantity = viewModel.minQuantity ?: viewModel.stepQuantity ?: viewModel.selectedItem?.quantity?.takeIf { it != 0 } ?: maxVariantQuantity ?: 1

        // Zero can only come from a typed 0, since the fallbacks skip or replace zero; it removes
        // the detail, and deletion runs only when the detail already has a stored id.
        if (quantity == 0) {
            if (viewModel.selectedItem?.id != null) {
                viewModel.userSession.deleteOrderDetail(viewModel.selectedItem!!)
            }

            viewModel.cartRepository.onUpdated()

            resetEntry()
            viewModel.itemCode = getString(R.string.speedEntry_itemRemoved)
        } else if (quantity < maxVariantQuantity ?: 1) {
            viewModel.itemCode = getString(R.string.speedEntry_minQuantity, (maxVariantQuantity ?: 1).toString())
            viewModel.cartRepository.onError()
        } else if (quantity > maxQuantity) {
            viewModel.itemCode = getString(R.string.speedEntry_maxQuantity, maxQuantity.toString())
            viewModel.cartRepository.onError()
        } else {
            // Looked up before the selection is changed; this result alone decides insert versus
            // update.
            var detail = viewModel.userSession.findDetailBySku(viewModel.order, viewModel.filter)

            // resetEntry() clears the selection, so keep the edited item
            val selectedItem = viewModel.selectedItem!!
            with (selectedItem) {
                for (i in 0 until functionToggles.size) {
                    setFlag(i + 1, functionToggles[i].isChecked)
                }

                sellPack = viewModel.lastSku
                // The stored quantity is the typed value, else the existing quantity, else the
                // variant count, else the order-type default, else 1.
                this.quantity = viewModel.minQuantity ?: viewModel.stepQuantity ?: viewModel.selectedVariant?.count ?: viewModel.settingsManager.getDefaultQuantity(viewModel.order.type) ?: 1
            }

            if (detail == null) {
                viewModel.userSession.insertDetail(viewModel.order, selectedItem)
                resetEntry()
                viewModel.itemCode = "Item added"
            } else {
                viewModel.userSession.updateDetail(selectedItem)
                resetEntry()
                viewModel.itemCode = getString(R.string.speedEntry_itemUpdated)
            }

            // Every successful save posts this event with the saved item on the main-thread bus.
            MainThreadBus.post(LabelRemovedEvent(selectedItem))

            viewModel.cartRepository.onUpdated()
            updateResultText()

            // Returns early because resetEntry has already redrawn the views and button states.
            return
        }

        // The error paths stay in QUANTITY mode with the typed value intact, so the user can
        // correct it.
        updateQuantityText()
        updateResultText()

        updateButtonStates()
    }

    /**
     * Only the first four variants get buttons; resetEntry clears buttons left over from a
     * previous item. Pressing one re-runs setOrderItem for the same detail with that variant,
     * changing price and sell pack but keeping the typed quantity.
     */
    private fun populateUnitButtons(items: List<Transaction>) {
        items.take(4).forEachIndexed { index, item ->
            with (unitButtons[index]) {
                text = item.note
                isEnabled = true

                setOnClickListener {
                    viewModel.lastSku = item.note
                    setOrderItem(viewModel.selectedItem!!, item, items, true)

                    viewModel.cartRepository.onInputChanged()
                }
            }
        }
    }

    /**
     * With a quantity typed, Clear empties only the quantity and message; pressed again, or in SKU
     * mode where minQuantity is null, it resets the whole entry.
     */
    private fun onClearPressed() {
        if (viewModel.minQuantity == null) {
            resetEntry()
        } else {
            viewModel.minQuantity = null
            viewModel.itemCode = null
            updateQuantityText()
            updateDescription()
            updateResultText()
            updateButtonStates()
        }

        viewModel.cartRepository.onClear()
    }

    /**
     * In QUANTITY mode the last digit is dropped from the text form: 125 becomes 12, 7 becomes an
     * empty string and so null, and null becomes "null", then "nul", which also parses to null.
     */
    private fun onBackspacePressed() {
        when (viewModel.mode) {
            SpeedEntryDialogViewModel.EditMode.SKU -> {
                viewModel.filter = viewModel.filter.dropLast(1)

                updateSkuText()
            }
            SpeedEntryDialogViewModel.EditMode.QUANTITY -> {
                viewModel.minQuantity = viewModel.minQuantity.toString().dropLast(1).toIntOrNull()

                updateQuantityText()
            }
        }

        updateButtonStates()
        viewModel.cartRepository.onInputChanged()
    }

    /**
     * In SKU mode Enter and Delete need a non-empty filter; in QUANTITY mode Enter is always on,
     * since commitQuantity falls back to defaults when nothing is typed.
     */
    private fun updateButtonStates() {
        when (viewModel.mode) {
            SpeedEntryDialogViewModel.EditMode.SKU -> {
                buttonDelete.isEnabled = viewModel.filter.isNotEmpty()
                buttonEnter.isEnabled = viewModel.filter.isNotEmpty()
            }
            SpeedEntryDialogViewModel.EditMode.QUANTITY -> {
                buttonDelete.isEnabled = viewModel.minQuantity != null
                buttonEnter.isEnabled = true
            }
        }

        updateResultText()
    }

    /**
     * Returns to SKU mode and clears the selection and messages; stepQuantity is left as it is,
     * and the next setOrderItem sets it again.
     */
    private fun resetEntry() {
        viewModel.mode = SpeedEntryDialogViewModel.EditMode.SKU
        viewModel.selectedItem = null
        viewModel.selectedVariant = null
        viewModel.items = emptyList()
        viewModel.maxQuantity = null
        viewModel.filter = ""
        viewModel.minQuantity = null
        viewModel.itemName = null
        viewModel.itemCode = null
        viewModel.lastSku = null

        updateSkuText()
        updateQuantityText()
        updateDescription()
        updateResultText()

        unitButtons.forEach { it.text = "" }
        unitButtons.forEach { it.isEnabled = false }
        functionToggles.forEach { it.isChecked = false }
        functionToggles.forEach { it.isEnabled = false }

        updateButtonStates()
    }

    /**
     * Only toggles that have a flag config are relabelled and enabled; config indexes are 1-based,
     * so indexes 1 to 4 map to toggles 0 to 3. A null item leaves each configured toggle
     * unchecked.
     */
    private fun updateFunctionToggles(item: LabelItem?) {
        viewModel.settingsManager.getFlagConfigs().forEach { stockItemFlagConfig ->
            val toggleIndex = stockItemFlagConfig.index - 1

            functionToggles[toggleIndex].apply {
                text = stockItemFlagConfig.shortName
                textOn = stockItemFlagConfig.shortName
                textOff = stockItemFlagConfig.shortName
                isEnabled = true
                isChecked = item?.getFlag(stockItemFlagConfig.index) ?: false
            }
        }
    }

    private fun updateSkuText() {
        val skuText = when (viewModel.mode) {
            // The trailing underscore marks the input cursor, e.g. filter "123" shows as "123_";
            // outside SKU mode the SKU is shown plain.
            SpeedEntryDialogViewModel.EditMode.SKU -> String.format(Locale.ENGLISH, "%s_", viewModel.filter)
            else -> viewModel.filter
        }

        textSku.text = skuText
    }

    private fun updateQuantityText() {
        // In QUANTITY mode with nothing typed and no existing quantity the line reads e.g. "_
        // (default 5)" for maxQuantity 5; with an existing quantity of 3 it reads "_ (3)", and
        // with 12 typed it reads "12_". In SKU mode a leftover typed quantity shows without the
        // cursor, otherwise the text is null.
        val quantityText = when (viewModel.mode) {
            SpeedEntryDialogViewModel.EditMode.QUANTITY -> {
                val quantity = viewModel.minQuantity
                val step = viewModel.stepQuantity
                val default = viewModel.maxQuantity ?: 1

                when {
                    quantity == null && step == null -> "_ (default $default)"
                    quantity == null && step != null -> "_ (${viewModel.stepQuantity})"
                    else -> String.format(Locale.ENGLISH, "%d_", viewModel.minQuantity)
                }
            }
            else -> {
                viewModel.minQuantity?.let { quantity ->
                    String.format(Locale.ENGLISH, "%d", quantity)
                }
            }
        }

        textQuantity.text = quantityText
    }

    private fun updateDescription() {
        textDescription.text = viewModel.itemName
    }

    private fun updateResultText() {
        textResult.text = viewModel.itemCode
    }

    companion object {
        @JvmStatic
        fun newInstance(o: Order, c: Customer): SpeedEntryFragment {
            val arguments = Bundle().apply {
                putLong("orderID", o.id)
                putParcelable("customer", c)
            }

            return SpeedEntryFragment().apply {
                setArguments(arguments)
            }
        }
    }
}
