/*
 * Turns one stored order into the JSON and HTTP request used to upload it, and records the outcome
 * on the order. The constructor gathers shared services from the app, saves the order's customer
 * and loads the order's detail lines, pairing each with a catalog transaction. Upload state and
 * emptiness are fixed at that moment. Callers build the order and item JSON, build the request
 * with it, and then call incrementAttempts or confirm, each of which saves the order at once.
 * useInsecureUrl only affects requests built after it.
 */
package net.zensanix.helpers

import android.util.Base64
import n25c.net.android.BaseRequest
import n25c.net.android.HttpMethod
import n25c.net.android.RequestFactory
import net.zensanix.app.ZensaNixApp
import net.zensanix.assortment.AssortmentManager
import net.zensanix.data.Logger2
import net.zensanix.repository.DataStore
import net.zensanix.model.Customer
import net.zensanix.model.LabelItem
import net.zensanix.model.Order
import net.zensanix.model.Operation
import net.zensanix.model.Transaction
import net.zensanix.repo.AppSettings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date
import java.util.Locale

class OrderUploadImpl(private val order: Order) : OrderUploader
{
	private val _request: RequestFactory
	private val _assortments: AssortmentManager
	private val _settingsManager: AppSettings
	private val _orderRepository: DataStore
	private val customer: Customer?
	private val orderType: Order.PriceType?
	private val orderDetails: List<LabelItem>
	private val catalogItems: Map<String, List<Transaction>>
	// Each detail is paired with the first catalog transaction of the same sku whose note equals
	// its sell pack, or with null when none matches; for sku A with notes CASE and EACH, a detail
	// with sell pack EACH gets the second.
	private val lineItems: List<Pair<LabelItem, Transaction?>>
	private val _isUploadable: Boolean
	private val _hasNoDetails: Boolean
	private val _deviceInfo: DeviceInfoProvider
	private var _scheme = "https://"

	init
	{
		_request = ZensaNixApp.requestFactory
		_settingsManager = ZensaNixApp.settingsManager
		_assortments = ZensaNixApp.assortmentManager
		_orderRepository = ZensaNixApp.orderRepository
		_deviceInfo = ZensaNixApp.deviceInfo
		customer = ZensaNixApp.customerRepository.saveCustomer(order)
		orderType = order.priceType
		orderDetails = _orderRepository.getOrderDetails(order)
		//catalog items by sku; each detail is matched on sku and sell pack
		catalogItems = _orderRepository.getCatalogItems(order).groupBy { it.number }
		lineItems = orderDetails.map { detail ->
			Pair(
				detail,
				catalogItems[detail.sku]?.firstOrNull { it.note == detail.sellPack }
			)
		}
		// Taken once here, so later status changes on the order do not change isUploadable.
		_isUploadable = order.isUnsent
		_hasNoDetails = orderDetails.isEmpty()
	}

	override fun isUploadable(): Boolean = _isUploadable
	override fun hasNoDetails(): Boolean = _hasNoDetails

	override fun incrementAttempts()
	{
		order.sendAttempts++
		_orderRepository.save(order)
	}

	override fun confirm(confirmation: String)
	{
		order.confirmation = confirmation
		order.lastAttemptDate = Date(DateUtils2.nowMillis())
		order.updateStatus(Operation.SENT)
		_orderRepository.save(order)
	}

	override fun useInsecureUrl()
	{
		_scheme = "http://"
	}

	override fun buildUploadRequest(uploadJson: JSONObject): BaseRequest
	{
		val http = _request.createRequest(_scheme + _settingsManager.getServerName() + "/zz/ordermasts/")
		http.content = uploadJson.toString()
		http.username = _settingsManager.username
		http.password = _settingsManager.password
		http.contentType = "application/json; charset=utf-8"
		http.method = HttpMethod.POST
		http.headers = mutableMapOf(
			Pair("User-Agent", _deviceInfo.appName()),
			Pair("ZensaNix-Client-App", _deviceInfo.appName()),
			Pair("ZensaNix-Client-Version", _deviceInfo.appVersion()),
			Pair("ZensaNix-Device-Model", _deviceInfo.deviceModel()),
			Pair("ZensaNix-Device-Serial", _deviceInfo.serialNumber()),
			Pair("ZensaNix-Device-System-Name", _deviceInfo.systemName()),
			Pair("ZensaNix-Device-System-Version", _deviceInfo.systemVersion())
		)
		return http
	}

