/*
 * Lists one no-argument factory method for each ViewModel that ViewModelFactory can serve, grouped
 * by screen area. The factory calls these on the instance stored in
 * ZensaNixApp.viewModelGenerator.
 */
package net.zensanix.di.component

import net.zensanix.ui.debug.large_order.LargeOrderBloc
import net.zensanix.ui.order.SpeedEntryDialogViewModel
import net.zensanix.ui.packaged_inventory.edit.PackagedInventoryEditViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.ReviewViewModel
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceViewModel
import net.zensanix.ui.random_weight.manualentry.ManualEntryViewModel
import net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel as RWManualEntryViewModel
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewViewModel
import net.zensanix.ui.update.UpdateDialogViewModel

interface ViewModelGenerator {

    /* Random Weight */

    fun getRandomWeightViewModel() : ManualEntryViewModel
    /**
     * Two classes share the name ManualEntryViewModel, so the pages one is imported as
     * RWManualEntryViewModel; ViewModelFactory maps each to its own method here.
     */
    fun getManualEntryViewModel(): RWManualEntryViewModel
    fun getManualEntryReviewViewModel() : ManualEntryReviewViewModel

    /* Update */

    fun getHomeViewModel(): UpdateDialogViewModel

    /* Packaged Inventory */

    fun getPackagedInventoryViewModel() : PackagedInventoryViewModel
    fun getPackagedInventoryReviewViewModel() : ReviewViewModel
    fun getPackagedInventoryDetailViewModel() : PackagedInventoryEditViewModel

    /* Large Order Debug*/

    fun getLargeOrderViewModel() : LargeOrderBloc

    /* Order */

    fun getMainViewModel() : SpeedEntryDialogViewModel

    /* Price Override */

    fun getPackagedInventoryListViewModel() : OverridePriceViewModel
}
