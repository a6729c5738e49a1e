/*
 * Runs a full-screen keypad dialog that adds, updates or removes order detail lines in three
 * stages, kept in the shared view model's sortMode: SKU entry, then quantity, then price. Keys,
 * Enter, Backspace and Clear each branch on that stage and edit view-model fields. The update*Text
 * helpers redraw the four text views from those fields, so a recreated dialog can be rebuilt from
 * the view model. Enter in the SKU stage looks up assortments and either opens a chooser when
 * several SKUs match or goes straight to the quantity stage through onDetailSelected. Enter in the
 * price stage inserts or updates the detail, posts a LabelRemovedEvent and resets to the SKU
 * stage, while a bus scan event, received between onStart and onStop, closes the dialog.
 */
package net.zensanix.ui.packaged_inventory.edit

import android.app.AlertDialog
import android.app.Dialog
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
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.helpers.MainThreadBus
import net.zensanix.helpers.PriceFormat
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction
import net.zensanix.model.events.LabelRemovedEvent
import net.zensanix.scan.ScanResult
import net.zensanix.ui.packaged_inventory.edit.PackagedInventoryEditViewModel.SortMode

class SpeedEntryFragment : DialogFragment() {

    /**
     * With the pattern below, "12", "12." and "12,5" match while "." and "12.345" do not, so a
     * price has to start with a digit.
     */
    companion object {
        // Digits only, or digits followed by a separator and at most two decimals
        private val decimalPattern = Regex("^[0-9]*$|^[0-9]+([,.][0-9]{0,2})$")

        /** Puts the order id and the customer in the arguments that onCreate reads. */
        fun newInstance(order: Order, customer: Customer): SpeedEntryFragment =
            SpeedEntryFragment().apply {
                arguments = Bundle().apply {
                    putLong("orderID", order.id)
                    putParcelable("customer", customer)
                }
            }
    }

