/*
 * Resolves named text fields for one transaction, either from a fixed table of built-in keys or
 * from a formula in the settings. Callers set item and history, then call resolveField, which
 * rejects dashed keys and passes the rest to lookupAdditionalField. Formulas are evaluated with
 * exp4j, and each formula variable goes back through resolveField, so formulas can build on other
 * fields.
 */
package net.zensanix.assortment

import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern
import net.objecthunter.exp4j.ExpressionBuilder
import net.zensanix.app.ZensaNixApp
import net.zensanix.data.Logger2
import net.zensanix.helpers.PriceFormat
import net.zensanix.ifaces.SettingsManager
import net.zensanix.model.OrderInfo
import net.zensanix.model.Transaction

class FieldExtractor {

    /**
     * Shared formatter that turns the amount, tax and discount fields into price strings.
     */
    private val decimalFormat = PriceFormat.decimalFormat
    private val logger by lazy { Logger2.getInstance() }
    private val settingsManager: SettingsManager by lazy { ZensaNixApp.settingsManager }

    /**
     * While null, every built-in key except category and historyaveragequantity yields null and
     * falls through to the settings formula.
     */
    @JvmField var item: Transaction? = null
    var history: List<OrderInfo> = emptyList()

    /**
     * Tries each ;-separated alternative lazily, in order, and returns the first non-null value,
     * so "upc;sku" reads number only when reference is null. Built-in keys are matched lowercased
     * with the English locale, but the settings lookup uses the alternative as written.
     */
    private fun lookupAdditionalField(name: String): String? {
        val expressions = name.split(";")
        return expressions.asSequence().mapNotNull {
            val key = it.toLowerCase(Locale.ENGLISH)
            // category turns a null into an empty string, so it never reaches the formula
            // fallback; historyaveragequantity truncates the mean, e.g. quantities 2 and 3 give 2.
            when (key) {
                "description", "desc" -> item?.description
                "noi" -> item?.let { decimalFormat.format(it.discount) }
                "pack", "pac" -> item?.quantity?.toString()
                "srp" -> item?.let { decimalFormat.format(it.tax) }
                "qoh" -> item?.code
                "weight", "wgt" -> item?.status
                "sku" -> item?.number
                "upc" -> item?.reference
                "cost", "price", "prc" -> item?.let { decimalFormat.format(it.amount) }
                "unit", "sellingpack", "sellpack" -> item?.note
                "unit_cap", "sellpack_cap", "sellingpack_cap" -> item?.note?.toUpperCase(Locale.ENGLISH)
                "uom" -> item?.type
                "category" -> item?.method ?: ""
                "min_qty", "moq" -> item?.count?.toString()
                "substitutereason" -> item?.batch
                "substituteitem" -> item?.locale
                "assortmentarticleextra1" -> item?.group
                "assortmentarticleextra2" -> item?.sku
                "assortmentarticleextra3" -> item?.barcode
                "assortmentarticleextra4" -> item?.unit
                "assortmentarticleextra5" -> item?.line1
                "assortmentarticleextra6" -> item?.line2
                "assortmentarticleextra7" -> item?.line3
                "assortmentarticleextra8" -> item?.line4
                "assortmentarticleextra9" -> item?.line5
                "assortmentarticleextra10" -> item?.line6
                "assortmentarticleextra11" -> item?.line7
                "assortmentarticleextra12" -> item?.line8
                "assortmentarticleextra13" -> item?.line9
                "assortmentarticleextra14" -> item?.line10
                "assortmentarticleextra15" -> item?.line11
                "assortmentarticleextra16" -> item?.line12
                "articleextra1" -> item?.tag
                "articleextra2" -> item?.channel
                "articleextra3" -> item?.region
                "articleextra4" -> item?.zone
                "custpriceextra1" -> item?.extra1
                "custpriceextra2" -> item?.extra2
                "custpriceextra3" -> item?.extra3
                "custpriceextra4" -> item?.extra4
                "historyaveragequantity" -> if(history.isEmpty()) null else history.map { orderInfo -> orderInfo.quantity }.average().toInt().toString()
                else -> null
            } ?: run {
                // Fields that are not built in may be defined as a formula in the settings
                val formula = settingsManager.getFormula(it)
                val format = settingsManager.getFormat(it)

                // With either one missing the alternative yields null and the next alternative is
                // tried.
                if (formula != null && format != null) {
                    evaluateFormula(formula, format)
                } else null
            }
        }.firstOrNull()
    }

    /**
     * Returns null, after logging the formula and format, when building, evaluating or formatting
     * throws.
     */
    private fun evaluateFormula(formulaString: String, formatString: String): String? {
        try {
            val className = HashSet<String>()
            // Each run of letters, digits or underscores is declared as a variable, e.g.
            // "cost*pack" declares cost and pack.
            val regex = IDENTIFIER_PATTERN.matcher(formulaString)
            while (regex.find()) {
                val matched = regex.group()
                className.add(matched)
            }
            val formulaBuilder = ExpressionBuilder(formulaString)
            formulaBuilder.variables(className)
            val builtFormula = formulaBuilder.build()
            val format = DecimalFormat(formatString)
            for (varName in className) {
                // Every character other than a digit or a dot becomes a space before parsing
                val value = (resolveField(varName) ?: "").replace("[^0-9.]".toRegex(), " ").toDouble()
                builtFormula.setVariable(varName, value)
            }
            return format.format(builtFormula.evaluate())
        } catch (exception: Exception) {
            logger.logErrorWithException(TAG, "An exception occurred while trying to parse the formula", null)
            logger.logErrorWithException(TAG, "Formula was $formulaString", null)
            logger.logErrorWithException(TAG, "Format was $formatString", null)
            logger.logThrowable(exception)
        }
        return null
    }

    /**
     * A key with a dash is logged and rejected before any lookup, since IDENTIFIER_PATTERN never
     * matches a dash and such a key could not be a formula variable.
     */
    fun resolveField(key: String): String? {
        if (key.contains("-")) {
            val errorMessage = "Malformed extra field key: The key `$key` has one or more dashes, this will cause issues with parsing values"
            logger.logError(TAG, errorMessage)
            logger.logThrowable(Exception(errorMessage))
            return null
        }
        return lookupAdditionalField(key)
    }

    companion object {

        private const val TAG = "FieldExtractor"
        private val IDENTIFIER_PATTERN = Pattern.compile("[a-zA-Z0-9_]+")
    }
}
