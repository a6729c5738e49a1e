/*
 * Shows an order for editing as a list view whose headers are a summary section, an actions
 * section, an add-items section and an "ITEMS" title, followed by one adapter row per order
 * detail. onCreate reads the order extra, builds the headers and routes every row callback to the
 * view model. onStart pushes settings into the adapter, observes state, subscribes to the view
 * model's subjects and starts the view model for the order. onResume reloads only once loading has
 * succeeded, and onStop drops the subscriptions made in onStart so the next start can rebuild
 * them.
 */
package net.zensanix.ui.packaged_inventory.pages.packaged_inventory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_order_edit.*
import net.zensanix.app.R
import net.zensanix.app.adapters.OrderDetailAdapter2
import net.zensanix.app.dialogs.CopyOrderDialog
import net.zensanix.app.fragments.OrderSettingsDialog
import net.zensanix.app.mode.PackagedOrderAction
import net.zensanix.app.status.AddItemsSection
import net.zensanix.app.status.OrderActionsSection
import net.zensanix.app.status.OrderSummarySection
import net.zensanix.di.component.ViewModelFactory
import net.zensanix.helpers.PermissionHelper
import net.zensanix.model.Order
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceDialog
import net.zensanix.ui.random_weight.cell.HeaderCellView

class PackagedInventoryActivity : AppCompatActivity(), CopyOrderDialog.CopyOrderListener {
    private val disposables = CompositeDisposable()

    private lateinit var viewModel: PackagedInventoryViewModel
    private lateinit var summaryWidget: OrderSummarySection
    private lateinit var actionWidget: OrderActionsSection
    private lateinit var addItemsWidget: AddItemsSection
    private lateinit var detailAdapter: OrderDetailAdapter2

