/*
 * Picks the ItemPath for a transaction: Standard wrapping its path (null for a null transaction)
 * when images are enabled, otherwise Default.
 */
package net.zensanix.app.holders

import net.zensanix.catalog.ItemPath
import net.zensanix.model.Transaction
import net.zensanix.repo.AppSettings

class SummaryPriceInformationFactory(private val settingsManager: AppSettings) {

    fun createPriceInformation(transaction: Transaction?): ItemPath {
        return when {
            settingsManager.isImagesEnabled() -> ItemPath.Standard(transaction?.path)
            else -> ItemPath.Default
        }
    }
}
