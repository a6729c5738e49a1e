/*
 * Builds the order summary panel: it inflates the layout, takes settings, the order store and a
 * customer from the app component, then fills each summary cell's title and value from the order.
 * The delivery date, PO, name and comment cells open edit dialogs only while the order is
 * sendable. Each save writes the order through the repository and then rewrites that cell's text
 * directly. Totals arrive asynchronously from OrderPricing on the main thread and fill the count,
 * cost and surcharge/discount message views. The listener classes in this package reach back into
 * the section's activity, order, repository and container view, which is why those members are
 * internal.
 */
package net.zensanix.app.status

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.ViewDismissListener
import net.zensanix.app.CustomerSummary
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.customviews.SummaryCell
import net.zensanix.app.dialogs.CustomerDetailsDialog
import net.zensanix.app.dialogs.DateRangeHolder
import net.zensanix.repository.DataStore
import net.zensanix.helpers.DateUtils2
import net.zensanix.helpers.DateUtils2.DATE_FORMAT
import net.zensanix.helpers.PriceFormat
import net.zensanix.loading.OrderTotals
import net.zensanix.loading.OrderPricing
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings

class OrderSummarySection(internal val activity: AppCompatActivity, internal val order: Order, viewGroup: ViewGroup) : LayoutContainer {
    override val containerView: View
    val view: View get() = containerView
    private val fragmentManager: FragmentManager
    private val strings: AppSettings
    internal val orderRepository: DataStore
    /**
     * Fetched once at construction and may be null; every customer-based value below has a
     * fallback for that case.
     */
    private val customer: Customer?

    var subscription: Disposable? = null

    /**
     * The order total below which the surcharge message shows. It comes from the customer's
     * creditBalance, or 0.0 with no customer, and a value of 0 or less switches the check off.
     */
    private val surchargeThreshold: Double
        get() = if(customer != null) customer.creditBalance else 0.0

    /**
     * The discount boundary, taken from the customer's lastPayment. It is 0.0 with no customer,
     * and a value of 0 or less switches off both discount messages.
     */
    private val discountThreshold: Double
        get() = if(customer != null) customer.lastPayment else 0.0