    private var overridePriceDialog: OverridePriceDialog? = null
    /**
     * Holds the order id until the first onStart hands it to startup; it is then nulled so later
     * restarts of the activity do not start the view model again.
     */
    private var pendingOrderId: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_edit)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The order extra is required; if it is missing, the non-null assertion throws before
        // anything else is set up.
        val order = intent.getParcelableExtra<Order>("PARAM_ORDER")!!

        viewModel = ViewModelProviders.of(this, ViewModelFactory()).get(PackagedInventoryViewModel::class.java)
        pendingOrderId = order.id

        summaryWidget = OrderSummarySection(this, order, list_view_order_details)
        actionWidget = OrderActionsSection(this, order, list_view_order_details)
        addItemsWidget = AddItemsSection(this, order, list_view_order_details)

        list_view_order_details.isFocusable = false
        // These four headers come before every adapter row, so headerViewsCount is the offset used
        // later to turn an adapter index into a list position.
        list_view_order_details.addHeaderView(summaryWidget.view)
        list_view_order_details.addHeaderView(actionWidget.containerView)
        list_view_order_details.addHeaderView(addItemsWidget.view)

        list_view_order_details.addHeaderView(HeaderCellView(baseContext).apply {
            title.text = "ITEMS"
        })

        // The expand callback toggles the sku in the view model and copies the whole expanded set
        // back into the adapter. It then redraws every row and returns the new expanded state of
        // that sku to the adapter.
        detailAdapter = OrderDetailAdapter2(baseContext, { detail -> viewModel.increaseDetailQuantity(detail) }, { detail -> viewModel.decreaseDetailQuantity(detail) }, { detail, quantity -> viewModel.updateDetailQuantity(detail, quantity) }, { detail -> detail.quantity }, { detail -> viewModel.removeDetail(detail) }, { detail, sellingPack -> viewModel.updateLabelItemPackaging(detail, sellingPack) }, { detail ->
            val isExpanded = viewModel.toggleExpand(detail.sku)
            detailAdapter.expandedSkus = viewModel.expanded
            detailAdapter.notifyDataSetChanged()
            isExpanded
        }, { detail -> showOverridePriceDialog(order.id, detail.id) }, { detail, field, checked -> viewModel.toggleItemField(detail, field, checked) })
        list_view_order_details.adapter = detailAdapter
    }

    override fun onStart() {
        super.onStart()

        detailAdapter.expandedSkus = viewModel.expanded
        detailAdapter.extraFields = viewModel.settingsManager.extraFields
        detailAdapter.extendedExtraFields = viewModel.settingsManager.extendedExtraFields
        detailAdapter.flagConfig = viewModel.settingsManager.flagConfiguration

        // Clearing earlier observers first keeps repeated onStart calls from stacking one extra
        // observer per start.
        viewModel.stateLiveData.removeObservers(this)
        viewModel.stateLiveData.observe(this, Observer { state ->
            summaryWidget.subscribeToTotals()
            // Each detail is paired with the items stored under its sku, or with an empty list
            // when the map has no entry for it.
            detailAdapter.setItems(state.details.map { detail -> detail to (state.items[detail.sku] ?: emptyList()) })
        })

        viewModel.finishSubject.subscribe {
            AlertDialog.Builder(this)
                    .setMessage("Order not found")
                    .setPositiveButton("OK") { _, _ -> }
                    .setOnDismissListener { finish() }
                    .show()
        }.addTo(disposables)
        viewModel.reloadSubject.subscribe {
            AlertDialog.Builder(this)
                    .setMessage("Customer not found")
                    .setPositiveButton("OK") { _, _ -> }
                    .setOnDismissListener { finish() }
                    .show()
        }.addTo(disposables)

        // The 100 ms delay and the switch to the main thread let the list settle before scrolling.
        // If no row has the sku, indexOfFirst returns -1 and the selection lands on the last
        // header. For example, with four headers and the sku in row index 2, the selection is
        // position 6.
        viewModel.skuSubject.delay(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { sku ->
            val index = detailAdapter.items.indexOfFirst { (detail, _) -> detail.sku == sku }

            list_view_order_details.setSelection(list_view_order_details.headerViewsCount + index)
        }.addTo(disposables)

        // The view model can ask for the price override dialog through this subject, just as a
        // row's callback can.
        viewModel.idPairSubject.subscribe { (orderID, detailID) -> showOverridePriceDialog(orderID, detailID) }.addTo(disposables)

        // The view model is started only on the first onStart, because pendingOrderId is cleared
        // right after.
        pendingOrderId?.let { viewModel.startup(it) }
        pendingOrderId = null

        if (viewModel.settingsManager.keepScreenOn()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onResume() {
        super.onResume()
        // Nothing was loaded when the order or its customer was not found; their dialogs close the
        // screen.
        if (!viewModel.loaded) return

        // Details are re-read and the state is published again, which refreshes the observer set
        // up in onStart.
        viewModel.reloadDetails()
        viewModel.publishState()

        summaryWidget.subscribeToTotals()
    }

    override fun onStop() {
        super.onStop()

        // clear() rather than dispose() keeps the composite usable, so onStart can add fresh
        // subscriptions after the activity stops and starts again.
        disposables.clear()
        // The totals subscription is held by the summary section and is ended here. onResume and
        // each state update subscribe it again.
        summaryWidget.subscription?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_order_edit, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                OrderSettingsDialog.newInstance(viewModel.order.type).show(supportFragmentManager, "OrderSettingsDialog")
                true
            }

            R.id.action_soft_scan -> {
                PermissionHelper.requestWithRationale(this, PermissionHelper.PermissionRequest.USE_SOFTSCANER)
                true
            }

            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // The request code is used as an index into the PermissionRequest values, so a code
        // outside that range throws here.
        val req = PermissionHelper.PermissionRequest.values()[requestCode]
        val result = PermissionHelper.resultFor(grantResults)

        // Only the soft-scanner request is handled. A grant launches the scanner and any other
        // result shows a toast.
        if (req == PermissionHelper.PermissionRequest.USE_SOFTSCANER &&
                result == PermissionHelper.PERMISSION_GRANTED) {

            addItemsWidget.launchSoftscanner()

        } else if (req == PermissionHelper.PermissionRequest.USE_SOFTSCANER) {

            Toast.makeText(this, "Camera permissions are not granted", Toast.LENGTH_SHORT).show()

        }
    }

    private fun showOverridePriceDialog(orderID: Long, detailID: Long) {
        // Any open override dialog is dismissed first, so at most one is shown at a time.
        overridePriceDialog?.dismiss()

        overridePriceDialog = OverridePriceDialog.newInstance(orderID, detailID)
        overridePriceDialog?.show(supportFragmentManager, "OVERRIDE_PRICE")
    }

    override fun onOrderCopied(newOrder: Order) {
        // A copied order is opened straight away in its own edit screen.
        PackagedOrderAction(newOrder).openEdit(this)
    }

    override fun onCopyCancelled() {}
}
