/*
 * Shows a dialog that copies an existing order, with its item count, to a customer and order type
 * the user picks. The order is found by the id passed to newInstance, which is the only way
 * arguments reach it. onCreateDialog fills the customer and order-type spinners from the
 * repository and settings. The positive button hands the choices to OrderDaoHelper.copyOrder. The
 * host activity hears the result through CopyOrderListener, and both the cancel button and
 * dismissal end in onCopyCancelled.
 */
package net.zensanix.app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.adapters.CustomerAdapter
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings
import net.zensanix.repository.CustomerRepository

class CopyOrderDialog : DialogFragment() {
    private var listener: CopyOrderListener? = null
    private val settingsManager: AppSettings = ZensaNixApp.settings
    private val customerRepository: CustomerRepository = ZensaNixApp.customerRepository
    private val orderDaoHelper: OrderDaoHelper = OrderDaoHelper.getInstance()

    /**
     * The listener is set only when the host activity implements CopyOrderListener; otherwise both
     * callbacks are silently skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CopyOrderListener) {
            listener = context
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity: FragmentActivity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.dialog_copy_order, null)
        val textCopyMessage = view.findViewById<TextView>(R.id.text_copy_message)!!
        val spinnerCustomers = view.findViewById<Spinner>(R.id.spinner_customers)!!
        val spinnerOrderTypes = view.findViewById<Spinner>(R.id.spinner_order_types)!!
        val checkboxCreateAsTemplate = view.findViewById<CheckBox>(R.id.checkbox_create_as_template)!!
        // The order is reloaded by id rather than passed in, so only a long has to survive in the
        // arguments bundle.
        val order = orderDaoHelper.findOrder(requireArguments().getLong(ARG_ORDER_ID))!!

        // The count picks the plural form and is also the number shown, e.g. 1 gives the singular
        // message and 5 the plural with "5".
        val nItems = orderDaoHelper.countItems(order).toInt()
        textCopyMessage.text = resources.getQuantityString(R.plurals.dialog_copyOrder_nItemsWillBeCopied, nItems, nItems)

        val customers = customerRepository.getAllCustomers()

        // Stays -1 when no customer in the list matches the order's customer.
        var initiallySelectedCustomerIndex = -1
        for (i in customers.indices) {
            if (customers[i].custId == order.customerId) {
                initiallySelectedCustomerIndex = i
                break
            }
        }

        spinnerCustomers.adapter = CustomerAdapter(requireActivity(), customers)
        spinnerCustomers.setSelection(initiallySelectedCustomerIndex)

        // Only order types with the same selling mode as the original are offered, so a copy
        // cannot switch selling mode.
        val originalMode = settingsManager.getSellingMode(order.type)
        val allowedOrderTypes = settingsManager.orderTypes.filter {
            settingsManager.getSellingMode(it) == originalMode
        }
        spinnerOrderTypes.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, allowedOrderTypes)
        // With a single allowed type the spinner is hidden, but its adapter still holds that type,
        // so selectedItem on confirm returns it.
        spinnerOrderTypes.visibility = if (allowedOrderTypes.size > 1) {
            val selectedOrderTypeIndex = allowedOrderTypes.indexOfFirst { allowedOrderType -> allowedOrderType == order.type }
            spinnerOrderTypes.setSelection(selectedOrderTypeIndex)
            View.VISIBLE
        } else {
            View.GONE
        }

        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_copyType, order.getStatus().getLabel(resources).toLowerCase()))
            .setView(view)
            .setPositiveButton(R.string.action_copy) { _, _ ->
                val createAsTemplate = checkboxCreateAsTemplate.isChecked
                val selectedCustomer = spinnerCustomers.selectedItem as Customer
                // The loaded order's type is overwritten with the chosen one before copying, so
                // copyOrder receives the new type through the order object.
                order.type = spinnerOrderTypes.selectedItem as String
                val newOrder = orderDaoHelper.copyOrder(selectedCustomer, order, createAsTemplate)!!
                listener?.onOrderCopied(newOrder)
            }
            .setNegativeButton(R.string.dialog_cancel, CopyOrderDialog.CancelClickListener)
            .create()
    }

    /**
     * The negative button also lands here, because CancelClickListener cancels the dialog, so
     * onCopyCancelled fires for both the button and back/outside dismissal.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCopyCancelled()
    }

    /**
     * A stateless singleton shared by every dialog instance, since it only cancels whichever
     * dialog it is given.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.cancel()
        }
    }

    interface CopyOrderListener {

        fun onOrderCopied(order: Order)

        fun onCopyCancelled()

    }

    companion object {
        private const val ARG_ORDER_ID = "orderID"

        @JvmStatic
        fun newInstance(copyFrom: Order): CopyOrderDialog {
            val args = Bundle()
            args.putLong(ARG_ORDER_ID, copyFrom.id)
            return CopyOrderDialog().apply {
                arguments = args
            }
        }
    }
}
