/*
 * Holds the mutable state of a speed-entry order dialog as a ViewModel with no methods of its own,
 * so callers read and write its fields directly. Customer, order and orderType must be assigned
 * before use. Mode starts at SKU, the quantity bounds and selections start null, and the two lazy
 * flags take their values from the settings manager.
 */
package net.zensanix.ui.order

import androidx.lifecycle.ViewModel
import net.zensanix.app.ZensaNixApp
import net.zensanix.catalog.SellingMode
import net.zensanix.dao.impls.CatalogDatabase
import net.zensanix.dao.impls.OrderDaoHelper
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Transaction

class SpeedEntryDialogViewModel : ViewModel() {
    enum class EditMode { SKU, QUANTITY }

    var cart: CatalogDatabase? = null
    /**
     * customer, order and orderType are lateinit: reading any of them before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var customer: Customer
    lateinit var order: Order
    lateinit var orderType: SellingMode
    var itemCode: String? = null
    var itemName: String? = null

    var lastSku: String? = null

    /**
     * These three references are fetched once, when the ViewModel is constructed.
     */
    val settingsManager = ZensaNixApp.settings
    val userSession = OrderDaoHelper.getInstance()
    val cartRepository = ZensaNixApp.repository

    /**
     * Starts in SKU entry; only SKU and QUANTITY exist.
     */
    var mode: EditMode = EditMode.SKU

    var minQuantity: Int? = null
    var maxQuantity: Int? = null
    var stepQuantity: Int? = null

    var selectedItem: LabelItem? = null
    var selectedVariant: Transaction? = null

    var pendingOverwrite: Boolean = false

    /**
     * Filter starts empty and items starts as an empty list until a caller assigns results.
     */
    var filter: String = ""
    var items: List<Transaction> = emptyList()

    // Settings are read once, on first access.
    val totalLazy: Lazy<Boolean> = lazy { settingsManager.isSpeedEntryNumberPadInverted() }
    /**
     * priceLazy holds shouldOverwriteQuantities(), while totalLazy holds the number pad inversion
     * setting.
     */
    val priceLazy: Lazy<Boolean> = lazy { settingsManager.shouldOverwriteQuantities() }

}
