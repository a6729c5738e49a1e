package net.zensanix.dao.impls

import android.content.ContentValues
import android.database.Cursor
import io.requery.android.database.sqlite.SQLiteDatabase
import java.util.Date
import java.util.UUID
import net.zensanix.app.ZensaNixApp
import net.zensanix.data.db.OrdersDbHelper
import net.zensanix.database2.getDoubleOrNull
import net.zensanix.database2.getIntOrNull
import net.zensanix.database2.longOrNull
import net.zensanix.database2.getStringOrNull
import net.zensanix.filter.OrderSortClause
import net.zensanix.filter.SortingProperty
import net.zensanix.helpers.MainThreadBus
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Operation
import net.zensanix.model.Order
import net.zensanix.model.Transaction
import net.zensanix.model.events.LabelCreatedEvent
import net.zensanix.repository.DataStore

/**
 * Orders and their details (LabelItem), kept in the "Orders" database (tables orders and
 * order_details). Questions about the catalog items of an order's details (substitutes, field
 * alerts, sorting by catalog columns) attach the order's catalog file as "catalog".
 */
class OrderDaoHelper private constructor(private val database: SQLiteDatabase) : DataStore {

    // ================= ORDERS =================

    /**
     * A new order of the given type for the customer, stored at once; a template when asked.
     */
    fun createOrder(customer: Customer, orderType: String, asTemplate: Boolean): Order {
        val order = Order()
        order.customerId = customer.custId
        order.clientOrderToken = UUID.randomUUID().toString()
        order.creationDate = Date()
        order.type = orderType
        order.setStatus(if (asTemplate) Operation.TEMPLATE else Operation.UNSENT)
        save(order)
        // Read back, as every stored order is read (empty texts rather than null).
        return findOrderById(order.id)!!
    }

    /**
     * Copies the order (header and details) to the customer as a new unsent order or template.
     * The confirmation, signature and send attempts are not copied.
     */
    @Synchronized
    fun copyOrder(customer: Customer, order: Order, asTemplate: Boolean): Order? {
        val copy = createOrder(customer, order.type, asTemplate)
        copy.name = order.name
        copy.po = order.po
        copy.comment = order.comment
        copy.printedDate = order.printedDate
        copy.priceType = order.priceType
        save(copy)
        for (detail in getOrderDetails(order)) {
            detail.id = null
            addDetail(copy, detail)
        }
        return findOrderById(copy.id)
    }

    /**
     * Inserts an order without an id, updates it otherwise; gives the order's id.
     */
    @Synchronized
    override fun save(order: Order): Long {
        val values = ContentValues()
        values.put("custID", order.customerId)
        values.put("uuid", order.clientOrderToken ?: UUID.randomUUID().toString().also { order.clientOrderToken = it })
        values.put("created", (order.creationDate ?: Date().also { order.creationDate = it }).time)
        values.put("updated", (order.lastAttemptDate ?: order.creationDate).time)
        values.put("type", order.type)
        values.put("status", order.status ?: Operation.UNSENT.name)
        values.put("name", order.name)
        values.put("comment", order.comment)
        values.put("po", order.po)
        values.put("conf", order.confirmation)
        values.put("sendAttempts", order.sendAttempts)
        values.put("signature", order.payload)
        values.put("deliverydate", order.printedDate?.time)
        values.put("pricingType", order.priceType?.name)
        val id = order.id
        if (id == null) {
            order.id = database.delegate.insertOrThrow("orders", null, values)
        } else {
            database.delegate.update("orders", values, "id = ?", arrayOf(id.toString()))
        }
        return order.id
    }

    fun updateOrder(order: Order) {
        save(order)
    }

    fun findOrderById(id: Long?): Order? {
        if (id == null) return null
        return database.rawQuery("SELECT * FROM orders WHERE id = ?", arrayOf(id)).use { cursor ->
            if (cursor.moveToFirst()) readOrder(cursor) else null
        }
    }

