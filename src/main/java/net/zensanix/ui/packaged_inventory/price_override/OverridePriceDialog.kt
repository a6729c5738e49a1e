/*
 * A dialog for overriding the price and quantity of one order detail. newInstance packs the order
 * and detail ids into the arguments. onCreate reads them, loads the order, detail, customer,
 * catalog and item into the view model, and works out the prices and quantity bounds. onStart,
 * which relies on those lateinit fields already being set, binds them to the views and wires the
 * buttons. Saving writes the override to the detail, stores it through the order repository, and
 * posts a LabelRemovedEvent on the main thread bus.
 */
package net.zensanix.ui.packaged_inventory.price_override

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import net.zensanix.app.InputFilters
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.helpers.MainThreadBus
import net.zensanix.helpers.PriceFormat
import net.zensanix.model.Transaction
import net.zensanix.model.events.LabelRemovedEvent
import org.jetbrains.anko.support.v4.find

/** Use newInstance to get instance of OverridePriceDialog */
class OverridePriceDialog : DialogFragment() {

    private val disposables = CompositeDisposable()
    private lateinit var viewModel: OverridePriceViewModel

    companion object Factory {
        /**
         * Create new instance of OverridePriceDialog
         */
        @JvmStatic
        fun newInstance(orderId: Long, orderDetailId: Long): OverridePriceDialog {
            // Ids go in the arguments bundle because the framework keeps fragment arguments when
            // it recreates the fragment.
            val args = Bundle()
            args.putLong(ARG_ORDER_ID, orderId)
            args.putLong(ARG_ORDER_DETAIL_ID, orderDetailId)
            val dialog = OverridePriceDialog()
            dialog.arguments = args
            return dialog
        }

        /**
         * Accepts digits only, including empty, or optional digits plus a dot and one or two
         * decimals: "12", "12.5" and ".99" match, while "12." and "1.234" do not.
         */
        private val PRICE_PATTERN = "^\\d*$|^\\d*[.]\\d{1,2}$".toRegex()

        private const val ARG_ORDER_DETAIL_ID = "ARG_ORDER_DETAIL_ID"
        private const val ARG_ORDER_ID = "ARG_ORDER_ID"
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requested before the layout is inflated, since window features must be requested before
        // the dialog's content is set.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_override_packaged_price, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel =
            ViewModelProviders.of(this, ViewModelFactory()).get(OverridePriceViewModel::class.java)

        // Load dependencies from view model and arguments
        val orderId = arguments!!.getLong(ARG_ORDER_ID)
        // The !! makes the dialog fail if it was built without newInstance.
        val orderDetailId = arguments!!.getLong(ARG_ORDER_DETAIL_ID)
        viewModel.order = viewModel.orderRepository.getOrder(orderId)
        viewModel.detail = viewModel.orderRepository.getOrderDetail(orderDetailId)
        // The !! throws if saveCustomer returns null for this order; the catalog lookup below
        // needs this customer.
        viewModel.customer = viewModel.customerRepository.saveCustomer(viewModel.order)!!
        viewModel.catalogRepository = ZensaNixApp.appComponent.getCustomerAssortment(
            viewModel.customer,
            viewModel.order.type
        )
        val sku = viewModel.detail.sku
        val sellingPack = viewModel.detail.sellPack
        val item = viewModel.catalogRepository.fetchAssortment(sku, sellingPack)
            ?: Transaction().apply {
                description = "Item for SKU ${viewModel.detail.sku}"
                count = 1
                sequence = 999
            }
        viewModel.item = item

        // Pick prices according to price type
        if (viewModel.isRetail) {
            // Retail orders use item.tax as the hint and the detail's retailPrice as the value;
            // other orders use unitCost and listPrice, matching the fields Save writes.
            viewModel.defaultPrice = item.tax
            viewModel.retailPrice = viewModel.detail.retailPrice
        } else {
            viewModel.defaultPrice = viewModel.detail.unitCost
            viewModel.retailPrice = viewModel.detail.listPrice
        }
        viewModel.quantity = viewModel.detail.quantity
        viewModel.minQuantity = viewModel.pricingRules.getMinQuantity(viewModel.order.type) ?: item.count
        // sequence of 0 means "not set": then the sell pack rule is used, and if that is null too
        // the max is 999.
        viewModel.maxQuantity = item.sequence.takeIf { it != 0 } ?: viewModel.pricingRules.getMaxQuantity(viewModel.detail.sellPack) ?: 999
        viewModel.itemName = item.description

    }