    init {
        this.containerView = activity.layoutInflater.inflate(R.layout.activity_order_edit_summary_section, viewGroup, false)
        this.fragmentManager = activity.supportFragmentManager
        this.strings = ZensaNixApp.appComponent.getAppContext()
        this.orderRepository = ZensaNixApp.appComponent.orderStore()
        this.customer = ZensaNixApp.appComponent.customers().saveCustomer(order)

        // Only starts the pricing subscription; the count and cost cells get their values in its
        // callback, not here.
        subscribeToTotals()

        // The confirmation cell is made visible only for sent orders; otherwise it keeps its
        // layout visibility.
        if (order.isSent) {
            val confirmationNumber = containerView.findViewById<SummaryCell>(R.id.cell_confirmation_number)
            confirmationNumber.description = order.confirmation
            confirmationNumber.visibility = View.VISIBLE
        }

        // The delivery date shows only when settings enable it for this order type and the order
        // is not a template; in every other case the cell is hidden explicitly.
        if (strings.isDeliveryDateEnabled(order.type) && !order.isTemplate) {
            val cellDeliveryDate = containerView.findViewById<SummaryCell>(R.id.cell_delivery_date)
            cellDeliveryDate.title = strings.deliveryDateTitle()

            val printedDate = order.printedDate
            // must check if printedDate is null first
            val formattedDate = if (printedDate == null) "" else DATE_FORMAT.format(printedDate)
            cellDeliveryDate.description = formattedDate
            cellDeliveryDate.visibility = View.VISIBLE

            // The same pattern repeats for the PO, name and comment cells: sendable orders get a
            // live listener, other orders get a no-op listener and lose the edit indicator.
            if (order.isSendable) {
                cellDeliveryDate.setOnClickListener { showDeliveryDatePicker() }
            } else {
                cellDeliveryDate.setOnClickListener(DisabledClickListener)
                cellDeliveryDate.isEditIndicatorDisplayed = false
            }
        } else {
            val cellDeliveryDate = containerView.findViewById<SummaryCell>(R.id.cell_delivery_date)
            cellDeliveryDate.visibility = View.GONE
        }

        val orderTitle = containerView.findViewById<TextView>(R.id.textView_order_summary_title)
        // Upper-casing with Locale.ENGLISH keeps the title independent of the device locale, for
        // example Turkish dotted-i rules.
        orderTitle.text = activity.getString(R.string.order_summary_title, order.type.toUpperCase(Locale.ENGLISH))

        val cellLineCount = containerView.findViewById<SummaryCell>(R.id.cell_line_count)
        cellLineCount.title = strings.lineCountTitle()

        val cellPieceCount = containerView.findViewById<SummaryCell>(R.id.cell_piece_count)
        cellPieceCount.title = strings.pieceCountTitle()

        val cellApproximateCost = containerView.findViewById<SummaryCell>(R.id.cell_approximate_cost)
        cellApproximateCost.title = strings.approximateCostTitle()

        val cellCustomer = containerView.findViewById<SummaryCell>(R.id.cell_customer)
        cellCustomer.title = strings.customerTitle()
        cellCustomer.description = customer?.displayName
        // The dialog is built on every tap, but it is shown only when CustomerSummary finds extra
        // field lines; otherwise a long toast warns that there is no information.
        cellCustomer.setOnClickListener {
            val dialog = CustomerDetailsDialog.newInstance(customer)
            val detailsHandler = CustomerSummary(strings, customer)

            if (detailsHandler.extraFieldLines.isNotEmpty()) {
                dialog.show(fragmentManager, "TEMP")
            } else {
                Toast.makeText(activity, R.string.no_customer_information_warning, Toast.LENGTH_LONG).show()
            }
        }

        val cellOrderType = containerView.findViewById<SummaryCell>(R.id.cell_order_type)
        cellOrderType.title = strings.orderTypeTitle()
        cellOrderType.description = order.type

        val cellPo = containerView.findViewById<SummaryCell>(R.id.cell_po)
        cellPo.title = strings.poTitle()
        cellPo.description = order.po

        // Each save callback updates the in-memory order first, then persists it, then looks the
        // cell up again and writes the new text into it.
        if (order.isSendable) {
            cellPo.setOnClickListener {
                showTextEditDialog("Add PO", order.po) {
                    order.po = it
                    orderRepository.save(order)
                    containerView.findViewById<SummaryCell>(R.id.cell_po).description = it
                }
            }
        } else {
            cellPo.setOnClickListener(DisabledPoClickListener)
            cellPo.isEditIndicatorDisplayed = false
        }

        val cellOrderName = containerView.findViewById<SummaryCell>(R.id.cell_order_name)
        cellOrderName.title = strings.orderNameTitle()
        cellOrderName.description = order.name

        if (order.isSendable) {
            cellOrderName.setOnClickListener {
                showTextEditDialog("Rename order", order.name) {
                    order.name = it
                    orderRepository.save(order)
                    containerView.findViewById<SummaryCell>(R.id.cell_order_name).description = it
                }
            }
        } else {
            cellOrderName.setOnClickListener(DisabledOrderNameClickListener)
            cellOrderName.isEditIndicatorDisplayed = false
        }

        val cellComment = containerView.findViewById<SummaryCell>(R.id.cell_comment)
        cellComment.title = strings.commentTitle()
        cellComment.description = order.comment

        if (order.isSendable) {
            cellComment.setOnClickListener {
                showTextEditDialog("Add Comment", order.comment) {
                    order.comment = it
                    orderRepository.save(order)
                    containerView.findViewById<SummaryCell>(R.id.cell_comment).description = it
                }
            }
        } else {
            cellComment.setOnClickListener(DisabledCommentClickListener)
            cellComment.isEditIndicatorDisplayed = false
        }

        val priceType = order.priceType
        // The pricing-type cell is revealed only when the order has a price type; otherwise it
        // keeps its layout visibility.
        if (priceType != null) {
            val priceTypeCell = containerView.findViewById<SummaryCell>(R.id.cell_pricing_type)
            priceTypeCell.visibility = View.VISIBLE
            containerView.findViewById<SummaryCell>(R.id.cell_pricing_type).description = priceType.label
        }

        val disclaimer = strings.disclaimer()
        // With no disclaimer from settings, the view keeps whatever text the layout gives it.
        if (disclaimer != null) {
            val disclaimerText = containerView.findViewById<TextView>(R.id.disclaimer)
            disclaimerText.text = disclaimer
        }
    }