	@Throws(JSONException::class)
	override fun buildOrderJson(): JSONObject
	{
		val json = JSONObject()
		// org.json drops a key when put is given a null value, so null order fields are left out
		// of the body.
		json.put("orderName", order.name)
		json.put("name", order.name)
		json.put("po", order.po)
		json.put("comment", order.comment)
		json.put("customerString", order.customerId)
		json.put("clientOrderToken", order.clientOrderToken)
		json.put("orderType", order.type)
		order.printedDate?.let { json.put("deliveryDate", DateUtils2.DATE_TIME_FORMAT.format(it)) }
		val assortment = customer?.run { _assortments.findAssortment(this, order.type) }
		// With no customer or no matching assortment the timestamp is 0, which is still sent but
		// suppresses lastModifiedDate.
		val lastUpdated = assortment?.run { lastDownloadedTime } ?: 0L
		json.put("assortmentLastUpdated", lastUpdated)
		if (lastUpdated != 0L)
		{
			json.put("lastModifiedDate", DateUtils2.DATE_TIME_FORMAT.format(lastUpdated))
		}
		// The payload bytes go out as a single-line Base64 string.
		order.payload?.let { json.put("signatureBase64Encoded", String(Base64.encode(it, Base64.NO_WRAP))) }

		json.put("clientApp", _deviceInfo.appName())
		json.put("clientVersion", _deviceInfo.appVersion())
		json.put("clientSerial", _deviceInfo.serialNumber())
		json.put("deviceModel", _deviceInfo.deviceModel())
		json.put("deviceSerial", _deviceInfo.serialNumber())
		json.put("deviceSystemName", _deviceInfo.systemName());
		json.put("deviceSystemVersion", _deviceInfo.systemVersion());

		return json
	}

	@Throws(JSONException::class)
	override fun buildItemsJson(): JSONArray
	{
		val jsonItems = JSONArray()
		lineItems.forEach { pair ->
			val detail = pair.first
			val transaction = pair.second
			val lineItem = JSONObject()
			// This is the order's current confirmation, which only confirm sets.
			lineItem.put("orderMastId", order.confirmation)
			lineItem.put("articleString", detail.sku)
			lineItem.put("sku", detail.sku)
			lineItem.put("orderQuantity", detail.quantity)
			lineItem.put("orderUnit", detail.sellPack)
			lineItem.put("flag1", detail.flagOne)
			lineItem.put("flag2", detail.flagTwo)
			lineItem.put("flag3", detail.flagThree)
			lineItem.put("flag4", detail.flagFour)
			lineItem.put("reasonCode", detail.reason)
			lineItem.put("price", detail.unitCost)
			if (detail.description != null)
			{
				lineItem.put("originalSku", detail.description)
				lineItem.put("substituteReason", detail.notes)
			}

			val price = detail.listPrice
			// The override price is sent only when the settings allow overrides and the detail has
			// a list price.
			if (_settingsManager.isPriceOverrideAllowed() && price != null)
			{
				lineItem.put("overridePrice", price)
			}
			if (detail.supplier != null)
			{
				lineItem.put("specialInstruction", detail.supplier)
			}
			else
			{
				// Without a supplier, the price type in lower case serves as the instruction;
				// Locale.ENGLISH keeps the result independent of the device language.
				orderType?.let { lineItem.put("specialInstruction", it.toString().toLowerCase(Locale.ENGLISH)) }
			}

			val srp = detail.retailPrice
			if (srp != null)
			{
				lineItem.put("srp", srp)
			}
			else if (transaction != null && transaction.tax != 0.0)
			{
				// A transaction tax of 0.0 counts as absent, so srp is left out when neither
				// source has a value.
				lineItem.put("srp", transaction.tax)
			}

			jsonItems.put(lineItem)
		}
		return jsonItems
	}

	override fun parseJson(jsonSource: String?): JSONObject?
	{
		// Null input and text that fails to parse both return null; parse errors are logged.
		return kotlin.runCatching {
			jsonSource?.let { JSONObject(it) }
		}.getOrElse { ex ->
			Logger2.getInstance().logThrowable(ex)
			null
		}
	}
}