    fun findOrder(id: Long?): Order? = findOrderById(id)

    override fun getItem(id: Long): Order? = findOrderById(id)

    override fun getOrder(id: Long): Order? = findOrderById(id)

    /**
     * The orders with this status, newest first.
     */
    fun findOrdersByStatus(status: Operation): List<Order> {
        return database.rawQuery("SELECT * FROM orders WHERE status = ? ORDER BY created DESC, id DESC",
            arrayOf(status.name)).use { cursor ->
            val orders = mutableListOf<Order>()
            while (cursor.moveToNext()) orders.add(readOrder(cursor))
            orders
        }
    }

    /**
     * Removes the order and its details.
     */
    @Synchronized
    override fun delete(order: Order): Boolean {
        val id = order.id ?: return false
        database.delegate.delete("order_details", "orderID = ?", arrayOf(id.toString()))
        return database.delegate.delete("orders", "id = ?", arrayOf(id.toString())) > 0
    }

    fun deleteOrder(order: Order): Boolean = delete(order)

    override fun setSignature(order: Order, raw: ByteArray?) {
        order.payload = raw
        val values = ContentValues()
        values.put("signature", raw)
        database.delegate.update("orders", values, "id = ?", arrayOf(order.id.toString()))
    }

    fun saveSignature(order: Order, raw: ByteArray?) = setSignature(order, raw)

    fun updateSignature(order: Order, raw: ByteArray?) = setSignature(order, raw)

    // ================= DETAILS =================

    /**
     * Adds a detail for the catalog item: its sku and selling pack, its price, and its minimum
     * quantity (at least 1). The stored detail comes back with its id.
     */
    override fun addDetail(order: Order, transaction: Transaction): LabelItem {
        val detail = LabelItem()
        detail.sku = transaction.number
        detail.sellPack = transaction.note ?: ""
        detail.unitCost = transaction.amount
        detail.quantity = if (transaction.count > 0) transaction.count else 1
        return addDetail(order, detail)
    }

    /**
     * Stores the detail as a new line of the order; the detail gets its id, and the screens
     * showing the order hear of it (LabelCreatedEvent).
     */
    @Synchronized
    override fun addDetail(order: Order, item: LabelItem): LabelItem {
        item.batchId = order.id
        item.id = database.delegate.insertOrThrow("order_details", null, detailValues(item))
        MainThreadBus.post(LabelCreatedEvent(item))
        return item
    }

    fun addItem(order: Order, transaction: Transaction): LabelItem = addDetail(order, transaction)

    fun createOrderDetail(order: Order, transaction: Transaction): LabelItem = addDetail(order, transaction)

    fun createDetail(order: Order, transaction: Transaction): LabelItem = addDetail(order, transaction)

    fun insertDetail(order: Order, transaction: Transaction): LabelItem = addDetail(order, transaction)

    fun insertDetail(order: Order, item: LabelItem): LabelItem = addDetail(order, item)

    override fun addOrderDetail(order: Order, item: LabelItem): LabelItem = addDetail(order, item)

    /**
     * Writes every column of a stored detail; false when no row has its id.
     */
    @Synchronized
    override fun updateDetail(label: LabelItem): Boolean {
        val id = label.id ?: return false
        return database.delegate.update("order_details", detailValues(label), "id = ?", arrayOf(id.toString())) > 0
    }

    override fun updateDetail(order: Order, item: LabelItem): LabelItem {
        item.batchId = order.id
        updateDetail(item)
        return item
    }

    override fun saveOrderDetail(order: Order, item: LabelItem): LabelItem = updateDetail(order, item)

    override fun updateQuantity(label: LabelItem, number: Int): Boolean {
        label.quantity = number
        return updateDetail(label)
    }

    @Synchronized
    fun deleteOrderDetail(detail: LabelItem): Boolean {
        val id = detail.id ?: return false
        return database.delegate.delete("order_details", "id = ?", arrayOf(id.toString())) > 0
    }

