/*
 * Holds the state of an edit screen as plain mutable fields. Callers fill and read these fields,
 * and the class adds no logic of its own beyond the derived isRetail flag.
 */
package net.zensanix.ui.packaged_inventory.edit

import androidx.lifecycle.ViewModel
import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.SellingMode
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction

class PackagedInventoryEditViewModel : ViewModel() {
    val settingsManager = ZensaNixApp.appComponent.apiService
    val itemRepository = OrderDaoHelper.getInstance()
    val configRepository = ZensaNixApp.appComponent.syncManager

    enum class SortMode {
        SKU,
        QUANTITY,
        PRICE
    }

    /**
     * This must be assigned before isRetail is read, because reading an unassigned lateinit
     * property throws UninitializedPropertyAccessException.
     */
    lateinit var order: Order
    var filter: CatalogDatabase? = null
    var detailRepository: SellingMode? = null

    var skuFilter: String? = null
    var minQuantity: Int? = null
    var maxQuantity: Int? = null
    var note: String? = null

    var reason: String? = null
    var code: String? = null

    /**
     * The defaults describe a fresh screen: it is sorted by SKU, has an empty search and no rows,
     * nothing is selected, and editing is off.
     */
    var sortMode = SortMode.SKU
    var searchQuery = ""
    var items = emptyList<Transaction>()
    var orderDetail: LabelItem? = null
    var selectedItem: Transaction? = null
    var editable = false

    /**
     * This is recomputed from order on every read, so it follows any later change to
     * order.priceType.
     */
    val isRetail: Boolean
        get() = order.priceType == Order.PriceType.RETAIL
}