    /**
     * Can be called again to recompute totals; any stored subscription is disposed before the
     * field is replaced.
     */
    fun subscribeToTotals() {
        if (subscription != null) {
            subscription!!.dispose()
        }

        // Results are moved to the main thread because the callback writes to views. Every
        // emission rewrites all three total cells.
        subscription = OrderPricing.getOrderInfo(order)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<OrderTotals> { orderInfo ->
                    val lineCount = orderInfo.lineCount
                    val pieceCount = orderInfo.pieceCount
                    val approximateCost = orderInfo.approximateCost

                    // The cost is formatted with the shared currency format, and the counts are
                    // plain toString values.
                    containerView.findViewById<SummaryCell>(R.id.cell_approximate_cost).description = PriceFormat.currencyFormat.format(approximateCost)
                    containerView.findViewById<SummaryCell>(R.id.cell_piece_count).description = pieceCount.toString()
                    containerView.findViewById<SummaryCell>(R.id.cell_line_count).description = lineCount.toString()

                    // end total calculation

                    if (order.type != "Order") {
                        // Only a type exactly equal to "Order" (case-sensitive) gets a message;
                        // return@Consumer skips the threshold checks for every other type.
                        containerView.findViewById<TextView>(R.id.surcharge_discount_message).visibility = View.GONE
                        return@Consumer
                    }

                    // The checks run in this order, so surcharge wins: with surcharge threshold
                    // 100, discount threshold 200 and a total of 80, only the surcharge message
                    // shows.
                    if (isBelowSurchargeThreshold(approximateCost)) {
                        with(containerView.findViewById<TextView>(R.id.surcharge_discount_message)) {
                            visibility = View.VISIBLE
                            // The amount shown is the customer's balance, or 0.0 with no customer,
                            // not the threshold itself.
                            text = activity.getString(R.string.surcharge_message, PriceFormat.formatCurrency(customer?.balance ?: 0.0))
                        }
                    } else if (isBelowDiscountThreshold(approximateCost)) {
                        with(containerView.findViewById<TextView>(R.id.surcharge_discount_message)) {
                            visibility = View.VISIBLE
                            // Example: discount threshold 200 and total 150 give 50.0 still to
                            // buy.
                            val additionalPurchase = discountThreshold - approximateCost
                            text = activity.getString(R.string.discount_message_below, PriceFormat.formatCurrency(additionalPurchase))
                        }
                    } else if (isAboveDiscountThreshold(approximateCost)) {
                        with(containerView.findViewById<TextView>(R.id.surcharge_discount_message)) {
                            visibility = View.VISIBLE
                            // The customer is non-null here, because a positive discountThreshold
                            // can only come from a customer.
                            text = activity.getString(R.string.discount_message_receiving, PriceFormat.currencyFormat.format(customer?.outstanding))
                        }
                    } else {
                        // Reached with no customer, when both thresholds are 0 or less, or when
                        // only a surcharge threshold is set and the total is at or above it.
                        containerView.findViewById<TextView>(R.id.surcharge_discount_message).visibility = View.GONE
                    }
                })
    }

    /**
     * The comparison is strict: with a threshold of 100, a total of exactly 100 gets no surcharge.
     */
    private fun isBelowSurchargeThreshold(orderTotal: Double): Boolean {
        return surchargeThreshold > 0 && orderTotal < surchargeThreshold
    }

    private fun isBelowDiscountThreshold(orderTotal: Double): Boolean {
        return discountThreshold > 0 && orderTotal < discountThreshold
    }

    /**
     * This is the complement of isBelowDiscountThreshold for positive thresholds: a total equal to
     * the threshold, such as 200 against 200, counts as receiving the discount.
     */
    private fun isAboveDiscountThreshold(orderTotal: Double): Boolean {
        return discountThreshold > 0 && orderTotal >= discountThreshold
    }

    /**
     * Opens a date picker whose earliest day is tomorrow. Save validates the chosen date again,
     * clear nulls the printed date, and the neutral button only closes the dialog.
     */
    private fun showDeliveryDatePicker() {
        val tomorrow = DateUtils2.tomorrow()
        val lastAttemptDate = order.lastAttemptDate
        // The picker opens on the order's last attempt date if there is one, otherwise on
        // tomorrow.
        val startingDate = if (lastAttemptDate == null) {
            tomorrow
        } else GregorianCalendar().apply { time = lastAttemptDate }

        val drh = DateRangeHolder(activity)
        drh.toDate = tomorrow
        drh.fromDate = startingDate

        val picker = DatePicker(drh.activity)
        drh.fromDate?.let {
            picker.updateDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
        }
        // minDate stops the user from picking days before tomorrow.
        drh.toDate?.let { picker.minDate = it.timeInMillis }
        // An upper bound is applied only when the holder reports a selectedDate.
        drh.selectedDate?.let { picker.maxDate = it.timeInMillis }

        // The same tomorrow calendar is handed to the save listener, so the dialog's bound and the
        // save check agree.
        AlertDialog.Builder(activity)
                .setTitle(R.string.set_delivery_date_dialog_title)
                .setView(picker)
                .setPositiveButton(R.string.dialog_save, SaveDeliveryDateListener(this, picker, tomorrow))
                .setNegativeButton(R.string.dialog_clear, ClearDeliveryDateListener(this))
                .setNeutralButton(R.string.dialog_cancel, null)
                .show()
    }

    /**
     * Shows a single-line edit dialog seeded with initialText and hands the edited string to
     * onSave when Save is pressed; Cancel discards it.
     */
    private fun showTextEditDialog(title: String, initialText: String, onSave: (String) -> Unit) {
        val editText = EditText(activity)
        editText.append(initialText)
        // Set after the initial text is appended, so the filter caps typed input at 255 characters
        // but does not trim the existing text.
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(255))
        editText.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        val imm = activity.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the soft keyboard open as the dialog appears, and dismissal is handed to
        // ViewDismissListener with this section's view.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.dialog_save, SaveTextListener(onSave, editText))
                .setNegativeButton(R.string.dialog_cancel, null)
                .setOnDismissListener(ViewDismissListener(activity, containerView))
                .show()
    }

    companion object
}