    override fun removeLabel(order: Order, item: LabelItem) {
        deleteOrderDetail(item)
    }

    override fun getOrderDetail(id: Long): LabelItem? {
        return database.rawQuery("SELECT * FROM order_details WHERE id = ?", arrayOf(id)).use { cursor ->
            if (cursor.moveToFirst()) readDetail(cursor) else null
        }
    }

    fun findDetailById(id: Long?): LabelItem? = id?.let { getOrderDetail(it) }

    /**
     * The first detail of the order with this sku, or null.
     */
    fun findDetailBySku(order: Order, sku: String?): LabelItem? {
        if (sku == null) return null
        return database.rawQuery("SELECT * FROM order_details WHERE orderID = ? AND sku = ? ORDER BY id LIMIT 1",
            arrayOf(order.id, sku)).use { cursor ->
            if (cursor.moveToFirst()) readDetail(cursor) else null
        }
    }

    /**
     * The order's details in the order they were added; without includeClosed, lines whose
     * quantity is 0 or less are left out.
     */
    override fun getOrderDetails(order: Order, includeClosed: Boolean): List<LabelItem> {
        val sql = if (includeClosed) "SELECT * FROM order_details WHERE orderID = ? ORDER BY id"
        else "SELECT * FROM order_details WHERE orderID = ? AND quantity > 0 ORDER BY id"
        return readDetails(database.rawQuery(sql, arrayOf(order.id)))
    }

    override fun getOrderDetails(order: Order): List<LabelItem> = getOrderDetails(order, true)

    fun getDetails(order: Order): List<LabelItem> = getOrderDetails(order, true)

    /**
     * The order's details sorted as OrderSortClause says (substitutes and unconfirmed field alerts
     * first when they apply, then the chosen field); by id when the catalog is not at hand.
     */
    @Synchronized
    fun getOrderDetailsSorted(order: Order, property: SortingProperty): List<LabelItem> {
        return withCatalog(order) { db ->
            val orderBy = OrderSortClause(settings(), ZensaNixApp.appComponent.getCustomerRepository(), order, property).toSql()
            readDetails(db.rawQuery("SELECT O.* FROM order_details O LEFT JOIN catalog.items C " +
                    "ON O.sku = C.sku AND O.sellingPack = C.sellingPack WHERE O.orderID = ? " +
                    "GROUP BY O.id ORDER BY " + orderBy, arrayOf(order.id)))
        } ?: getOrderDetails(order, true)
    }

    override fun hasLabels(order: Order): Boolean = getLineCount(order) > 0

    // ================= TOTALS =================

    fun getLineCount(order: Order): Int =
        queryLong("SELECT COUNT(*) FROM order_details WHERE orderID = ?", order.id).toInt()

    override fun getItemCount(order: Order): Int = getLineCount(order)

    fun countItems(order: Order): Int = getLineCount(order)

    override fun getTotalQuantity(order: Order): Int =
        queryLong("SELECT TOTAL(quantity) FROM order_details WHERE orderID = ?", order.id).toInt()

    fun getPieceCount(order: Order): Int = getTotalQuantity(order)

    /**
     * Sum of quantity times price, the overridden price where one was set.
     */
    fun getOrderTotal(order: Order): Double {
        return database.rawQuery("SELECT TOTAL(quantity * COALESCE(overridePrice, price, 0)) FROM order_details WHERE orderID = ?",
            arrayOf(order.id)).use { cursor -> if (cursor.moveToFirst()) cursor.getDouble(0) else 0.0 }
    }

    fun getApproximateCost(order: Order): Double = getOrderTotal(order)

    // ================= CATALOG CHECKS =================

    /**
     * The catalog items of the order's details (one per sku).
     */
    override fun getCatalogItems(order: Order): List<Transaction> {
        val catalog = catalogFor(order) ?: return emptyList()
        return catalog.getItemsBySkus(getOrderDetails(order, true).mapNotNull { it.sku }.distinct())
    }

