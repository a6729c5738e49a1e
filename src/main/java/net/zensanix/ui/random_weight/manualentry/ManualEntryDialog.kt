/*
 * Shows a dialog for entering a label item by PLU, price and weight. It either adds a new item to
 * an order or, when a detail id is passed, edits an existing one. newInstance packs the ids into
 * arguments, and onCreate reads them back and hands them to the view model, which looks up the
 * order and detail straight away. onStart fills and filters the fields, validates input on save
 * and subscribes to the view model's outcome streams. onStop drops those subscriptions, so they
 * are rebuilt on every start.
 */
package net.zensanix.ui.random_weight.manualentry

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.dialog_manual_item_entry.*
import n25c.net.printing.dialog.DialogSize
import n25c.net.printing.dialog.DialogSizing
import net.zensanix.app.InputFilters
import net.zensanix.app.R
import net.zensanix.di.component.ViewModelFactory

class ManualEntryDialog : DialogFragment() {

    private lateinit var viewModel: ManualEntryViewModel

    private var orderDetailId: Long? = null
    private val disposables = CompositeDisposable()

    companion object Factory {

        // Price is either digits only or digits with a dot and one or two decimals: "12", "12.5"
        // and ".99" pass, while "12.345" and "12." fail.
        private val priceRegex = Regex("^\\d*$|^\\d*[.]\\d{1,2}$")
        // Weight allows any number of decimals after the dot, so "0.125" passes, but a trailing
        // dot as in "3." still fails.
        private val weightRegex = Regex("^\\d*$|^\\d*[.]\\d+$")

        fun newInstance(orderId: Long, orderDetailId: Long?): ManualEntryDialog {
            val dialog = ManualEntryDialog()

            val args = Bundle()
            args.putLong("ARG_ORDER_ID", orderId)
            // A null detail id leaves the key out entirely, and onCreate reads that back as null,
            // which means add mode.
            orderDetailId?.let {
                args.putLong("ARG_ORDER_DETAIL_ID", it)
            }

            dialog.arguments = args

            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_manual_item_entry, container, false)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this, ViewModelFactory())[ManualEntryViewModel::class.java]

        val orderId = arguments?.getLong("ARG_ORDER_ID")
        // An absent key yields the -1 default, which takeIf turns into null, so the dialog adds
        // rather than edits.
        val orderDetailId = arguments?.getLong("ARG_ORDER_DETAIL_ID", -1L)?.takeIf { it != -1L }
        this.orderDetailId = orderDetailId

        // Without arguments the order id falls back to 0. The view model acts only on its first
        // initialize call, so a recreated dialog that gets the same view model does not look
        // anything up again.
        viewModel.initialize(orderId ?: 0L, orderDetailId)
    }

    override fun onStart() {
        super.onStart()

        DialogSizing.applySize(dialog, DialogSize.PercentSize(0.9f), DialogSize.MatchParentSize())

        // Set up individual label editing if the orderDetailId is not null
        if (orderDetailId != null) {
            check_create_multiple.visibility = View.GONE
            // The detail was loaded synchronously during initialize in onCreate, so it is already
            // set here; if that lookup failed it is null and the fields stay blank.
            viewModel.detail?.let {
                edit_plu.setText(it.sku)
                edit_price.setText(it.unitCost.toString())
                edit_weight.setText(it.weight.toString())
            }
        }

        edit_plu.filters = arrayOf(InputFilter.LengthFilter(20), InputFilters.symbolFilter)
        edit_price.filters = arrayOf(InputFilter.LengthFilter(20), InputFilters.decimalFilter)
        edit_weight.filters = arrayOf(InputFilter.LengthFilter(20), InputFilters.decimalFilter)

        // Errors are cleared first, then the checks run in order and only the first failure is
        // flagged, so at most one field shows an error per tap.
        button_save.setOnClickListener {
            edit_plu.error = null
            edit_price.error = null
            edit_weight.error = null

            val plu = edit_plu.text?.toString()?.takeIf(String::isNotEmpty)
            val price = edit_price.text?.toString()?.takeIf(String::isNotEmpty)
            val weight = edit_weight.text?.toString()?.takeIf(String::isNotEmpty)

            when {
                plu.isNullOrEmpty() -> edit_plu.error = "PLU is empty"
                price.isNullOrEmpty() -> edit_price.error = "Price is empty"
                !price.matches(priceRegex) -> edit_price.error = "Price is not a valid format"
                weight.isNullOrEmpty() -> edit_weight.error = "Weight is empty"
                !weight.matches(weightRegex) -> edit_weight.error = "Weight is not a valid format"
                else -> {
                    val itemInput = ManualEntryViewModel.Item(plu, price.toDouble(), weight.toDouble())
                    // The checkbox only matters when adding; in edit mode it is hidden and the
                    // view model updates the detail instead.
                    viewModel.saveItem(itemInput, check_create_multiple.isChecked)
                }
            }
        }

        // orderNotFound and itemNotFound replay their last event to each new subscriber, so an
        // error raised during onCreate still reaches this later subscription.
        viewModel.orderNotFound.subscribe {
            Toast.makeText(
                    context,
                    "An unexpected error occurred: Order not found.",
                    Toast.LENGTH_SHORT).show()
            disableInputs()
        }.addTo(disposables)

        viewModel.itemNotFound.subscribe {
            Toast.makeText(
                    context,
                    "An unexpected error occurred: Item not found.",
                    Toast.LENGTH_SHORT).show()
            disableInputs()
        }.addTo(disposables)

        // saved closes the dialog, whereas reset keeps it open and clears the fields for the next
        // entry.
        viewModel.saved.subscribe {
            dismiss()
        }.addTo(disposables)

        viewModel.reset.subscribe {
            resetFields()
        }.addTo(disposables)
    }

    override fun onStop() {
        super.onStop()
        // clear, unlike dispose, keeps the container usable, so the next onStart can add fresh
        // subscriptions to it.
        disposables.clear()
    }

    private fun disableInputs() {
        edit_plu.isEnabled = false
        edit_weight.isEnabled = false
        button_save.isEnabled = false
    }

    private fun resetFields() {
        edit_plu.setText(null)
        edit_weight.setText(null)
        edit_price.setText(null)
        // Focus returns to the PLU field so the next item can be typed straight away.
        edit_plu.requestFocus()
    }
}
