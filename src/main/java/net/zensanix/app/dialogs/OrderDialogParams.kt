/*
 * Bundles an activity, an order DAO helper and app settings so dialog button listeners can reach
 * them. The two nested listeners act on an order's detail according to a checkbox. When it is
 * checked, they act on every detail flagged in any of the order type's alert columns, through a
 * criteria string run against the order's database. When it is unchecked, they act only on the
 * single given detail.
 */
package net.zensanix.app.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.widget.CheckBox
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.repo.AppSettings

class OrderDialogParams(activity: Activity, orderDaoHelper: OrderDaoHelper, settingsManager: AppSettings){
    @JvmField val activity = activity
    @JvmField val orderDaoHelper = orderDaoHelper
    @JvmField val settingsManager = settingsManager

    /**
     * Deletes details when the archive button is pressed: either every alert detail of the order
     * or just orderDetail.
     */
    class ArchiveClickListener(private val params: OrderDialogParams,
                               private val checkBox: CheckBox,
                               private val order: Order,
                               private val orderDetail: LabelItem) : DialogInterface.OnClickListener {

        override fun onClick(d: DialogInterface, which: Int) {
            if (checkBox.isChecked) {
                with(params.orderDaoHelper) {
                    // Nothing is written when the order type has no alert columns or the order's
                    // database has no path.
                    val alertColumns = params.settingsManager.getFieldAlerts(order.type)
                    if (alertColumns.isNotEmpty()) {
                        val path: String? = getDatabase(order)?.path
                        if (path != null) {
                            // Each column passes through ColumnIsNotNullCopy and the results are
                            // joined with " OR ", so two columns give "X OR Y" and a detail
                            // matching either one is affected.
                            val criteriaString = alertColumns.joinToString(separator = " OR ", transform = OrderDaoHelper.ColumnIsNotNullCopy)
                            writeInDatabase(OrderDaoHelper.DeleteAlertDetailsAction(path, criteriaString, order))
                        }
                    }
                }
            } else {
                params.orderDaoHelper.deleteOrderDetail(orderDetail)
            }
        }

    }

    /**
     * Marks details confirmed. Checked applies it to all of the order's alert details, unchecked
     * only to orderDetail.
     */
    class ConfirmClickListener(private val params: OrderDialogParams,
                               private val checkBox: CheckBox,
                               private val order: Order,
                               private val orderDetail: LabelItem) : DialogInterface.OnClickListener {

        override fun onClick(d: DialogInterface, which: Int) {
            if (checkBox.isChecked) {
                with(params.orderDaoHelper) {
                    val alertColumns = params.settingsManager.getFieldAlerts(order.type)
                    if (alertColumns.isNotEmpty()) {
                        val path: String? = getDatabase(order)?.path
                        if (path != null) {
                            // Uses ColumnIsNotNull, not the Copy variant used for archiving, when
                            // building the OR criteria.
                            val criteriaString = alertColumns.joinToString(separator = " OR ", transform = OrderDaoHelper.ColumnIsNotNull)
                            writeInDatabase(OrderDaoHelper.MarkAlertConfirmedAction(path, criteriaString, order))
                        }
                    }
                }
            } else {
                params.orderDaoHelper.writeInDatabase(OrderDaoHelper.MarkDetailConfirmedAction(orderDetail))
            }
        }

    }
}