    fun getTransactions(order: Order): List<Transaction> = getCatalogItems(order)

    /**
     * The order's catalog database, or null when the customer is unknown.
     */
    fun getDatabase(order: Order): SQLiteDatabase? = catalogFor(order)?.writableDatabase

    /**
     * Details whose catalog item names a substitute item: they must be substituted (or removed)
     * before the order is sent.
     */
    @Synchronized
    fun getSubstitutedDetails(order: Order): List<LabelItem> {
        return withCatalog(order) { db ->
            readDetails(db.rawQuery("SELECT O.* FROM order_details O WHERE O.orderID = ? AND O.sku IN " +
                    "(SELECT C.sku FROM catalog.items C WHERE C.sellingPack = O.sellingPack " +
                    "AND C.substituteitem IS NOT NULL AND C.substituteitem != '') ORDER BY O.id", arrayOf(order.id)))
        } ?: emptyList()
    }

    fun countItemsNeedingSubstitution(order: Order): Long = getSubstitutedDetails(order).size.toLong()

    fun countItemsNeedingAttention(order: Order): Long = countItemsNeedingSubstitution(order)

    override fun countUnvalidatedItems(order: Order): Long = countItemsNeedingSubstitution(order)

    fun getSubstituteCount(order: Order): Int = getSubstitutedDetails(order).size

