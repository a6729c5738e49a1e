/*
 * Models an item's price as a deal, a regular price or no price, and each case can render itself
 * as display text. All money amounts go through dollarString, so they share one currency format.
 * Deal text comes from a string resource, and regular text comes from a fixed English template.
 */
package net.zensanix.catalog

import android.content.Context
import net.zensanix.app.R
import net.zensanix.helpers.DateUtils2
import net.zensanix.helpers.I18nUtil
import java.util.Date
import java.util.Locale

sealed class PriceInformation {

    abstract fun toDisplayString(context : Context): String

    companion object {

        /**
         * Uses the shared I18nUtil.moneyFormat, so every variant formats amounts the same way.
         */
        fun dollarString(dollars: Double): String {
            return I18nUtil.moneyFormat.format(dollars)
        }
    }

    data class DealPriceInformation(
        val price : Double,
        val noi : Double,
        val dealPrice : Double,
        val dealStart : Date?,
        val dealEnd : Date?,
        val sellingPack: String
    ) : PriceInformation() {
        override fun toDisplayString(context : Context): String {
            // Formats the deal end date with the shared DATE_FORMAT for insertion into the
            // resource text.
            val dateString = DateUtils2.DATE_FORMAT.format(dealEnd)
            // The arguments fill the resource in this order: deal price, selling pack, end date,
            // regular price, then noi.
            return context.getString(R.string.catalogItem_currentDealNOINull, dollarString(dealPrice), sellingPack, dateString, dollarString(price), dollarString(noi))
        }
    }

    data class RegularPriceInformation(
        val price : Double,
        val sellingPack: String
    ) : PriceInformation() {

        override fun toDisplayString(context: Context): String {
            // Uses a fixed English locale for the template, which joins the formatted amount and
            // the pack with "per", as in "<amount> per case".
            return String.format(Locale.ENGLISH, "%s per %s", dollarString(price), sellingPack)
        }

    }

    data class NoPriceInformation(
        val sellingPack: String
    ) : PriceInformation() {
        override fun toDisplayString(context : Context): String {
            // Items without a price, including those in blind mode, show no price text at all.
            return ""
        }
    }
}
