/*
 * Implements SettingsManager on top of the app's default SharedPreferences. It turns string,
 * boolean and integer entries into typed settings, each with a fixed fallback. Reads go through
 * getStringPref, getBoolPref and getIntPref. When a key was stored under another type, these
 * convert the stored value's text, so entries that importPreferences typed as booleans or ints
 * still read as strings and the reverse. Many keys are built by formatting an order type,
 * symbology, column or field name into a key template. A few computed results are memoized in
 * fields, and every write or removal made here clears all of them, so a cached value lasts only
 * until the next write. Changes to the server URL, login name, selected customer and label format
 * are announced on EventBus or MainThreadBus.
 */
package net.zensanix.helpers

import android.content.Context
import android.graphics.Color
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.Pair
import android.webkit.URLUtil
import java.text.DecimalFormat
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import n25c.net.printing.domain.factory.PrinterType
import net.zensanix.app.ZensaNixApp
import net.zensanix.connection.profile.ConnectionProfile
import net.zensanix.catalog.CustomSum
import net.zensanix.catalog.ExtendedExtraField
import net.zensanix.catalog.ExtraField
import net.zensanix.catalog.FieldAlertInformation
import net.zensanix.catalog.ItemFlagConfig
import net.zensanix.catalog.RecentlyOrderedAlertSetting
import net.zensanix.catalog.SellingMode
import net.zensanix.catalog.UnitType
import net.zensanix.events.EventBus
import net.zensanix.events.LoginEvent
import net.zensanix.events.ServerChanged
import net.zensanix.data.ListUtils
import net.zensanix.enums.DownloadMode
import net.zensanix.model.Customer
import net.zensanix.model.batch.LabelFormat
import net.zensanix.model.batch.events.LabelFormatChanged
import net.zensanix.model.exception.LabelFormatDoesNotExistException
import net.zensanix.options.ServerClientSetting
import net.zensanix.options.SettingState
import net.zensanix.ifaces.SettingsManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Every read and write opens the default SharedPreferences of the given context, so all instances
 * see the same stored values. The customer cache lives in the companion object and is shared by
 * all instances; the other caches belong to each instance.
 */
class PreferenceAppSettings(private val context: Context) : SettingsManager {
    /**
     * A null customer removes only the stored id. That removal clears every cache, including the
     * shared customer cache, and posts no event.
     */
    override fun setSelectedCustomer(customer: Customer?) {
        if (customer == null) {
            removePref("selected_customer_id")
            return
        }
        // The id must be stored before the customer is cached, because putStringPref clears
        // customerCache; in the reverse order the cache would be wiped at once and the next read
        // would query the customer store again.
        putStringPref("selected_customer_id", customer.custId)
        customerCache = customer
        MainThreadBus.post(customer)
    }

    /**
     * Returns the cached customer when present. Otherwise it looks up the stored id through the
     * app component's customer store and caches the result.
     */
    override fun getSelectedCustomer(): Customer? {
            val cachedCustomer = customerCache
            if (cachedCustomer != null) {
                return cachedCustomer
            }

            val customerId = getStringPref("selected_customer_id", null) ?: return null;

            customerCache = ZensaNixApp.appComponent.customers().findByCode(customerId)
            // When the stored id no longer resolves to a customer, the id is removed, so later
            // calls return null at once without querying the store again.
            if (customerCache == null) {
                removePref("selected_customer_id")
            }
            return customerCache
        }

    override fun setDefaultSymbology(symbology: String) {
        putStringPref("default_symbology", symbology)
    }

    override fun getDefaultSymbology(): String = getStringPref("default_symbology", "")!!

    override fun setDefaultPreamble(preamble: String?) {
        putStringPref("defaulty_preamble", preamble)
    }

    override fun getDefaultPreamble(): String = getStringPref("defaulty_preamble", "")!!

    override fun setDefaultPostamble(postamble: String?) {
        putStringPref("default_postamble", postamble)
    }

    override fun getDefaultPostamble(): String = getStringPref("default_postamble", "")!!

    /**
     * The drop count is stored as a string. applyScannerRules reads the same key through
     * getIntPref, whose ClassCastException fallback parses the text, so "2" becomes 2 and
     * non-numeric text becomes 0.
     */
    override fun setDefaultDropLeading(value: String) {
        putStringPref("default_droplz", value)
    }

    override fun getDefaultDropLeading(): String = getStringPref("default_droplz", "")!!

    override fun setDefaultDropTrailing(value: String) {
        putStringPref("default_droptz", value)
    }

    override fun getDefaultDropTrailing(): String = getStringPref("default_droptz", "")!!

    override fun isDefaultConscanEnabled(): Boolean = getBoolPref("default_conscan", true)

    override fun setDefaultConscan(value: Boolean?) {
        putBoolPref("default_conscan", value!!)
    }

    /**
     * Starts from the four defaults and overwrites them in order with the configured integers;
     * extra values past the fourth are ignored. Example: "7, 21" gives [7, 21, 60, 90], and
     * "1,2,3,4,5" gives [1, 2, 3, 4].
     */
    override fun getRecentlyOrderedDays(): IntArray {
            val defaults = intArrayOf(14, 30, 60, 90)
            val preferenceValues: List<Int> =
                getIntList("zensanix.settings.recently-ordered-days")
            // getIntList drops entries it cannot parse, so a value made only of non-numbers also
            // lands here and yields the defaults.
            if (preferenceValues.isEmpty()) {
                return defaults
            }
            var i = 0
            for (value in preferenceValues) {
                if (i >= defaults.size) break
                defaults[i] = value
                i++
            }
            return defaults
        }

    override fun getForcedCatalogUpdateDays(): Int = getIntPref("zensanix.settings.forced-catalog-update-days", 0)

    override fun getPriceOverrideMax(): Double = readDoubleSetting("zensanix.settings.priceoverride.max")

    /**
     * Parses the stored text as a double. A missing key reads the default text, and text that does
     * not parse falls back to 999.99, so "abc" gives 999.99 while "12.5" gives 12.5.
     */
    private fun readDoubleSetting(key: String): Double {
        return try {
            getStringPref(
                key,
                999.99.toString()
            )!!.toDouble()
        } catch (e: ClassCastException) {
            999.99
        } catch (e: NumberFormatException) {
            999.99
        }
    }

    override fun isImagesEnabled(): Boolean = getBoolPref("zensanix.settings.images.enabled", false)

    /**
     * String.format writes a null order type as the literal text "null" inside the key, so a null
     * argument reads that key and otherwise gets false.
     */
    override fun isRequestsSignOff(orderType: String?): Boolean {
        return getBoolPref(String.format("zensanix.settings.order.type.%s.requests-sign-off", orderType), false)
    }

    /**
     * Collects the print format filename of each order type, in order-type order, skipping order
     * types with no filename and repeats. Example: types Order and Credit both set to "inv.zpl"
     * give ["inv.zpl"].
     */
    override fun getPrintFormatFilenames(): MutableList<String?> {
            val formatFilenames: MutableList<String?> = ArrayList()
            for (orderType in getOrderTypes()) {
                val formatFilename = getPrintFormatFilename(orderType)
                if (formatFilename != null && !formatFilenames.contains(formatFilename)) {
                    formatFilenames.add(formatFilename)
                }
            }
            return formatFilenames
        }