    /**
     * Holds every field of the entry in progress, so the fragment itself keeps only views.
     */
    private lateinit var viewModel: PackagedInventoryEditViewModel
    /**
     * Filled in order from zero to nine in onCreateView, but a click sends the button's text as
     * the key, not its position.
     */
    private val numberButtons: MutableList<Button> = mutableListOf()
    /**
     * F1 to F4 in order; position i stands for flag i + 1 when confirmPrice saves the toggles.
     */
    private val functionButtons: MutableList<ToggleButton> = mutableListOf()
    /**
     * Pack choices filled by showUnitButtons; they stay disabled until a SKU has been chosen.
     */
    private val unitButtons: MutableList<Button> = mutableListOf()
    private lateinit var buttonDot: Button
    private lateinit var buttonEnter: Button
    private lateinit var buttonDelete: Button
    private lateinit var textSku: TextView
    private lateinit var textQuantity: TextView
    private lateinit var textDescription: TextView
    private lateinit var textResult: TextView
    /**
     * Chooser shown when a code matches several SKUs; kept so a new chooser, a scan or view
     * teardown can dismiss the old one.
     */
    private var skuChoiceDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments ?: return
        val orderId = args.getLong("orderID")
        // newInstance always puts a customer, and the !! throws if the argument is missing.
        val customer = args.getParcelable<Customer>("customer")!!
        viewModel = ViewModelProviders.of(this, ViewModelFactory())
            .get(PackagedInventoryEditViewModel::class.java)
            .apply {
                // The view model survives configuration changes, so set it up only once
                if (editable) return@apply

                editable = true
                // The order id has to exist in the repository, or the !! throws.
                order = itemRepository.findOrder(orderId)!!
                detailRepository = settingsManager.getOrderType(order.type)
                filter = CatalogDatabase.openCatalog(customer, order.type)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View
        // A device setting picks one of two keypad layouts; both must provide every id looked up
        // below.
        if (viewModel.settingsManager.isEltaliaDevice) {
            view = inflater.inflate(R.layout.speed_entry_eltalia, container, false)
        } else {
            view = inflater.inflate(R.layout.speed_entry_telxon, container, false)
        }
        // Requested while building the view, before the dialog's content is set, so the window
        // shows no title bar.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        buttonEnter = view.findViewById<View>(R.id.btn_enter) as Button
        val buttonClear = view.findViewById<View>(R.id.btn_clear) as Button
        buttonDelete = view.findViewById<View>(R.id.btn_delete) as Button
        textSku = view.findViewById<View>(R.id.tv_sku) as TextView
        textQuantity = view.findViewById<View>(R.id.tv_qty) as TextView
        textDescription = view.findViewById<View>(R.id.tv_itemDescription) as TextView
        textResult = view.findViewById<View>(R.id.tv_result) as TextView
        numberButtons.add(view.findViewById<View>(R.id.btn_zero) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_one) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_two) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_three) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_four) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_five) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_six) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_seven) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_eight) as Button)
        numberButtons.add(view.findViewById<View>(R.id.btn_nine) as Button)
        functionButtons.add(view.findViewById<View>(R.id.toggle_btn_F1) as ToggleButton)
        functionButtons.add(view.findViewById<View>(R.id.toggle_btn_F2) as ToggleButton)
        functionButtons.add(view.findViewById<View>(R.id.toggle_btn_F3) as ToggleButton)
        functionButtons.add(view.findViewById<View>(R.id.toggle_btn_F4) as ToggleButton)
        unitButtons.add(view.findViewById<View>(R.id.btn_unit1) as Button)
        unitButtons.add(view.findViewById<View>(R.id.btn_unit2) as Button)
        unitButtons.add(view.findViewById<View>(R.id.btn_unit3) as Button)
        unitButtons.add(view.findViewById<View>(R.id.btn_unit4) as Button)
        buttonDot = view.findViewById(R.id.button_dot)
        // The dot key is wired separately from the digits; onKeyPressed ignores it outside the
        // price stage.
        view.findViewById<Button>(R.id.button_dot).setOnClickListener { onKeyPressed(".") }
        numberButtons.forEach { button -> button.setOnClickListener { onKeyPressed(button.text.toString()) } }
        // Unit and function buttons start disabled and are enabled only once an item is selected
        // and they are bound.
        unitButtons.forEach { it.isEnabled = false }
        functionButtons.forEach { it.isEnabled = false }
        buttonEnter.setOnClickListener { onEnter() }
        buttonDelete.setOnClickListener { onBackspace() }
        buttonClear.setOnClickListener { onClear() }
        return view
    }

    override fun onStart() {
        super.onStart()
        val dialog: Dialog = requireDialog()
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        // Stretches the dialog window to fill the screen in both directions.
        dialog.window?.setLayout(width, height)

        // Redraws from the view model, which may already hold a half-finished entry after
        // recreation.
        updateSkuText()
        updateQuantityText()
        updateDescriptionText()
        updateResultText()
        if (viewModel.orderDetail != null)
            bindFunctionButtons(viewModel.orderDetail)
        // In the quantity stage the toggles are rebound from the detail and the unit buttons shown again.
        if (viewModel.sortMode == SortMode.QUANTITY) {
            if (!viewModel.items.isEmpty()) {
                bindFunctionButtons(viewModel.orderDetail)
                showUnitButtons(viewModel.items)
            }
        }
        updateButtonStates()
        // Paired with unregister in onStop, so scans reach onScanEvent only while the dialog is
        // started.
        MainThreadBus.register(this)
    }

    override fun onStop() {
        super.onStop()
        MainThreadBus.unregister(this)
    }

    override fun onDestroyView() {
        // Dismissed here so the chooser does not outlive the fragment's views.
        skuChoiceDialog?.dismiss()
        skuChoiceDialog = null
        super.onDestroyView()
    }

    @Subscribe
    fun onScanEvent(scan: ScanResult) {
        // Any scan abandons the current entry and closes both the chooser and this dialog.
        skuChoiceDialog?.dismiss()
        dismiss()
    }

    private fun showMultipleSkus(list: List<Transaction>) {
        // In the SKU stage the result line shows code, so this message appears behind the chooser.
        viewModel.code = getString(R.string.speedEntry_multipleSkusForUpc)
        updateResultText()

        skuChoiceDialog?.dismiss()
        val context = activity ?: return
        skuChoiceDialog = AlertDialog.Builder(context)
            .setCustomTitle(TextView(context).apply {
                setBackgroundColor(Color.BLACK)
                setTextColor(Color.WHITE)
                text = context.getText(R.string.speedEntry_multipleSkusForUpc)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                gravity = Gravity.CENTER_HORIZONTAL
            })
            .setAdapter(
                SpeedEntryAdapter(context, list.map { it.number }),
                { dialog, which ->
                    val item = list[which]
                    val detail = viewModel.itemRepository.findDetailBySku(viewModel.order, item.number)
                    if (detail == null) {
                        onSkuItemSelected(item, list)
                    } else {
                        onDetailSelected(detail, item, list)
                    }
                }
            )
            .show()
    }

    /**
     * Checks the typed or default quantity against the item's limits, then moves to the price
     * stage, reports an error, or removes the line when the quantity is 0.
     */
    private fun confirmQuantity() {
        val item = viewModel.selectedItem
        val minQuantity = item?.count ?: 1
        // The minimum is the item's count, or 1 with no item; the maximum is the item's sequence
        // when it is positive, else a setting for the chosen pack.
        val maxQuantity = item?.sequence?.takeIf { it > 0 } ?: viewModel.settingsManager.getMaxQuantity(viewModel.skuFilter)
        // Falls back from the typed value to the existing line's quantity, then to the minimum;
        // e.g. nothing typed on a new line with count 6 gives 6, while typing 3 gives the
        // minimum-quantity message.
        val quantity = viewModel.minQuantity ?: viewModel.maxQuantity ?: viewModel.orderDetail?.quantity?.takeIf { it != 0 } ?: minQuantity
        when {
            quantity == 0 -> {
                // Only a detail with an id is deleted from the repository; either way resetEntry
                // drops it from the view model.
                if (viewModel.orderDetail?.id != null)
                    viewModel.itemRepository.deleteOrderDetail(viewModel.orderDetail!!)
                viewModel.configRepository.notifyComplete()
                resetEntry()
                // Set after resetEntry, because resetEntry clears code.
                viewModel.code = getString(R.string.speedEntry_itemRemoved)
            }
            quantity < minQuantity -> {
                viewModel.code = getString(R.string.speedEntry_minQuantity, minQuantity.toString())
                viewModel.configRepository.notifyError()
            }
            quantity > maxQuantity -> {
                viewModel.code = getString(R.string.speedEntry_maxQuantity, maxQuantity.toString())
                viewModel.configRepository.notifyError()
            }
            else -> {
                viewModel.configRepository.notifyAccepted()
                viewModel.minQuantity = quantity
                // The accepted quantity stays in minQuantity, which confirmPrice later writes to
                // the detail.
                viewModel.sortMode = SortMode.PRICE
            }
        }
        updateQuantityText()
        updateResultText()
        updateButtonStates()
    }

    /**
     * Writes the typed price, the F1 to F4 flags, the pack and the quantity into the selected
     * detail, then inserts it when the order has no line for this SKU and updates it otherwise.
     */
    private fun confirmPrice() {
        // Looked up before any field changes; its result decides between insert and update.
        val existingDetail = viewModel.run { itemRepository.findDetailBySku(order, searchQuery) }
        val detail = viewModel.orderDetail!!
        detail.apply {
            viewModel.note?.let {
                val price = it.toDouble()
                if (viewModel.isRetail) {
                    detail.retailPrice = price
                } else {
                    detail.listPrice = price
                }
            }
            for (i in functionButtons.indices) {
                // Button i is stored as flag i + 1.
                setFlag(i + 1, functionButtons[i].isChecked)
            }
            sellPack = viewModel.skuFilter
            // Relies on confirmQuantity having stored the accepted quantity before the price stage
            // began.
            quantity = viewModel.minQuantity!!
        }
        viewModel.note?.let {
            val viewModelDetail = viewModel.orderDetail
            if (viewModel.isRetail) {
                viewModelDetail?.retailPrice = it.toDouble()
            } else {
                viewModelDetail?.listPrice = it.toDouble()
            }
        }
        if (existingDetail == null) {
            viewModel.itemRepository.insertDetail(viewModel.order, detail)
            resetEntry()
            viewModel.code = "Item added"
        } else {
            viewModel.itemRepository.updateDetail(detail)
            resetEntry()
            viewModel.code = getString(R.string.speedEntry_itemUpdated)
        }
        // Posted on the main-thread bus after the save, carrying the saved detail.
        MainThreadBus.post(LabelRemovedEvent(detail))
        viewModel.configRepository.notifyComplete()
        updateResultText()
    }

    /**
     * Only the first four packs get a button, but each listener keeps the whole list so a later
     * choice can rebuild the buttons.
     */
    private fun showUnitButtons(list: List<Transaction>) {
        list.take(4).forEachIndexed { index, item ->
            val button = unitButtons[index]
            button.text = item.note
            button.isEnabled = true
            button.setOnClickListener(UnitClickListener(item, list))
        }
    }

    /**
     * Goes back to the SKU stage and clears every per-entry field; callers that want a message set
     * code after calling it.
     */
    private fun resetEntry() {
        viewModel.sortMode = SortMode.SKU
        viewModel.orderDetail = null
        viewModel.selectedItem = null
        viewModel.items = emptyList()
        viewModel.searchQuery = ""
        viewModel.minQuantity = null
        viewModel.reason = null
        viewModel.code = null
        viewModel.skuFilter = null
        viewModel.note = null
        updateSkuText()
        updateQuantityText()
        updateDescriptionText()
        updateResultText()
        for (button in unitButtons) {
            button.text = ""
            button.isEnabled = false
        }
        for (button in functionButtons) {
            button.isChecked = false
            button.isEnabled = false
        }
        updateButtonStates()
    }

    /**
     * Clear steps back one level per press: typed quantity, typed price, stored price, price stage
     * back to quantity, and finally the whole entry.
     */
    private fun onClear() {
        val detail = viewModel.orderDetail
        when {
            viewModel.sortMode == SortMode.QUANTITY && viewModel.minQuantity != null -> {
                viewModel.minQuantity = null
                updateQuantityText()
            }
            viewModel.sortMode == SortMode.PRICE && viewModel.note != null -> {
                viewModel.note = null
                updateResultText()
            }
            // Stored prices are cleared only on the in-memory detail so the default price shows;
            // they are saved only if the price is then confirmed.
            viewModel.sortMode == SortMode.PRICE
                    && detail != null
                    && (detail.listPrice != null || detail.retailPrice != null) -> {
                viewModel.note = null
                viewModel.orderDetail?.listPrice = null
                viewModel.orderDetail?.retailPrice = null
                updateResultText()
            }
            viewModel.sortMode == SortMode.PRICE -> {
                viewModel.sortMode = SortMode.QUANTITY
                updateQuantityText()
                updateResultText()
            }
            else -> resetEntry()
        }
        viewModel.configRepository.notifyClear()
    }

    private fun onKeyPressed(key: String) {
        // The dot key is taken only in the price stage; digits go to whichever field the current
        // stage edits.
        if (viewModel.sortMode == SortMode.PRICE || key != ".") {
            when (viewModel.sortMode) {
                SortMode.SKU -> {
                    // SKU input is capped at 14 characters; extra keys are ignored.
                    if (viewModel.searchQuery.length < 14) {
                        viewModel.searchQuery = viewModel.searchQuery + key
                        updateSkuText()
                        viewModel.configRepository.notifyKeyPress()
                    }
                }
                SortMode.QUANTITY -> {
                    if (viewModel.minQuantity == null) {
                        viewModel.minQuantity = key.toInt()
                        viewModel.configRepository.notifyKeyPress()
                    } else if ((viewModel.minQuantity.toString() + key).toIntOrNull() != null) {
                        viewModel.minQuantity = (viewModel.minQuantity.toString() + key).toInt()
                        viewModel.configRepository.notifyKeyPress()
                    }
                    updateQuantityText()
                }
                SortMode.PRICE -> {
                    var price = (viewModel.note ?: "") + key
                    // A key that breaks the pattern is dropped, e.g. a third decimal after 1.25.
                    if (decimalPattern.matches(price)) {
                        viewModel.note = price
                    }
                    updateResultText()
                }
                else -> {}
            }
            updateButtonStates()
        }
    }

    /**
     * Enters the quantity stage for the chosen detail, copying the transaction's pack name and
     * description into the view model along with a cost message.
     */
    private fun onDetailSelected(detail: LabelItem, first: Transaction, list: List<Transaction>) {
        viewModel.sortMode = SortMode.QUANTITY
        viewModel.apply {
            orderDetail = detail
            selectedItem = first
            items = list
            detail.sellPack = first.note
            skuFilter = first.note
            reason = first.description
            // A nonzero quantity already on the line becomes the default shown and used when
            // nothing is typed.
            maxQuantity = detail.quantity?.takeIf { it != 0 }
            searchQuery = detail.sku
            code = getString(R.string.speedEntry_priceOfSelectedItem, detail.unitCost.toString(), skuFilter)
        }
        showUnitButtons(list)
        bindFunctionButtons(detail)
        updateDescriptionText()
        updateQuantityText()
        updateSkuText()
        updateResultText()
    }

    /**
     * Removes one character from the field of the current stage.
     */
    private fun onBackspace() {
        when (viewModel.sortMode) {
            SortMode.SKU -> {
                viewModel.searchQuery = viewModel.searchQuery.dropLast(1)
                updateSkuText()
            }
            SortMode.QUANTITY ->{
                // With no quantity the template gives "null", which trimmed to "nul" parses to
                // null, so the field stays empty; 12 becomes 1, and 1 becomes null.
                viewModel.minQuantity = "${viewModel.minQuantity}".dropLast(1).toIntOrNull()
                updateQuantityText()
            }
            SortMode.PRICE -> {
                // Deleting the last character leaves null rather than an empty string, so the
                // default price shows again.
                viewModel.note = viewModel.note?.dropLast(1)?.takeIf { it.isNotEmpty() }
                updateResultText()
            }
        }
        updateButtonStates()
        viewModel.configRepository.notifyKeyPress()
    }

    /**
     * Builds a new detail with only the SKU and unit cost; it is used when the order has no line
     * for that SKU, so confirmPrice later inserts it.
     */
    private fun onSkuItemSelected(item: Transaction, list: List<Transaction>) {
        onDetailSelected(LabelItem().apply { sku = item.number; unitCost = item.amount }, item, list)
    }

    private fun onEnter() {
        when (viewModel.sortMode) {
            SortMode.SKU ->
                if (viewModel.searchQuery != "") {
                    // A missing filter and an empty result both give an empty list.
                    val items: MutableList<Transaction> = viewModel.filter?.fetchAssortments(viewModel.searchQuery, "speedentry", viewModel.order.type)?.toMutableList() ?: mutableListOf()
                    if (items.isEmpty()) {
                        // An unknown code becomes one placeholder item with pack "Unit", zero cost
                        // and count 1, so it can still be entered.
                        val upc = Transaction()
                        upc.number = viewModel.searchQuery
                        upc.note = "Unit"
                        upc.amount = 0.0
                        upc.count = 1
                        items.add(upc)
                    }
                    // Counts distinct SKU numbers, so several rows for one SKU, such as different
                    // packs, count as one.
                    val skuItems: MutableList<Transaction> = ArrayList()
                    val skus: MutableSet<String> = HashSet()
                    items.forEach {
                        if (skus.add(it.number)) {
                            skuItems.add(it)
                        }
                    }
                    // The placeholder means the list is never empty here, so this branch means two
                    // or more SKUs; the chooser receives all rows.
                    if (skuItems.size != 1) {
                        viewModel.configRepository.notifyComplete()
                        showMultipleSkus(items)
                    } else {
                        val item = items.first()
                        val detail = viewModel.itemRepository.findDetailBySku(viewModel.order, item.number) ?: run {
                            viewModel.configRepository.notifyComplete()
                            onSkuItemSelected(item, items)
                            return
                        }
                        viewModel.configRepository.notifyAccepted()
                        // Only rows for the detail's SKU are passed on, and they become the pack
                        // buttons.
                        onDetailSelected(detail, item, items.filter { it.number == detail.sku })
                    }
                }
            SortMode.QUANTITY -> confirmQuantity()
            SortMode.PRICE -> confirmPrice()
        }
    }

    /**
     * config.index is 1-based, so index 1 binds F1; buttons with no config keep their state, and a
     * null detail leaves every bound toggle unchecked.
     */
    private fun bindFunctionButtons(detail: LabelItem?) {
        for (config in viewModel.settingsManager.flagConfigs) {
            functionButtons[config.index - 1].apply {
                text = config.shortName
                textOn = config.shortName
                textOff = config.shortName
                isEnabled = true
                isChecked = detail != null && detail.getFlag(config.index)
            }
        }
    }

    /**
     * In the SKU stage Enter and Backspace follow whether the query is non-empty; later stages
     * always enable Enter, and only the price stage enables the dot. It ends by redrawing the
     * result line.
     */
    private fun updateButtonStates() {
        when (viewModel.sortMode) {
            SortMode.SKU -> buttonEnter.isEnabled = viewModel.searchQuery.isNotEmpty().also { buttonDelete.isEnabled = it }.also { buttonDot.isEnabled = false }
            SortMode.QUANTITY -> buttonEnter.isEnabled = true.also { buttonDelete.isEnabled = viewModel.minQuantity != null }.also { buttonDot.isEnabled = false }
            SortMode.PRICE -> buttonEnter.isEnabled = true.also { buttonDelete.isEnabled = viewModel.minQuantity != null }.also { buttonDot.isEnabled = true }
        }
        updateResultText()
    }

    private fun updateSkuText() {
        textSku.apply {
            text = when (viewModel.sortMode) {
                // The trailing underscore marks the field being typed.
                SortMode.SKU -> String.format(Locale.ENGLISH, "%s_", viewModel.searchQuery)
                else -> viewModel.searchQuery
            }
        }
    }

    private fun updateQuantityText() {
        textQuantity.apply {
            text = when (viewModel.sortMode) {
                // E.g. nothing typed with an existing quantity of 4 shows "_ (4)", and typing 12
                // shows "12_".
                SortMode.QUANTITY -> when {
                    viewModel.minQuantity == null && viewModel.maxQuantity == null -> "_ (default 1)"
                    viewModel.minQuantity == null && viewModel.maxQuantity != null -> "_ (${viewModel.maxQuantity})"
                    else -> String.format(Locale.ENGLISH, "%d_", viewModel.minQuantity)
                }
                else -> viewModel.minQuantity?.let { String.format(Locale.ENGLISH, "%d", it) }
            }
        }
    }

    private fun updateDescriptionText() {
        textDescription.text = viewModel.reason
    }

    /**
     * In the SKU stage the status message is shown; later stages show a price, preferring the
     * typed one, then the detail's stored price, then a default.
     */
    private fun updateResultText() {
        textResult.text = when (viewModel.sortMode) {
            SortMode.QUANTITY, SortMode.PRICE -> {
                val typedPrice = viewModel.note
                val detail = viewModel.orderDetail
                // isRetail picks whether the stored retail price or list price is shown.
                val lastPrice = (if (viewModel.isRetail) detail?.retailPrice else detail?.listPrice)?.let { PriceFormat.currencyFormat.format(it) }
                val defaultPrice = PriceFormat.currencyFormat.format(if (viewModel.isRetail) viewModel.selectedItem?.tax ?: 0.0 else detail?.unitCost ?: 0.0)
                val prefix = if (viewModel.sortMode == SortMode.PRICE) "_" else ""
                when {
                    // E.g. a typed 12.5 with pack Unit shows "$12.5_ per Unit".
                    typedPrice != null -> String.format(Locale.ENGLISH, "$%s_ per %s", typedPrice, viewModel.skuFilter)
                    lastPrice != null -> String.format(Locale.ENGLISH, "%s(%s) per %s", prefix, lastPrice, viewModel.skuFilter)
                    else -> String.format(Locale.ENGLISH, "%s(default %s) per %s", prefix, defaultPrice, viewModel.skuFilter)
                }
            }
            else -> viewModel.code
        }
    }

    /**
     * A pack button sets the pack name and re-enters the quantity stage with the same detail, so
     * the pack, description, default quantity and cost message are taken from the chosen row.
     */
    private inner class UnitClickListener(val item: Transaction, val items: List<Transaction>) : View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.skuFilter = item.note
            onDetailSelected(viewModel.orderDetail!!, item, items)
            viewModel.configRepository.notifyKeyPress()
        }
    }
}
