/*
 * Chooses which kind of price information to show from an item's label data, its transaction and
 * the app settings. Blind mode is checked first and hides every price. After that, a label list
 * price wins over anything else. Without one, a dated transaction becomes a deal when deals are
 * enabled, and otherwise the transaction amount is used as a regular price.
 */
package net.zensanix.catalog

import net.zensanix.catalog.PriceInformation.DealPriceInformation
import net.zensanix.catalog.PriceInformation.NoPriceInformation
import net.zensanix.catalog.PriceInformation.RegularPriceInformation
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction
import net.zensanix.repo.AppSettings

class PriceInformationFactory(private val settingsManager : AppSettings) {

    fun createPriceInformation(
        labelItem: LabelItem?,
        transaction: Transaction?,
        dealsEnabled: Boolean
    ) : PriceInformation {
        val itemPrice = labelItem?.listPrice
        // The selling pack falls back from the transaction note to the label's sell pack and then
        // to "UNKNOWN".
        val sellingPack = transaction?.note ?: labelItem?.sellPack ?: "UNKNOWN"

        // This check comes before any price lookup, so blind mode never exposes a price, but the
        // pack is still carried along.
        if(settingsManager.isBlindMode) {
            return NoPriceInformation(sellingPack = sellingPack)
        }

        // A label list price takes priority even when a transaction with a deal exists.
        if(itemPrice != null) {
            return RegularPriceInformation(itemPrice, sellingPack = sellingPack)
        } else if (transaction == null) {
            return NoPriceInformation(sellingPack = sellingPack)
        } else if (transaction.hasDateRange() && dealsEnabled) {
            return DealPriceInformation(transaction.amount,
                transaction.discount, transaction.netAmount,
                transaction.startDate, transaction.endDate, sellingPack = sellingPack)
        } else {
            // With no date range or with deals disabled, the transaction amount is shown as a
            // regular price.
            return RegularPriceInformation(transaction.amount, sellingPack =  sellingPack)
        }
    }

}
