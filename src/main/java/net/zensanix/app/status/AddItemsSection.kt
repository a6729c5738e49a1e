/*
 * Builds the "add items" panel of an order editing screen. It inflates a layout, looks up the
 * order's customer and catalog once during construction, and wires five tiles to ways of adding
 * items. Three tiles open CatalogOrderActivity with mode 0, 1 or 2, one shows a speed entry
 * dialog, and one asks for the camera permission; launchSoftscanner is the separate step that adds
 * the scanner dialog. Every tile click checks the customer captured at construction and shows a
 * toast when it is null. Both fields are vals, so the panel keeps the customer and catalog found
 * when it was built.
 */
package net.zensanix.app.status

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.activities.CatalogOrderActivity
import net.zensanix.app.customviews.IconActionCell
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.repository.CustomerRepository
import net.zensanix.helpers.PermissionHelper
import net.zensanix.helpers.PermissionHelper.PermissionRequest
import net.zensanix.model.Customer
import net.zensanix.model.Order
import net.zensanix.scanui.ContinuousScanFragment
import net.zensanix.scanui.SingleScanFragment
import net.zensanix.ui.packaged_inventory.edit.SpeedEntryFragment

class AddItemsSection(private val activity: AppCompatActivity, private val order: Order, viewGroup: ViewGroup) : LayoutContainer {
    /**
     * Taken from the activity's support fragment manager and shared by the speed entry dialog and
     * the scanner dialog.
     */
    val fragmentManager: FragmentManager

    val view: View
    /**
     * Null when the repository returns no customer for the order; every tile handler tests this
     * before acting.
     */
    private val customer: Customer?
    private val orderItemSummary: CatalogDatabase?

    override val containerView: View
        get() = view

    init {
        // attachToRoot is false, so the caller must add view to viewGroup itself; viewGroup only
        // supplies layout parameters here.
        view = activity.layoutInflater.inflate(R.layout.activity_order_edit_add_items_section, viewGroup, false)
        fragmentManager = activity.supportFragmentManager

        val customerRepository: CustomerRepository = ZensaNixApp.appComponent.customerRepository()
        customer = customerRepository.saveCustomer(order)
        // Opened only when a customer exists; otherwise it stays null.
        orderItemSummary = customer?.let { CatalogDatabase.openCatalog(it, order.type) }

        // Browse catalog tile
        val browseCatalogTile = view.findViewById<IconActionCell>(R.id.cell_browse_catalog)
        // Falls back to a count of 0 when either the customer or the catalog is null.
        browseCatalogTile.setDescription(activity.getString(R.string.n_items, orderItemSummary?.countSkus() ?: 0))
        browseCatalogTile.setOnClickListener {
            if (customer != null) {
                // Mode 0 is used for browsing; the search and filter tiles pass the same arguments
                // except this mode value, 1 and 2.
                CatalogOrderActivity.start(activity, getDisplayName(this), 0, customer, order, null, null, true)
            } else {
                Toast.makeText(activity, R.string.customer_unavailable, Toast.LENGTH_SHORT).show()
            }
        }

        // Search catalog tile
        val searchCatalogTile = view.findViewById<IconActionCell>(R.id.cell_search_catalog)
        searchCatalogTile.setOnClickListener {
            if (customer != null) {
                CatalogOrderActivity.start(activity, getDisplayName(this), 1, customer, order, null, null, true)
            } else {
                Toast.makeText(activity, R.string.customer_unavailable, Toast.LENGTH_SHORT).show()
            }
        }

        // Filters tile
        val filtersTile = view.findViewById<IconActionCell>(R.id.cell_search_filters)
        // Because && short-circuits, getOrderCount is only called when a customer exists.
        val canUseFilters = customer != null && customerRepository.getOrderCount(customer) > 0
        // Shown only when the order is sendable and the customer has at least one order; for
        // example, a sendable order whose customer has an order count of 0 hides the tile.
        filtersTile.visibility = if (!order.isSendable || !canUseFilters) View.GONE else View.VISIBLE
        filtersTile.setOnClickListener {
            if (customer != null) {
                CatalogOrderActivity.start(activity, getDisplayName(this), 2, customer, order, null, null, true)
            } else {
                Toast.makeText(activity, R.string.customer_unavailable, Toast.LENGTH_SHORT).show()
            }
        }

        // Scanner tile
        val scannerTile = view.findViewById<IconActionCell>(R.id.cell_scan_using_camera)
        scannerTile.setOnClickListener {
            if (customer != null) {
                // Only asks for the permission here; the scanner itself is opened by
                // launchSoftscanner.
                PermissionHelper.requestWithRationale(activity, PermissionRequest.USE_SOFTSCANER)
            } else {
                Toast.makeText(activity, R.string.customer_unavailable, Toast.LENGTH_SHORT).show()
            }
        }

        // Speed entry tile
        val speedEntryTile = view.findViewById<IconActionCell>(R.id.cell_speed_entry)
        speedEntryTile.setOnClickListener {
            if (customer != null) {
                val fragment = SpeedEntryFragment.newInstance(order, customer)
                fragment.show(fragmentManager, "QuickEntry")
            } else {
                Toast.makeText(activity, R.string.customer_unavailable, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Opens the camera scanner (continuous or single, as the settings say) once the permission is granted. */
    fun launchSoftscanner() {
        // The app settings are read on each call, so a changed setting takes effect on the next
        // scan.
        val scanFragment: DialogFragment = if (ZensaNixApp.appComponent.appSettings().isContinuousScanEnabled())
            ContinuousScanFragment() else SingleScanFragment()
        // Added as a tagged fragment with no container; commitAllowingStateLoss lets the commit
        // run after the activity's state is saved, but then this transaction is not kept if that
        // state is restored.
        fragmentManager.beginTransaction().add(scanFragment, "SoftScan").commitAllowingStateLoss()
    }

    companion object {
        // Falls back to a fixed label when the order has no name
        @JvmStatic
        fun getDisplayName(section: AddItemsSection): String = section.order.name.ifEmpty { "Unnamed order" }
    }
}