    override fun getPrintFormatFilename(orderType: String?): String? {
        return getStringPref(
            "zensanix.settings.order.type." + orderType + ".print-format-filename",
            null
        )
    }

    /**
     * Falls back to a single-element list of ZEBRA whenever the mapped list comes out empty, so
     * callers always get at least one printer type.
     */
    override fun getSupportedPrinters(): List<PrinterType?> {
            val configuredTypes: MutableList<String> =
                getStringList("zensanix.settings.supported-printers")
            val supportedPrinters = ListUtils.mapPrinterTypes(configuredTypes)
            if (supportedPrinters.isEmpty()) {
                return Collections.singletonList(PrinterType.ZEBRA)
            }
            return supportedPrinters
        }

    override fun getResetPassword(): String? {
        return getStringPref("zensanix.settings.android.reset-password", null)
    }

    override fun isCellularDataReminderDismissed(): Boolean = getBoolPref("KEY_DO_NOT_REMIND_CELLULAR_DATA", false)

    override fun setCellularDataReminderDismissed(value: Boolean) {
        putBoolPref("KEY_DO_NOT_REMIND_CELLULAR_DATA", value)
    }

    override fun showDeliveryDate(orderType: String?): Boolean {
        return getBoolPref(String.format("zensanix.settings.order.type.%s.show-delivery-date", orderType), false)
    }

    private fun getServerProtocol(): String? {
        return getStringPref("server_protocol", "")
    }

    override fun setServerProtocol(serverProtocol: String?) {
        putStringPref("server_protocol", serverProtocol)
    }

    /**
     * The short server name is cached in SERVER_SIMPLE_NAME. An empty cached value counts as
     * missing and is computed again, so a URL set later is picked up on the next call.
     */
    override fun getServerSimpleName(): String? {
        val cachedSimpleName = getStringPref("SERVER_SIMPLE_NAME", "")
        if (cachedSimpleName != null && !cachedSimpleName.isEmpty()) {
            return cachedSimpleName
        }
        val serverUrl = getFullServerUrl()
        val simpleName: String
        if (serverUrl == null || serverUrl.isEmpty()) {
            simpleName = ""
        } else {
            val pattern = Pattern.compile("([a-zA-Z0-9_\\-]*)[.]")
            val matcher = pattern.matcher(serverUrl.trim { it <= ' ' })
            simpleName = if (matcher.find()) {
                matcher.group(1)
            } else {
                ""
            }
        }
        // The computed name is stored even when it is empty; storing also clears the in-memory
        // caches.
        putStringPref("SERVER_SIMPLE_NAME", simpleName)
        return simpleName
    }

    override fun getServerName(): String? {
        return getStringPref("server_name", "")
    }

    private fun getServerPath(): String? {
        return getStringPref("server_path", "")
    }

    override fun getServerUrl(): String? {
        return getFullServerUrl()
    }

    /**
     * Sets the three URL parts to empty strings rather than removing them, and drops the cached
     * short name. Unlike setServerUrl, it leaves the authenticated flag alone and publishes no
     * event.
     */
    override fun clearServerUrl() {
        putStringPref("server_protocol", "")
        putStringPref("server_name", "")
        putStringPref("server_path", "")
        removePref("SERVER_SIMPLE_NAME")
    }

    /**
     * Concatenates protocol, host and path exactly as setServerUrl stored them, with no separators
     * added, so an unset URL reads as "".
     */
    override fun getFullServerUrl(): String? {
        return getServerProtocol() + getServerName() + getServerPath()
    }

    override fun isPriceOverrideAllowed(): Boolean {
        return getBoolPref("zensanix.settings.priceoverride.allow", false)
    }

    /**
     * Splits the URL into protocol, host and path and stores them under separate keys. It then
     * forces re-authentication and publishes ServerChanged with the rebuilt URL.
     */
    override fun setServerUrl(serverUrl: String?) {
        val parts = ArrayList<String>()
        if (serverUrl != null && !serverUrl.isEmpty()) {
            // Optional http or https scheme, then everything up to the first slash as the host,
            // then an optional path of at least one character after that slash.
            val pattern = Pattern.compile("(https?://)?" + "([^/]*)" + "(/.+)?")
            val matcher = pattern.matcher(serverUrl.trim { it <= ' ' })
            if (matcher.find()) {
                val url = matcher.group(1) ?: ""
                var name = matcher.group(2) ?: ""
                val path: String = matcher.group(3) ?: ""

                var protocol: String
                protocol =
                    if (url.isEmpty() || !(url == "https://")) "https://" else url
                if (!name.contains(".")) {
                    name += ".orders.example"
                }
                var fixedPath: String
                fixedPath = if (path.isEmpty()) "/zz/"
                else if (path.endsWith("/")) path else "$path/"
                parts.add(protocol)
                parts.add(name)
                parts.add(fixedPath)
            }
        }
        // For null or empty input nothing was parsed, so all three keys are stored as "" and
        // ServerChanged carries an empty URL.
        val url =
            if (parts.size == 3) parts[0] else ""
        val host = if (parts.size == 3) parts[1] else ""
        val urlPath = if (parts.size == 3) parts[2] else ""
        val fullServerUrl = url + host + urlPath
        putStringPref("server_protocol", url)
        putStringPref("server_name", host)
        putStringPref("server_path", urlPath)
        removePref("SERVER_SIMPLE_NAME")
        // Any server change marks the user as not authenticated, so isAuthenticated stays false
        // until markAuthenticated or a successful recordUpdateResult.
        putBoolPref("user_has_authenticated", false)
        EventBus.publish(ServerChanged(fullServerUrl))
    }

    override fun getLoginUsername(): String? {
        return getStringPref("login_username", "")
    }

    /**
     * Like a server change, a new username clears the authenticated flag. It then publishes
     * LoginEvent with the new name, which may be null.
     */
    override fun setLoginUsername(s: String?) {
        putStringPref("login_username", s)
        putBoolPref("user_has_authenticated", false)
        EventBus.publish(LoginEvent(s))
    }

    override fun markAuthenticated() {
        putBoolPref("user_has_authenticated", true)
    }

    override fun getLoginPassword(): String? {
            return getStringPref("login_password", "")
        }

    override fun setLoginPassword(loginPassword: String) {
        putStringPref("login_password", loginPassword)
    }

    /**
     * Validates the supplied values, not the stored ones. The URL must be non-null, different from
     * the placeholder URL and accepted by URLUtil.isValidUrl. The username must not be blank after
     * trimming, and the password must be non-empty; spaces alone count.
     */
    override fun isValidServerConfig(
        serverUrl: String?,
        username: String?,
        password: String?
    ): Boolean {
        if (serverUrl == null || serverUrl == "https://.orders.example/zz/" || !URLUtil.isValidUrl(
                serverUrl
            )
        ) {
            return false
        }
        if (username == null || password == null || username.trim { it <= ' ' }.isEmpty() || password.isEmpty()
        ) {
            return false
        }
        return true
    }

    override fun isAuthenticated(): Boolean = getBoolPref("user_has_authenticated", false)