    /**
     * Details whose catalog item has a value in one of the order type's field-alert columns and
     * whose alert is not confirmed yet.
     */
    @Synchronized
    fun countItemsNeedingForceOut(order: Order): Int {
        val alerts = settings().getFieldAlerts(order.type)
        if (alerts.isEmpty()) return 0
        val criteria = alerts.joinToString(separator = " OR ", transform = ColumnIsNotNull)
        return withCatalog(order) { db ->
            db.rawQuery("SELECT COUNT(*) FROM order_details O WHERE O.orderID = ? " +
                    "AND (O.field_alert_confirmed IS NULL OR O.field_alert_confirmed = 0) " +
                    "AND EXISTS (SELECT 1 FROM catalog.items C WHERE C.sku = O.sku AND ($criteria))",
                arrayOf(order.id)).use { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) else 0 }
        } ?: 0
    }

    override fun countItemsWithWarnings(order: Order): Int = countItemsNeedingForceOut(order)

    fun getConfirmationCount(order: Order): Int = countItemsNeedingForceOut(order)

    /**
     * Replaces the detail's item by the substitute its catalog item names. A substitute missing
     * from the catalog removes the detail; one already on the order takes over the quantity.
     */
    @Synchronized
    fun substituteDetail(order: Order, detail: LabelItem, callback: SubstitutionCallback?) {
        val catalog = catalogFor(order)
        val item = catalog?.findItem(detail.sku, detail.sellPack, order.type)
        val substituteSku = item?.locale
        val substitute = if (catalog == null || substituteSku.isNullOrEmpty()) null
        else catalog.findItem(substituteSku, detail.sellPack, order.type) ?: catalog.findItemBySku(substituteSku)
        if (substitute == null) {
            deleteOrderDetail(detail)
            callback?.onUnavailable()
            return
        }
        val existing = findDetailBySku(order, substitute.number)
        if (existing != null && existing.id != detail.id) {
            existing.quantity += detail.quantity
            updateDetail(existing)
            deleteOrderDetail(detail)
            callback?.onSubstituted()
            return
        }
        detail.description = detail.sku
        detail.location = item?.description
        detail.notes = item?.batch
        detail.sku = substitute.number
        detail.sellPack = substitute.note
        detail.unitCost = substitute.amount
        if (updateDetail(detail)) callback?.onInserted() else callback?.onInsertFailed()
    }

    fun writeInDatabase(action: WriteAction) {
        synchronized(this) { action.write(database) }
    }

    // ================= HELPERS =================

    private fun settings() = ZensaNixApp.appComponent.getSettings()

    private fun catalogFor(order: Order): CatalogDatabase? {
        val customer = ZensaNixApp.appComponent.getCustomerRepository().findByCode(order.customerId) ?: return null
        return CatalogDatabase.openCatalog(customer, order.type)
    }

    /**
     * Runs the block with the order's catalog attached as "catalog"; null without a catalog.
     */
    private fun <T> withCatalog(order: Order, block: (SQLiteDatabase) -> T): T? {
        val path = getDatabase(order)?.path ?: return null
        return attached(database, path) { block(database) }
    }

    private fun queryLong(sql: String, id: Long?): Long =
        database.rawQuery(sql, arrayOf(id)).use { cursor -> if (cursor.moveToFirst()) cursor.getLong(0) else 0L }

    private fun readDetails(cursor: Cursor): List<LabelItem> = cursor.use {
        val details = mutableListOf<LabelItem>()
        while (it.moveToNext()) details.add(readDetail(it))
        details
    }

    private fun readOrder(cursor: Cursor): Order {
        val order = Order()
        order.id = cursor.longOrNull("id")
        order.customerId = cursor.getStringOrNull("custID")
        order.clientOrderToken = cursor.getStringOrNull("uuid")
        order.creationDate = cursor.longOrNull("created")?.let { Date(it) }
        order.lastAttemptDate = cursor.longOrNull("updated")?.let { Date(it) }
        order.type = cursor.getStringOrNull("type")
        order.status = cursor.getStringOrNull("status")
        order.name = cursor.getStringOrNull("name") ?: ""
        order.comment = cursor.getStringOrNull("comment") ?: ""
        order.po = cursor.getStringOrNull("po") ?: ""
        order.confirmation = cursor.getStringOrNull("conf")
        order.sendAttempts = cursor.getIntOrNull("sendAttempts") ?: 0
        order.payload = cursor.getColumnIndex("signature").takeIf { it != -1 && !cursor.isNull(it) }?.let { cursor.getBlob(it) }
        order.printedDate = cursor.getColumnIndex("deliverydate").takeIf { it != -1 && !cursor.isNull(it) }?.let { Date(cursor.getLong(it)) }
        order.priceType = Order.PriceType.fromString(cursor.getStringOrNull("pricingType"))
        return order
    }

    /**
     * order_details columns: price is the catalog price when added (unitCost), overridePrice the
     * price set by hand (listPrice), overrideSRP the retail price; originalSku, originalDesc and
     * substitutedReason (description, location, notes) tell of a substitution; specialInstruction
     * is supplier; field_alert_confirmed (active) tells that the item's field alert was confirmed.
     */
    private fun readDetail(cursor: Cursor): LabelItem {
        val detail = LabelItem()
        detail.id = cursor.longOrNull("id")
        detail.batchId = cursor.longOrNull("orderID") ?: 0L
        detail.sku = cursor.getStringOrNull("sku")
        detail.sellPack = cursor.getStringOrNull("sellingPack")
        detail.quantity = cursor.getIntOrNull("quantity") ?: 0
        detail.reason = cursor.getStringOrNull("reason") ?: ""
        for (index in 1..4) detail.setFlag(index, (cursor.getIntOrNull("flag$index") ?: 0) != 0)
        detail.unitCost = cursor.getDoubleOrNull("price") ?: 0.0
        detail.listPrice = cursor.getColumnIndex("overridePrice").takeIf { it != -1 && !cursor.isNull(it) }?.let { cursor.getDouble(it) }
        detail.description = cursor.getStringOrNull("originalSku")
        detail.location = cursor.getStringOrNull("originalDesc")
        detail.notes = cursor.getStringOrNull("substitutedReason")
        detail.active = (cursor.getIntOrNull("field_alert_confirmed") ?: 0) != 0
        detail.weight = cursor.getDoubleOrNull("weight") ?: 0.0
        detail.supplier = cursor.getStringOrNull("specialInstruction")
        detail.retailPrice = cursor.getColumnIndex("overrideSRP").takeIf { it != -1 && !cursor.isNull(it) }?.let { cursor.getDouble(it) }
        return detail
    }

    private fun detailValues(detail: LabelItem): ContentValues {
        val values = ContentValues()
        values.put("orderID", detail.batchId)
        values.put("sku", detail.sku)
        values.put("sellingPack", detail.sellPack ?: "")
        values.put("quantity", detail.quantity)
        values.put("reason", detail.reason)
        for (index in 1..4) values.put("flag$index", detail.getFlag(index))
        values.put("price", detail.unitCost)
        values.put("overridePrice", detail.listPrice)
        values.put("originalSku", detail.description)
        values.put("originalDesc", detail.location)
        values.put("substitutedReason", detail.notes)
        values.put("field_alert_confirmed", if (detail.active) 1 else 0)
        values.put("weight", detail.weight)
        values.put("specialInstruction", detail.supplier)
        values.put("overrideSRP", detail.retailPrice)
        return values
    }

    // ================= TYPES =================

    /** Told when a bulk operation over several details is done. */
    interface OrderCallback {
        fun onComplete()
    }

    /** Told how substituteDetail ended. */
    interface SubstitutionCallback {
        fun onUnavailable()
        fun onSubstituted()
        fun onInserted()
        fun onInsertFailed()
    }

    /** A change written to the orders database by writeInDatabase. */
    interface WriteAction {
        fun write(db: SQLiteDatabase)
    }

    /** Removes the order's details whose catalog item meets the criteria (on catalog columns C.*). */
    class DeleteAlertDetailsAction(private val catalogPath: String, private val criteria: String,
                                   private val order: Order) : WriteAction {
        override fun write(db: SQLiteDatabase) = attached(db, catalogPath) {
            db.execSQL("DELETE FROM order_details WHERE orderID = ? AND EXISTS (SELECT 1 FROM catalog.items C " +
                    "WHERE C.sku = order_details.sku AND ($criteria))", arrayOf(order.id))
        }
    }

    /** Confirms the field alerts of the order's details whose catalog item meets the criteria. */
    class MarkAlertConfirmedAction(private val catalogPath: String, private val criteria: String,
                                   private val order: Order) : WriteAction {
        override fun write(db: SQLiteDatabase) = attached(db, catalogPath) {
            db.execSQL("UPDATE order_details SET field_alert_confirmed = 1 WHERE orderID = ? AND EXISTS " +
                    "(SELECT 1 FROM catalog.items C WHERE C.sku = order_details.sku AND ($criteria))", arrayOf(order.id))
        }
    }

    /** Confirms the field alert of one detail. */
    class MarkDetailConfirmedAction(private val detail: LabelItem) : WriteAction {
        override fun write(db: SQLiteDatabase) {
            detail.active = true
            db.execSQL("UPDATE order_details SET field_alert_confirmed = 1 WHERE id = ?", arrayOf(detail.id))
        }
    }

    companion object {

        @Volatile
        private var instance: OrderDaoHelper? = null

        /** A catalog column with a value; catalog items are aliased C. */
        @JvmField
        val ColumnIsNotNull: (String) -> CharSequence = { column -> "C.$column IS NOT NULL" }

        @JvmField
        val ColumnIsNotNullCopy: (String) -> CharSequence = ColumnIsNotNull

        @JvmStatic
        fun getInstance(): OrderDaoHelper = instance ?: synchronized(this) {
            instance ?: OrderDaoHelper(OrdersDbHelper(ZensaNixApp.getAppContext()).writableDatabase).also { instance = it }
        }

        private fun <T> attached(db: SQLiteDatabase, catalogPath: String, block: () -> T): T {
            db.execSQL("ATTACH DATABASE ? AS catalog", arrayOf(catalogPath))
            try {
                return block()
            } finally {
                db.execSQL("DETACH DATABASE catalog")
            }
        }
    }
}