    override fun onStart() {
        super.onStart()

        // Select-all on focus lets typing replace the current value instead of appending to it.
        find<EditText>(R.id.edit_price).setSelectAllOnFocus(true)
        find<EditText>(R.id.edit_quantity).setSelectAllOnFocus(true)

        // Set item name with description
        val textItemName: TextView = find(R.id.text_item_name)
        textItemName.text = viewModel.itemName

        // Change label to "Retail" for retail orders
        find<TextView>(R.id.label_price).text = if (viewModel.isRetail) "Retail" else "Price"

        // Limit what can be typed into price and quantity
        find<EditText>(R.id.edit_price).filters = arrayOf(
            InputFilter.LengthFilter(8),
            InputFilters.decimalFilter
        )

        // Three digits at most, which fits the default max quantity of 999.
        find<EditText>(R.id.edit_quantity).filters = arrayOf(
            InputFilter.LengthFilter(3),
            InputFilters.digitsFilter
        )

        find<ImageView>(R.id.button_clear_price).setOnClickListener {
            find<EditText>(R.id.edit_price).setText(null)
        }

        // With no override the field stays empty and the default price shows only as a hint;
        // saving while it is empty stores null as the override.
        find<EditText>(R.id.edit_price).setText(viewModel.retailPrice?.let { PriceFormat.decimalFormat.format(it) })
        find<EditText>(R.id.edit_price).hint = PriceFormat.decimalFormat.format(viewModel.defaultPrice)

        find<EditText>(R.id.edit_quantity).setText(viewModel.quantity.toString())

        // Returns null for an empty or non-numeric quantity field.
        fun parseQuantity() = find<EditText>(R.id.edit_quantity).text?.toString()?.toIntOrNull()

        find<Button>(R.id.button_decrement).setOnClickListener {
            clearErrors()
            // An empty field counts as 0; with min 1 and the field at "1", the new value 0 is
            // below min, so the text stays unchanged.
            var quantity = parseQuantity() ?: 0
            quantity--
            if (viewModel.minQuantity <= quantity) {
                find<EditText>(R.id.edit_quantity).setText(quantity.toString())
            }
        }
        find<Button>(R.id.button_increment).setOnClickListener {
            clearErrors()
            // With max 999 and the field at "999", 1000 exceeds max, so the text stays unchanged;
            // typed values are only checked on Save.
            var quantity = parseQuantity() ?: 0
            quantity++
            if (quantity <= viewModel.maxQuantity) {
                find<EditText>(R.id.edit_quantity).setText(quantity.toString())
            }
        }
        // Wire dialog actions
        find<Button>(R.id.button_dismiss).setOnClickListener { dismiss() }
        find<Button>(R.id.button_save).setOnClickListener {
            clearErrors()
            // Validate price
            val priceString =
                find<EditText>(R.id.edit_price).text?.toString()
                    ?.takeIf { it.isNotEmpty() }
            val quantity = parseQuantity()
            // An empty price is null here, so null?.matches gives null rather than false and skips
            // this check.
            if (priceString?.matches(PRICE_PATTERN) == false) {
                find<EditText>(R.id.edit_price).error = "Price is not a valid format"
                return@setOnClickListener
            }
            if (quantity == null) {
                find<EditText>(R.id.edit_quantity).error = "Quantity is empty or not numeric"
                return@setOnClickListener
            }
            if (quantity > viewModel.maxQuantity) {
                find<EditText>(R.id.edit_quantity).error = "Max quantity is ${viewModel.maxQuantity}"
                return@setOnClickListener
            }
            if (quantity < viewModel.minQuantity) {
                find<EditText>(R.id.edit_quantity).error = "Min quantity is ${viewModel.minQuantity}"
                return@setOnClickListener
            }

            val price = priceString?.toDouble()
            if (viewModel.isRetail) {
                // The value goes into the same field that onCreate read as the current override
                // for this price type.
                viewModel.detail.retailPrice = price
            } else {
                viewModel.detail.listPrice = price
            }
            viewModel.detail.quantity = quantity
            viewModel.orderRepository.saveOrderDetail(viewModel.order, viewModel.detail)
            // Posted only after the detail is saved.
            MainThreadBus.post(LabelRemovedEvent(viewModel.detail))
            dismiss()
        }

        // Show the keyboard when the price field gains focus
        find<EditText>(R.id.edit_price).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Forces the soft keyboard to show whenever the price field gains focus.
                requireDialog().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        // This comes after the focus listener is set, so this focus request also brings up the
        // keyboard.
        find<EditText>(R.id.edit_price).requestFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Each button calls this first, so errors from an earlier attempt do not linger.
     */
    private fun clearErrors() {
        find<EditText>(R.id.edit_price).error = null
        find<EditText>(R.id.edit_quantity).error = null
    }
}