    /**
     * The time is stored as epoch milliseconds under a long key. It reads -1 when never recorded,
     * and any value of zero or less gives null.
     */
    override fun getLastUpdateTime(): Date? {
            val epoch =
                PreferenceManager.getDefaultSharedPreferences(context).getLong("last_update_time", -1)
            if (epoch > 0) {
                return Date(epoch)
            }
            return null
        }

    override fun wasLastUpdateSuccessful(): Boolean {
        return getBoolPref("last_update_succeeded", false)
    }

    /**
     * The timestamp is written with the editor directly, so caches are cleared by hand. A
     * successful update also counts as authentication; a failed one leaves the authenticated flag
     * as it was.
     */
    override fun recordUpdateResult(wasSuccessful: Boolean) {
        val epoch = Date().time
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putLong("last_update_time", epoch).apply()
        invalidateCaches()
        putBoolPref("last_update_succeeded", wasSuccessful)
        if (wasSuccessful) {
            putBoolPref("user_has_authenticated", true)
        }
    }

    override fun formatRelativeTime(date: Date): String {
        return DateUtils.getRelativeTimeSpanString(context, date.time, true).toString()
    }

    override fun isPreventSleepInOrderEdit(): Boolean = getBoolPref("prevent_sleep_in_order_edit", false)

    override fun isInvertSpeedEntryEdit(): Boolean = getBoolPref("pref_invert_speed_entry_edit", false)

    override fun isUpcLookupDisabled(): Boolean {
        return getBoolPref("pref_disable_upc_lookup", false)
    }

    override fun getBluetoothScannerModule(): ConnectionProfile {
        return ConnectionProfile.fromLabel(
            getStringPref(
                "use_bluetooth_scanner_module",
                ConnectionProfile.NONE.toString()
            )
        )
    }

    override fun setBluetoothScannerModule(profile: ConnectionProfile) {
        putStringPref(
            "use_bluetooth_scanner_module",
            profile.toString()
        )
    }

    override fun getNetConnectTimeoutSeconds(): Int {
        return getIntPref("zensanix.settings.android.net-connect-timeout-seconds", 20)
    }

    override fun getNetWriteTimeoutSeconds(): Int {
        return getIntPref("zensanix.settings.android.net-write-timeout-seconds", 20)
    }

    override fun getNetReadTimeoutSeconds(): Int {
        return getIntPref("zensanix.settings.android.net-read-timeout-seconds", 60)
    }

    /**
     * Reads the key with getString directly, without the type fallback of getStringPref, and falls
     * back to "displaySequence, description" when the key is absent.
     */
    override fun getCatalogItemsOrderBy(): String {
            val orderByString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("zensanix.settings.catalog-items-order-by", "displaySequence, description")
            return orderByString!!
        }

    /**
     * A null order type returns 999 without reading anything. Otherwise the lowercased type forms
     * the key, so "Credit" reads "zensanix.settings.credit.limit", with 999 as the fallback.
     */
    override fun getItemLimit(orderType: String?): Int {
        if (orderType == null) {
            return 999
        }
        return getIntPref(
            String.format("zensanix.settings.%s.limit", orderType.lowercase(Locale.getDefault())),
            999
        )
    }

    override fun getAutoconnectNamePattern(): String {
        return getStringPref(
            "zensanix.settings.scanner.autoconnect-name-pattern",
            "^(CT.+|MS9.+|Wireless Scanner|1662C.+)$"
        )!!
    }

    /**
     * The three message getters share getDeviceMessage, which tries keys from the most to the
     * least specific.
     */
    override fun getMainMessage(): String? {
            return getDeviceMessage("zensanix.settings.main-message")
        }

    override fun getSavedOrderMessage(): String? {
            return getDeviceMessage("zensanix.settings.saved-order-message")
        }

    override fun getSentOrderMessage(): String? {
            return getDeviceMessage("zensanix.settings.sent-order-message")
        }

    /**
     * The empty default is turned into null, so callers can test for a configured address with a
     * null check; the phone getter below works the same way.
     */
    override fun getSupportEmail(): String? {
            val email = getStringPref("zensanix.settings.support.email", "")!!
            return if (email.isEmpty()) null else email
        }

    override fun getSupportPhone(): String? {
            val phone = getStringPref("zensanix.settings.support.phone", "")!!
            return if (phone.isEmpty()) null else phone
        }

    override fun getCustomerAlias(): String = getStringPref("zensanix.settings.customerAlias", "Customer")!!

    override fun isAlertOnMultipleUom(): Boolean = getBoolPref("zensanix.settings.alert-on-multiple-UOM", false)

    /**
     * Returns the cached list when present. Otherwise it reads the comma-separated types and makes
     * sure "Order" is among them before caching.
     */
    override fun getOrderTypes(): List<String> {
        if (orderTypes != null) {
            return orderTypes!!
        }
        var orderTypeList = getStringList("zensanix.settings.order.types")

        val defaultOrderType = "Order"
        // The check ignores case, so a configured "order" counts and no second "Order" is added.
        val hasOrderRegularType =
            !orderTypeList.none { it.equals(defaultOrderType, ignoreCase = true) }
        // Ensure that 'Order' type is always present
        if (!hasOrderRegularType) {
            // getStringList returns a fixed-size list, so it is copied into an ArrayList before
            // the insertion. "Order" goes first: "Credit, Return" becomes [Order, Credit, Return].
            val mutableList = ArrayList(orderTypeList)
            mutableList.add(0, defaultOrderType)
            orderTypeList = Collections.unmodifiableList(mutableList)
        }
        orderTypes = orderTypeList
        return orderTypeList
    }

    /**
     * Reason codes are cached per order type in a map created on first use. invalidateCaches sets
     * the whole map to null, so every order type is read again after any write.
     */
    override fun getReasonCodes(orderType: String): List<String> {
        var reasonCodes: MutableList<String>?
        if (reasonCodesCache == null) {
            reasonCodesCache = HashMap()
        }
        reasonCodes = reasonCodesCache?.get(orderType)
        if (reasonCodes != null) {
            return reasonCodes
        }

        reasonCodes =
            getStringList(String.format("zensanix.settings.order.type.%s.reasoncode.values", orderType))
        reasonCodesCache?.set(orderType, reasonCodes)
        return reasonCodes;
    }

    override fun getSinglePickUnit(orderType: String?): String? {
        if (orderType == null) return null
        return getStringPref(
            "zensanix.settings.order.type." + orderType + ".singlepickunit", null
        )
    }

