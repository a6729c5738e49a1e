/*
 * Shows an order's review screen. onCreate reads the order from the intent, gets a
 * ReviewViewModel, and builds a list with three header views above the detail adapter. onStart
 * subscribes to the view model's two request streams, which open "not found" dialogs that close
 * the activity, binds reviewItems to the adapter, and then loads the order. onStop drops those
 * subscriptions and observers, so every start adds them again. A copied order opens in its edit
 * screen.
 */
package net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_order_edit.*
import net.zensanix.app.R
import net.zensanix.app.adapters.OrderDetailAdapter
import net.zensanix.app.dialogs.CopyOrderDialog
import net.zensanix.app.mode.PackagedOrderAction
import net.zensanix.app.status.OrderActionsSection
import net.zensanix.app.status.OrderSummarySection
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.model.Order
import net.zensanix.ui.random_weight.cell.HeaderCellView

class PackagedInventoryReviewActivity : AppCompatActivity(), CopyOrderDialog.CopyOrderListener {

    private lateinit var viewModel: ReviewViewModel

    private lateinit var detailAdapter: OrderDetailAdapter

    private lateinit var summaryWidget: OrderSummarySection
    private lateinit var actionWidget: OrderActionsSection

    private val disposables = CompositeDisposable()
    /**
     * Set in onCreate and cleared after the first onStart, so loadOrder runs once per onCreate and
     * not on every restart.
     */
    private var pendingOrderId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_edit)

        val supportActionBar = supportActionBar!!
        supportActionBar.setDisplayHomeAsUpEnabled(true)

        // The "PARAM_ORDER_ID" extra carries a whole Order parcelable, not an id, and a missing
        // extra throws here.
        val order = intent.getParcelableExtra<Order>(
                "PARAM_ORDER_ID"
        )!!

        val factory = ViewModelFactory()
        viewModel = ViewModelProviders.of(
                this, factory
        ).get(ReviewViewModel::class.java)

        pendingOrderId = order.id

        summaryWidget = OrderSummarySection(
                this, order, list_view_order_details
        )

        actionWidget = OrderActionsSection(
                this, order, list_view_order_details
        )

        list_view_order_details.isFocusable = false

        // The headers are added before the adapter is set, and they appear above its rows in this
        // order: summary, actions, the ITEMS caption.
        list_view_order_details.addHeaderView(summaryWidget.view)
        list_view_order_details.addHeaderView(actionWidget.containerView)
        list_view_order_details.addHeaderView(
                HeaderCellView(
                        baseContext
                ).apply {
                    title.text = "ITEMS"
                }
        )

        detailAdapter = OrderDetailAdapter(
                baseContext
        )

        list_view_order_details.adapter = detailAdapter
    }

    override fun onStart() {
        super.onStart()

        // submitRequests shows the order-not-found dialog and deleteRequests shows the
        // customer-not-found dialog.
        viewModel.submitRequests
                .subscribe(OrderNotFoundHandler(this))
                .addTo(disposables)

        viewModel.deleteRequests
                .subscribe(CustomerNotFoundHandler(this))
                .addTo(disposables)

        viewModel.reviewItems.observe(this, Observer {
            detailAdapter.setItems(it)
        })

        // Loading comes after the subscriptions and observer are in place, so any signal or items
        // produced while loading reach them.
        pendingOrderId?.let { viewModel.loadOrder(it) }
        pendingOrderId = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // This return exits onOptionsItemSelected directly and bypasses the when
                // expression's value.
                return true
            }

            else                -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        super.onStop()

        disposables.clear()
        // Together with clearing disposables, this leaves nothing attached while stopped, matching
        // the re-subscription done in onStart.
        viewModel.reviewItems.removeObservers(this)
    }

    override fun onOrderCopied(newOrder: Order) {
        PackagedOrderAction(newOrder).openEdit(this)
    }

    /**
     * Cancelling a copy leaves this screen unchanged.
     */
    override fun onCopyCancelled() {}

    /**
     * Whether the dialog is dismissed by OK, back or an outside tap, it ends in DismissListener,
     * which finishes the activity.
     */
    private class OrderNotFoundHandler(
            val activity: PackagedInventoryReviewActivity
    ) : Consumer<Unit> {
        override fun accept(value: Unit) {
            AlertDialog.Builder(activity)
                    .setTitle("Order not found")
                    .setPositiveButton("OK", OkListener)
                    .setOnDismissListener(DismissListener(activity))
                    .show()
        }

        private class DismissListener(
                val activity: PackagedInventoryReviewActivity
        ) : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                activity.finish()
            }
        }

        /**
         * This listener does nothing, because the positive button already dismisses the dialog and
         * that dismissal triggers finish.
         */
        private object OkListener : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
        }
    }

    /**
     * Behaves the same as OrderNotFoundHandler, differing only in its title.
     */
    private class CustomerNotFoundHandler(
            val activity: PackagedInventoryReviewActivity
    ) : Consumer<Unit> {
        override fun accept(value: Unit) {
            AlertDialog.Builder(activity)
                    .setTitle("Customer not found")
                    .setPositiveButton("OK", OkListener)
                    .setOnDismissListener(DismissListener(activity))
                    .show()
        }

        private class DismissListener(
                val activity: PackagedInventoryReviewActivity
        ) : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                activity.finish()
            }
        }

        private object OkListener : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
        }
    }
}