    /**
     * Returns null when the key is absent, so callers can tell "not configured" apart from a
     * configured 0.
     */
    override fun getOverrideMoq(orderType: String): Int? {
        val key = String.format("zensanix.settings.order.type.%s.overridemoq", orderType)
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(key)) {
            return getIntPref(key, 0)
        }
        return null;
    }

    override fun getCustomerHeaderLabel(): String {
            return getStringPref(customerHeaderKey, "Customer")!!
        }
    override fun getOrderTypeHeaderLabel(): String {
            return getStringPref(orderTypeHeaderKey, "Order type")!!
        }
    override fun getNameHeaderLabel(): String {
            return getStringPref(nameHeaderKey, "Name")!!
        }
    override fun getPoHeaderLabel(): String? {
            return getStringPref(poHeaderKey, "PO")
        }
    override fun getCommentHeaderLabel(): String {
            return getStringPref(commentHeaderKey, "Comment")!!
        }

    /**
     * The flags are checked in a fixed order: random weight, then packaged inventory, then blind
     * entry. The first one set wins, and NORMAL applies when none is set.
     */
    override fun getEntryMode(orderType: String): SellingMode {
        if (getBoolPref(
                String.format("zensanix.settings.order.type.%s.use_random_weight_entry", orderType),
                false
            )
        ) {
            return SellingMode.RANDOM
        }
        if (getBoolPref(
                String.format(
                    "zensanix.settings.order.type.%s.use_packaged_inventory_entry",
                    orderType
                ), false
            )
        ) {
            return SellingMode.PACKAGED

        }
        if (getBoolPref(
                String.format(
                    "zensanix.settings.order.type.%s.useblindorderentry",
                    orderType
                ), false
            )
        ) {
            return SellingMode.BLIND
        }
        return SellingMode.NORMAL
    }

    override fun getLineCountHeaderLabel(): String = getStringPref(lineCountHeaderKey, "Line count")!!
    override fun getPieceCountHeaderLabel(): String = getStringPref(pieceCountHeaderKey, "Piece count")!!
    override fun getApproxCostHeaderLabel(): String = getStringPref(approxCostHeaderKey, "Approximate cost")!!
    override fun getConfirmationHeaderLabel(): String = getStringPref(confirmationHeaderKey, "Confirmation number")!!
    override fun getDeliveryDateHeaderLabel(): String = getStringPref(deliveryDateHeaderKey, "Delivery date")!!

    /**
     * Builds four flag configs numbered 1 to 4, each from keys such as
     * "zensanix.settings.flag1.shortname". The list is cached unmodifiable until the next write.
     */
    override fun getCustomFlags(): List<ItemFlagConfig?> {
        if (customFlags != null) {
            return customFlags!!
        }
        val flags = ArrayList<ItemFlagConfig?>()
        for (i in 1..4) {
            val prefix = "zensanix.settings.flag$i."
            flags.add(
                ItemFlagConfig(
                    i,
                    getStringPref(prefix + "shortname", null),
                    getStringPref(prefix + "longname", null),
                    getBoolPref(prefix + "use", false)
                )
            )
        }
        val unmodifiableFlags = Collections.unmodifiableList(flags)
        customFlags = unmodifiableFlags
        return unmodifiableFlags
    }

    /**
     * Rewrites a scanned barcode by dropping leading and trailing characters and adding a preamble
     * and postamble. It uses the default rules when the symbology matches the stored default, and
     * per-symbology keys otherwise.
     */
    override fun applyScannerRules(barcode: String, symbology: String?): String? {
        var output = barcode
        // A null symbology returns the barcode unchanged; neither rule set applies.
        if (symbology == null) return output

        val desiredSymbology = BarcodeUtils.normalizeAlphanumeric(symbology)
        val normalizedDefault = BarcodeUtils.normalizeAlphanumeric(defaultSymbology)
        // Both sides are normalized before comparing, so spelling differences that
        // BarcodeUtils.normalizeAlphanumeric removes do not matter. On a match, the per-symbology
        // keys below are never read.
        if (normalizedDefault == desiredSymbology) {
            // The default drop counts are stored as strings by the setters above; getIntPref
            // parses them after its typed read fails, and text that does not parse counts as 0.
            val dropLeading = getIntPref("default_droplz", 0)
            // A drop happens only when the barcode is longer than the count, so dropping never
            // leaves it empty. Example: "0012345" with 2 leading becomes "12345"; "12" with 2
            // leading stays "12".
            if (dropLeading > 0 && output.length > dropLeading) {
                output = output.substring(dropLeading)
            }
            val dropTrailing = getIntPref("default_droptz", 0)
            if (dropTrailing > 0 && output.length > dropTrailing) {
                output = output.substring(0, output.length - dropTrailing)
            }
            if (defaultPreamble != null) {
                output = defaultPreamble + output
            }
            if (defaultPostamble != null) {
                output = output + defaultPostamble
            }
            return output
        }
        // Keys take the normalized symbology name, for example
        // "zensanix.settings.scanner.<name>.drop-leading-digits".
        val prefix = "zensanix.settings.scanner." +
            BarcodeUtils.normalizeAlphanumeric(desiredSymbology) + "."
        val dropLeading = getIntPref(prefix + "drop-leading-digits", 0)
        if (dropLeading > 0 && output.length > dropLeading) {
            output = output.substring(dropLeading)
        }
        val dropTrailing = getIntPref(prefix + "drop-trailing-digits", 0)
        if (dropTrailing > 0 && output.length > dropTrailing) {
            output = output.substring(0, output.length - dropTrailing)
        }
        // The per-symbology amble is added only when its key exists; an absent key adds nothing.
        // As in the default branch, trimming runs before the preamble and postamble are added.
        val preamble = getStringPref(prefix + "add-preamble", null as String?)
        if (preamble != null) {
            output = preamble + output
        }
        val postamble =
            getStringPref(prefix + "add-postamble", null as String?)
        if (postamble != null) {
            output = output + postamble
        }
        return output
    }

    override fun getSkuPrefix(orderType: String): String? {
        return getStringPref(String.format("zensanix.settings.order.type.%s.skuprefix", orderType), null)
    }

    /**
     * Uses the same normalized per-symbology prefix as applyScannerRules. A null symbology never
     * skips the lookup.
     */
    override fun isSkipUpcLookup(symbology: String?): Boolean {
        if (symbology == null) {
            return false
        }
        val prefix = "zensanix.settings.scanner." +
            BarcodeUtils.normalizeAlphanumeric(symbology) + "."
        return getBoolPref(prefix + "skip-upc-lookup", false)
    }

    /**
     * When the key holds a non-string value, the typed read throws ClassCastException, and the
     * stored value's text is returned instead. Example: an int 5 stored by importPreferences reads
     * as "5".
     */
    override fun getStringPref(key: String, defaultValue: String?): String? {
        return try {
            PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue)
        } catch (e: ClassCastException) {
            PreferenceManager.getDefaultSharedPreferences(context).all[key]!!.toString()
        }
    }

    /**
     * Every string write clears all in-memory caches. Per the Android editor contract, a null
     * value removes the key.
     */
    private fun putStringPref(key: String?, value: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
        invalidateCaches()
    }

    /**
     * A stored string is parsed instead when the key does not hold a boolean. Only "true", in any
     * case, gives true, so a stored int 1 reads as "1" and then false.
     */
    override fun getBoolPref(key: String, defaultValue: Boolean): Boolean {
        return try {
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue)
        } catch (e: ClassCastException) {
            try {
                java.lang.Boolean.parseBoolean(
                    getStringPref(
                        key,
                        defaultValue.toString()
                    )
                )
            } catch (e2: ClassCastException) {
                defaultValue
            }
        }
    }

    /**
     * The stored text is handed to SettingState.fromStoredValue, and an absent key passes "". A
     * ClassCastException gives UNDEFINED.
     */
    private fun parseTriState(key: String): SettingState {
        return try {
            SettingState.fromStoredValue(getStringPref(key, "")!!)
        } catch (e: ClassCastException) {
            SettingState.UNDEFINED
        }
    }

    private fun putBoolPref(key: String?, value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply()
        invalidateCaches();
    }

    /**
     * When the key holds no int, the text from getStringPref is parsed. Text that is not an
     * integer, such as "abc" or a stored boolean's "true", gives the default.
     */
    override fun getIntPref(key: String, defaultValue: Int): Int {
        return try {
            PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue)
        } catch (e: ClassCastException) {
            try {
                Integer.parseInt(
                    getStringPref(
                        key,
                        defaultValue.toString()
                    )
                )
            } catch (e2: ClassCastException) {
                defaultValue
            } catch (e2: NumberFormatException) {
                defaultValue
            }
        }
    }

    override fun putIntPref(key: String?, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply()
        invalidateCaches()
    }

    /**
     * Returns the first key that exists, trying "<base>.android.<version>", "<base>.android.*",
     * "<base>.*", then the bare base key. The asterisks are literal parts of the key names, not
     * wildcards.
     */
    private fun getDeviceMessage(baseKey: String): String? {
        val appId = DeviceInfo.getAppVersion(context)
        var message: String?
        message = getStringPref("$baseKey.android.$appId", null)
        if (message != null) {
            return message
        }
        message = getStringPref("$baseKey.android.*", null)
        if (message != null) {
            return message
        }
        message = getStringPref("$baseKey.*", null)
        if (message != null) {
            return message
        }
        message = getStringPref(baseKey, null)
        return message
    }

    /**
     * A missing key gives an immutable empty list. A stored value gives a fixed-size list backed
     * by the split array, which callers cannot grow or shrink.
     */
    private fun getStringList(key: String): MutableList<String> {
        val rawValue = getStringPref(key, null) ?: return Collections.emptyList()
        val trimmed = rawValue.trim { it <= ' ' }
        // Splits on commas together with any surrounding whitespace, after trimming the ends: " A
        // , B " gives [A, B]. Pattern.split of an empty string returns one empty element, so a
        // stored "" gives [""].
        val parts = Pattern.compile("\\s*,\\s*").split(trimmed)
        return Arrays.asList(*parts)
    }

    /**
     * Splits the same way as getStringList, but keeps only entries that parse as Int, silently
     * dropping the rest: "7, x, 21" gives [7, 21].
     */
    private fun getIntList(key: String): MutableList<Int> {
        val rawValue = getStringPref(key, null) ?: return Collections.emptyList()
        val trimmed = rawValue.trim { it <= ' ' }
        val parts = Pattern.compile("\\s*,\\s*").split(trimmed)
        val ints = ArrayList<Int>()
        for (part in parts) {
            try {
                ints.add(part.toInt())
            } catch (e: NumberFormatException) {
            }
        }
        return ints
    }

    /**
     * Writes each JSON entry, guessing its type from its string form. Keys missing from the JSON
     * keep their current values. All entries go through one editor, applied once at the end.
     */
    override fun importPreferences(jsonPrefs: JSONObject) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = preferences.edit()
        val keys = jsonPrefs.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                val value = jsonPrefs.getString(key)
                // Booleans are recognised in any case, so "TRUE" and "False" are stored as
                // booleans, not strings.
                if (value.lowercase(Locale.getDefault()) == "true") {
                    editor.putBoolean(key, true)
                } else if (value.lowercase(Locale.getDefault()) == "false") {
                    editor.putBoolean(key, false)
                } else if (value.matches("^\\d+$".toRegex()) && value.matches("^(?!0).*$".toRegex()) && value.toIntOrNull() != null) {
                    editor.putInt(key, value.toInt())
                } else {
                    editor.putString(key, value)
                }
            } catch (e: JSONException) {
                // do not set it
            } catch (e: NumberFormatException) {
                // do not set it
            }
        }
        // Caches are cleared only after the editor is applied, so no cached value outlives the
        // import.
        editor.apply()
        invalidateCaches()
    }

    override fun isForceInitialQtyZero(): Boolean = getBoolPref("zensanix.settings.template.forceInitialQtyToZero", false)

    private fun removePref(key: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply()
        invalidateCaches()
    }

    /**
     * Reset the app preferences completely, or with certain values preserved.
     *
     * @param retainServerUrl Whether to retain server url settings.
     * @param retainLoginCredentials Whether to retain login credentials.
     */
    override fun resetPreferences(
        retainServerUrl: Boolean,
        retainLoginCredentials: Boolean
    ) {
        // The values to keep are captured before the clear, since the clear removes them from the
        // preferences.
        val protocol =
            if (retainServerUrl) getServerProtocol() else ""
        val name = if (retainServerUrl) getServerName() else ""
        val path = if (retainServerUrl) getServerPath() else ""
        val username = if (retainLoginCredentials) getLoginUsername() else ""
        val password = if (retainLoginCredentials) loginPassword else ""
        // Clears every key, including local-only entries such as the last update time and scanner
        // profile, not only server-supplied ones; clearAppSettings is the narrower variant.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()
        invalidateCaches()
        if (retainServerUrl) {
            val fullServerUrl = protocol + name + path
            // Retaining the server URL rewrites the three parts, resets authentication and
            // publishes ServerChanged with the concatenated URL, as setServerUrl does.
            putStringPref("server_protocol", protocol)
            putStringPref("server_name", name)
            putStringPref("server_path", path)
            putBoolPref("user_has_authenticated", false)
            EventBus.publish(ServerChanged(fullServerUrl))
        }
        if (retainLoginCredentials) {
            // Goes through setLoginUsername, so retaining credentials also clears the
            // authenticated flag and publishes LoginEvent.
            setLoginUsername(username)
            putStringPref("login_password", password)
        }
    }

    /**
     * Filter list of templates by supported file extension.
     */
    override fun filterTemplatesByExtension(formats: ArrayList<LabelFormat>): ArrayList<LabelFormat> {
        // Can print only following (file.extension == 'cpcl' || file.extension == 'zpl')
        val filtered = ArrayList<LabelFormat>()
        for (lf in formats) {
            val name = lf.name
            // The suffix check is case-sensitive, so "label.ZPL" is dropped. Input order is kept.
            if (name.endsWith(".zpl") || name.endsWith(".cpcl")) {
                filtered.add(lf)
            }
        }
        return filtered
    }

    /**
     * Removes only keys under the "zensanix.settings." prefix. Entries with other names, such as
     * the server URL parts, login, auth flag and local "pref_" options, survive.
     */
    override fun clearAppSettings() {
        val keys = PreferenceManager.getDefaultSharedPreferences(context).all.keys
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        for (key in keys) {
            if (key.startsWith("zensanix.settings.")) {
                editor.remove(key)
            }
        }
        editor.apply()
        invalidateCaches()
    }

    /**
     * Called by every write path in this class. It resets all four caches, including the
     * companion-level customer cache shared by all instances.
     */
    private fun invalidateCaches() {
        customFlags = null;
        customerCache = null;
        orderTypes = null;
        reasonCodesCache = null;
    }

    override fun getLastExecutedVersion(): String? = getStringPref("key_last_version_executed", "")
    override fun setLastExecutedVersion(version: String?) {
            putStringPref("key_last_version_executed", version)
        }

    override fun setPrinterTcpPort(port: Int) {
        putIntPref("pref_printer_tcp_port_edit", port)
    }

    override fun getPrinterTcpPort(): Int {
        return getIntPref("pref_printer_tcp_port_edit", 6101)
    }

    override fun isPrintingEnabled(): Boolean {
        return getBoolPref("zensanix.settings.printing.enabled", false)
    }

    override fun isDocumentsEnabled(): Boolean {
        return getBoolPref("zensanix.settings.documents.enabled", false)
    }

    /**
     * Synchronized with the setter, so a selection read and a selection write of the same instance
     * cannot interleave.
     */
    @Synchronized
    override fun getSelectedLabelFormat(): LabelFormat? {
            val formatName = getStringPref("pref_selected_label_format", null) ?: return null

            try {
                val format = LabelFormatCache.INSTANCE.getFormat(formatName)
                return format
            } catch (e: LabelFormatDoesNotExistException) {
                // A stored name that LabelFormatCache no longer knows is removed, so later calls
                // return null without trying the cache again.
                putStringPref("pref_selected_label_format", null)
                val errorMsg =
                    "Format $formatName no longer exists. Clearing the Selected label format."
                return null
            }
        }

    /**
     * A non-null filename is stored only if LabelFormatCache resolves it; an unknown name returns
     * without changing the selection or posting LabelFormatChanged. A null filename clears the
     * selection and does post the event.
     */
    @Synchronized
    override fun setSelectedLabelFormat(filename: String?) {
        if (filename != null) {
            var labelFormat: LabelFormat? = null
            try {
                labelFormat = LabelFormatCache.INSTANCE.getFormat(filename)
            } catch (e: LabelFormatDoesNotExistException) {
            }
            if (labelFormat == null) {
                val errorMsg =
                    "Could not select printing format '$filename'. It is not present in the database"
                return
            }
            putStringPref("pref_selected_label_format", filename)
            MainThreadBus.post(LabelFormatChanged())
        } else {
            putStringPref("pref_selected_label_format", null)
            MainThreadBus.post(LabelFormatChanged())
        }
    }

    override fun isPricingHidden(): Boolean {
        return getBoolPref("zensanix.settings.hide-pricing", false)
    }

    override fun isForceQtyToMinimumOnPackChange(): Boolean {
        return getBoolPref(
            "zensanix.settings.forceQtyToMinimumOnSellingPackChange",
            false
        )
    }

    override fun getDownloadMode(): DownloadMode {
            if (getBoolPref("pref_downloadMode_key", false)) {
                return DownloadMode.ALTERNATE
            }
            return DownloadMode.STANDARD
        }

    /**
     * The default list is lowercased together with any configured value. Splitting is on bare
     * commas without trimming, so "EAN, UPC" gives ["ean", " upc"] with a leading space kept.
     */
    override fun getUpcTypes(): ArrayList<String> {
            val preferenceValue = getStringPref(
                "zensanix.settings.barcode.UPC.types",
                "EAN,UPC,SPP"
            )!!
                .lowercase(Locale.getDefault())
            return ArrayList(listOf(*Pattern.compile(",").split(preferenceValue)))
        }

    override fun setSpeedPrintEnabled(value: Boolean) {
        putBoolPref(
            "KEY_SPEED_PRINT_ENABLED",
            value
        )
    }

    override fun isSpeedPrintEnabled(): Boolean = getBoolPref("KEY_SPEED_PRINT_ENABLED", false)

    override fun isAppUpdateFromServerAllowed(): Boolean {
        return getBoolPref("zensanix.settings.android.allow-update-app-from-server", false)
    }

    override fun getSubstituteReason(orderType: String): String? {
        return getStringPref(
            String.format("zensanix.settings.substitute.reason.%s", orderType),
            "No reason defined."
        )
    }

    override fun isSubstitutionEnabled(orderType: String): Boolean {
        return getBoolPref(
            String.format("zensanix.settings.order.type.%s.substitution.enabled", orderType),
            false
        )
    }

    override fun isExtraItemInfoDisplayed(): Boolean = getBoolPref("DISPLAY_EXTRA_ITEM_INFORMATION", false)

    override fun setExtraItemInfoDisplayed(value: Boolean) {
        putBoolPref(
            "DISPLAY_EXTRA_ITEM_INFORMATION",
            value
        )
    }

    override fun isDownloadDocumentsSeparately(): Boolean = getBoolPref("zensanix.settings.download-documents-separately", false)

    override fun isCustomDownloadsAllowed(): Boolean = getBoolPref("zensanix.settings.allow-custom-downloads", false)

    override fun isEltaliaUpce1Enabled(): Boolean {
            return getBoolPref(
                "zensanix.settings.eltalia.upce1.enabled",
                false
            )
        }

    /**
     * Reads the label and key pairs from getItemCellDataPairs and keeps those whose column type is
     * not "extended". Per-column keys use the lowercased key, so "SKU" reads
     * "zensanix.settings.column.sku.type".
     */
    override fun getItemCellFields(): List<ExtraField> {
            val database = getItemCellDataPairs()
            val rv: MutableList<ExtraField> = ArrayList()
            for (pair in database) {
                val displayName = pair.first
                val key = pair.second
                val type = getStringPref(
                    String.format(
                        "zensanix.settings.column.%s.type",
                        key.lowercase(Locale.getDefault())
                    ), ""
                )!!.lowercase(Locale.getDefault())
                val alwaysShow = getBoolPref(
                    String.format(
                        "zensanix.settings.column.%s.always-display",
                        (key.lowercase(Locale.getDefault()))
                    ), false
                )
                // The type is lowercased before the check, so "Extended" is also skipped here and
                // shows up in getExtendedItemCellFields instead.
                if (type == "extended") {
                    continue
                }
                val highlight = getStringPref(
                    String.format(
                        "zensanix.settings.column.%s.highlight",
                        (key.lowercase(Locale.getDefault()))
                    ), null
                )
                rv.add(
                    ExtraField(
                        displayName,
                        key,
                        alwaysShow,
                        highlight
                    )
                )
            }
            return rv
        }

    /**
     * The counterpart of getItemCellFields: it keeps only columns whose lowercased type is
     * "extended". Together the two getters split the columns into two disjoint sets.
     */
    override fun getExtendedItemCellFields(): List<ExtendedExtraField> {
            val database = getItemCellDataPairs()
            val rv: MutableList<ExtendedExtraField> = ArrayList()
            for (pair in database) {
                val key = pair.second
                val type = getStringPref(
                    String.format(
                        "zensanix.settings.column.%s.type",
                        key.lowercase(Locale.getDefault())
                    ), ""
                )!!.lowercase(Locale.getDefault())
                val alwaysShow = getBoolPref(
                    String.format(
                        "zensanix.settings.column.%s.always-display",
                        key.lowercase(Locale.getDefault())
                    ), false
                )
                if (type != "extended") {
                    continue
                }
                rv.add(
                    ExtendedExtraField(
                        key,
                        alwaysShow
                    )
                )
            }
            return rv
        }

    /**
     * The configured labels and keys are paired by position.
     */
    private fun getItemCellDataPairs(): List<Pair<String, String>> {
        val names = getStringList("zensanix.settings.item-cell-data-labels")
        val keys = getStringList("zensanix.settings.item-cell-data-keys")
        val rv: MutableList<Pair<String, String>> = ArrayList()
        // If either list is empty or the counts differ, the six built-in columns are used instead.
        // Example: three labels with two keys give SKU, UPC, Pack, Weight, UOM and SRP.
        if (names.isEmpty() || keys.isEmpty() || names.size != keys.size) {
            rv.add(Pair("SKU", "sku"))
            rv.add(Pair("UPC", "upc"))
            rv.add(Pair("Pack", "pack"))
            rv.add(Pair("Weight", "weight"))
            rv.add(Pair("UOM", "uom"))
            rv.add(Pair("SRP", "srp"))
        } else {
            for (i in names.indices) {
                rv.add(Pair(names[i], keys[i]))
            }
        }
        return rv
    }

    /**
     * Matches the lowercased setting against a fixed set of color names, so "Red" and "RED" both
     * give Color.RED. An empty or unknown name keeps the default "#FF2A3B46".
     */
    override fun getHeaderColor(orderType: String): Int {
        val color =
            getStringPref(String.format("zensanix.settings.order.type.%s.headercolor", orderType), "")!!
                .lowercase(Locale.getDefault())
        var colorCode = Color.parseColor("#FF2A3B46")
        when (color) {
            "red" -> colorCode = Color.RED
            "green" -> colorCode = Color.GREEN
            "yellow" -> colorCode = Color.YELLOW
            "cyan" -> colorCode = Color.CYAN
            "magenta" -> colorCode = Color.MAGENTA
            "orange" -> colorCode = Color.parseColor("#FF8C00")
            "brown" -> colorCode = Color.parseColor("#A0522D")
            "purple" -> colorCode = Color.parseColor("#800080")
            "gray" -> colorCode = Color.GRAY
        }
        return colorCode
    }

    override fun setForceInteractionOnScan(force: Boolean) {
        putBoolPref(
            "pref_force_interaction_on_scan",
            force
        )
    }

    /**
     * The server setting, when present, takes precedence over the local preference.
     */
    override fun isForceInteractionOnScan(): Boolean = if (hasForceInteractionSetting()) getBoolPref(
            "zensanix.settings.force-user-interaction-on-scan-selection",
            false
        ) else getBoolPref("pref_force_interaction_on_scan", false)

    /**
     * Tests only whether the server key exists, so even a stored false makes
     * isForceInteractionOnScan ignore the local preference.
     */
    override fun hasForceInteractionSetting(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(
            context
        ).contains("zensanix.settings.force-user-interaction-on-scan-selection")
    }

    override fun getCustomerInfoFields(): MutableList<Pair<String?, String>> {
            return getLabeledFields(
                "zensanix.settings.customer-information-fields",
                "zensanix.settings.customer-info-fields-desc"
            )
        }

    override fun getCustomerAlternateInfoFields(): MutableList<Pair<String?, String>> {
            return getLabeledFields(
                "zensanix.settings.customer-alternate-information-fields",
                "zensanix.settings.customer-alternate-info-desc"
            )
        }

    override fun getCustomerInOrderInfoFields(): MutableList<Pair<String?, String>> {
            return getLabeledFields(
                "zensanix.settings.customer-in-order-information-fields",
                "zensanix.settings.customer-in-order-info-desc"
            )
        }

    /**
     * Pairs each configured field with the label at the same position. The labels are padded with
     * empty strings up to the field count, and labels beyond it are ignored. Example: fields
     * "a,b,c" with labels "A" give [(A,a), ("",b), ("",c)].
     */
    private fun getLabeledFields(
        settingFields: String,
        settingDesc: String
    ): MutableList<Pair<String?, String>> {
        val labels: MutableList<String?> = ArrayList(getStringList(settingDesc))
        val fields = getStringList(
            settingFields
        )
        val fieldsPadded = padList(fields.size, labels)
        val list: MutableList<Pair<String?, String>> = ArrayList()
        // build up pairs of label,field
        for (f in fields.indices) {
            list.add(Pair(fieldsPadded[f], fields[f]))
        }
        return list
    }

    /**
     * Splits on commas without trimming and drops trailing empty entries: "sku,upc," gives [sku,
     * upc], while "sku, upc" keeps the space in " upc". An empty setting gives an empty list.
     */
    override fun getSearchFields(): MutableList<String?> {
            val searchFields =
                getStringPref("zensanix.settings.search.fields", "")
            if (searchFields != "") {
                return searchFields!!.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                    .toMutableList()
            }
            return ArrayList()
        }

    /**
     * A missing key gives an empty list. Otherwise splitValidCsv keeps only the names that
     * ListUtils.isCatalogColumn accepts; getCopySqliteFields below works the same way.
     */
    override fun getAlertFields(orderType: String): MutableList<String?> {
        val alertFields =
            getStringPref(String.format("zensanix.settings.order.type.%s.alert.fields", orderType), null)
        if (alertFields == null) {
            return ArrayList()
        }
        return splitValidCsv(alertFields)
    }

    override fun getCopySqliteFields(orderType: String): MutableList<String?> {
        val copySqliteFields =
            getStringPref(
                String.format(
                    "zensanix.settings.order.type.%s.copy-sqlite-fields",
                    orderType
                ), null
            )
        if (copySqliteFields == null) {
            return ArrayList()
        }
        return splitValidCsv(copySqliteFields)
    }

    /**
     * All three texts are read for the given order type and field name. Each one is null when its
     * key is absent, and they are handed to FieldAlertInformation unchanged.
     */
    override fun getAlertMessages(
        orderType: String, fieldName: String
    ): FieldAlertInformation {
        val alertMessage =
            getStringPref(
                String.format(
                    "zensanix.settings.order.type.%s.alert.%s.message",
                    orderType, fieldName
                ), null
            )
        val keepText =
            getStringPref(
                String.format(
                    "zensanix.settings.order.type.%s.alert.%s.keepitemtext",
                    orderType, fieldName
                ), null
            )
        val removeText = getStringPref(
            String.format(
                "zensanix.settings.order.type.%s.alert.%s.removeitemtext",
                orderType, fieldName
            ), null
        )
        return FieldAlertInformation(alertMessage, keepText, removeText)
    }

    override fun getCustomAlertOrderTypes(): MutableList<String> {
            return getStringList(
                "zensanix.settings.custom-alert-order-types"
            )
        }

    override fun getCustomAlertFieldName(): String = getStringPref(
            "zensanix.settings.custom-alert-field-name",
            ""
        )!!

    override fun getCustomAlertFieldValue(): String = getStringPref(
            "zensanix.settings.custom-alert-field-value",
            ""
        )!!

    override fun setSelectAllOnFocusQuantity(value: Boolean?) {
        // A null argument is stored as UNDEFINED, so the local preference can return to deferring
        // to the server value.
        val state = if (value == true) SettingState.ENABLED else if (value == false) SettingState.DISABLED else SettingState.UNDEFINED
        putStringPref(
            "pref_select_all_on_focus_quantity",
            state.value
        )
    }

    /**
     * Reads the server flag and the local tri-state setting. It returns both, together with the
     * value that applies.
     */
    override fun getSelectAllOnFocusQuantity(): ServerClientSetting<Boolean?> {
            val serverValue = getBoolPref(
                "zensanix.settings.order-detail.select-all-on-focus-quantity",
                false
            )
            val state =
                parseTriState("pref_select_all_on_focus_quantity")
            // The local choice wins when its state converts to a Boolean; otherwise the server
            // flag, false by default, applies.
            val merged = state.toBoolean() ?: serverValue
            return ServerClientSetting(serverValue, state.toBoolean(), merged)
        }

    override fun getSinglePickCopyFromIndex(orderType: String): Int {
        return getIntPref(
            String.format(
                "zensanix.settings.%s.single-pick-copy-from-index",
                orderType
            ), 0
        )
    }

    override fun getSinglePickCopyToIndex(orderType: String): Int {
        return getIntPref(
            String.format(
                "zensanix.settings.%s.single-pick-copy-to-index",
                orderType
            ), 1
        )
    }

    override fun isSoftQuantityWarningEnabled(): Boolean = getBoolPref(
            "zensanix.settings.soft-quantity-warning-enabled",
            false
        )
    override fun getSoftQuantityWarningAmount(): Int = getIntPref(
            "zensanix.settings.soft-quantity-warning-amount",
            15
        )
    override fun getShouldOverwriteExistingQuantity(): Boolean = getBoolPref(
            "zensanix.settings.speed-entry.should-overwrite-existing-quantity",
            false
        )

    override fun getRecentlyOrderedAlert(): RecentlyOrderedAlertSetting {
            val days = getIntPref(
                "zensanix.settings.alert-on-recently-ordered-days",
                0
            )
            // Only a day count above zero turns the alert on; 0, the default, and negative values
            // give a disabled setting.
            return RecentlyOrderedAlertSetting(days > 0, days)
        }

    override fun getDoNotSearchCategory(): String? = getStringPref(
            "zensanix.settings.do-not-search-in-category",
            null
        )

    override fun getFieldFormula(fieldName: String): String? {
        return getStringPref(
            String.format("zensanix.settings.field.%s.formula", fieldName),
            null
        )
    }

    override fun getFieldDisplayFormat(fieldName: String): String? {
        return getStringPref(
            String.format(
                "zensanix.settings.field.%s.display-format",
                fieldName
            ), null
        )
    }

    override fun shouldSortByHistory(): Boolean {
        return getBoolPref(
            "zensanix.settings.catalog-search.recently-ordered.should-sort-by-history",
            false
        )
    }

    /**
     * Reads the custom-sum settings of an order type through customSumHelper. It returns null when
     * the sum is disabled or has no field, so callers show no sum.
     */
    override fun getCustomSumConfig(orderType: String): CustomSum? {
        val key = String.format(
            Locale.ENGLISH,
            "zensanix.settings.order.type.%s.custom-sum.enabled",
            orderType
        )
        val enabled: Boolean = customSumHelper.readBoolean(key)
        if (!enabled) return null

        val fieldKey = String.format(
            Locale.ENGLISH,
            "zensanix.settings.order.type.%s.custom-sum.field",
            orderType
        )
        // The field name is trimmed, so " weight " selects "weight".
        val rawField: String = customSumHelper.readString(fieldKey)
            ?: return null
        val field = rawField.trim()
        val labelKey = String.format(
            Locale.ENGLISH,
            "zensanix.settings.order.type.%s.custom-sum.label",
            orderType
        )
        // An absent label falls back to "Sum".
        val label: String = customSumHelper.readString(labelKey) ?: "Sum"
        val perPieceKey = String.format(
            Locale.ENGLISH,
            "zensanix.settings.order.type.%s.custom-sum.per-piece",
            orderType
        )
        val perPiece: Boolean = customSumHelper.readBoolean(perPieceKey)
        // Without per-piece set, the sum is of type LINE.
        val type: UnitType = if (perPiece) UnitType.PIECE else UnitType.LINE

        val formatKey = String.format(
            Locale.ENGLISH,
            "zensanix.settings.order.type.%s.custom-sum.format",
            orderType
        )
        val rawFormat: String? = customSumHelper.readString(formatKey)
        // A configured pattern is trimmed and passed to Preferences.createDecimalFormat. Without
        // one, "#.00" is used, which shows 3.5 as "3.50".
        val formatter: DecimalFormat = (rawFormat
            ?.trim()?.let { Preferences.createDecimalFormat(it) }
            ?: DecimalFormat("#.00"))


        return CustomSum(label, field, formatter, type)
    }

    override fun shouldSearchSkuVariationWithDot(): Boolean {
        return getBoolPref(
            "zensanix.settings.speed-entry.should-search-sku-variation-with-dot",
            false
        )
    }

    /**
     * Removes every space before splitting on commas, so " sku , upc " yields [sku, upc]. Names
     * that ListUtils.isCatalogColumn rejects are dropped.
     */
    private fun splitValidCsv(csv: String): MutableList<String?> {
        val noSpaces = csv.replace(" ", "")
        val parts = Pattern.compile(",").split(noSpaces)
        val validated: MutableList<String?> = ArrayList()
        for (part in parts) {
            if (!ListUtils.isCatalogColumn(part))
                continue
            validated.add(part)
        }
        return validated
    }

    companion object {
        private val TAG = PreferenceAppSettings::class.java.simpleName
        private val URL_PATTERN: Pattern =
            Pattern.compile("https?://[-a-zA-Z0-9@%._+~#=]{1,256}[-a-zA-Z0-9@%_+~#= ]$")
        /**
         * The customer cache is held at class level, so every instance shares it and any
         * instance's write clears it for all of them.
         */
        private var customerCache: Customer? = null

        // Pads the list with empty strings up to newLength
        private fun padList(newLength: Int, list: List<String?>): List<String?> {
            val newList: MutableList<String?> =
                ArrayList(list)
            // Only pads, never truncates: a list already as long as newLength or longer is
            // returned as an unchanged copy.
            if (newLength > list.size) {
                val diff = newLength - list.size
                for (i in 0..<diff) {
                    newList.add("")
                }
            }
            return newList
        }
    }

    /**
     * Per-instance caches for order types, reason codes per order type and custom flags. Null
     * means not loaded yet, and invalidateCaches resets all of them.
     */
    private var orderTypes: MutableList<String>? = null
    private var reasonCodesCache: MutableMap<String, MutableList<String>>? = null
    private var customFlags: MutableList<ItemFlagConfig?>? = null

    /**
     * Keys of the custom header labels, read by the header getters with their English fallbacks.
     */
    val poHeaderKey = "zensanix.settings.custom-header-po"
    val customerHeaderKey = "zensanix.settings.custom-header-customer"
    val nameHeaderKey = "zensanix.settings.custom-header-name"
    val commentHeaderKey = "zensanix.settings.custom-header-comment"
    val lineCountHeaderKey = "zensanix.settings.custom-header-linecount"
    val pieceCountHeaderKey = "zensanix.settings.custom-header-piececount"
    val approxCostHeaderKey = "zensanix.settings.custom-header-approxcost"
    val confirmationHeaderKey = "zensanix.settings.custom-header-confirmation"
    val orderTypeHeaderKey = "zensanix.settings.custom-header-ordertype"
    val deliveryDateHeaderKey = "zensanix.settings.custom-header-deliverydate"

    // Reads the custom-sum settings
    private val customSumHelper: Preferences = Preferences(context)
}
