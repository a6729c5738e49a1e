/*
 * Builds ViewModels for ViewModelProvider by matching the requested class against a fixed list and
 * delegating to the matching ViewModelGenerator method. Checks run in order and the first hit
 * returns; a class matching none throws.
 */
package net.zensanix.di.component

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.zensanix.app.ZensaNixApp
import net.zensanix.ui.debug.large_order.LargeOrderBloc
import net.zensanix.ui.order.SpeedEntryDialogViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.ReviewViewModel
import net.zensanix.ui.packaged_inventory.edit.PackagedInventoryEditViewModel
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceViewModel
import net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel as RWManualEntryViewModel
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewViewModel
import net.zensanix.ui.update.UpdateDialogViewModel

class ViewModelFactory : ViewModelProvider.Factory {

    /**
     * isAssignableFrom is true when modelClass is the listed class or one of its supertypes, so a
     * request for a broad type such as ViewModel matches the first check and gets the manual entry
     * ViewModel. The as T casts are unchecked, so a mismatched return type would only fail where
     * the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>) : T {

        // RW

        if (modelClass.isAssignableFrom(RWManualEntryViewModel::class.java)) {
            return getViewModelGenerator().getManualEntryViewModel() as T
        }
        // Spelled out in full because the other ManualEntryViewModel is imported under the alias
        // RWManualEntryViewModel.
        if (modelClass.isAssignableFrom(net.zensanix.ui.random_weight.manualentry.ManualEntryViewModel::class.java)) {
            return getViewModelGenerator().getRandomWeightViewModel() as T
        }
        if (modelClass.isAssignableFrom(ManualEntryReviewViewModel::class.java)) {
            return getViewModelGenerator().getManualEntryReviewViewModel() as T
        }

        // PI

        if (modelClass.isAssignableFrom(PackagedInventoryViewModel::class.java)) {
            return getViewModelGenerator().getPackagedInventoryViewModel() as T
        }
        if (modelClass.isAssignableFrom(ReviewViewModel::class.java)) {
            return getViewModelGenerator().getPackagedInventoryReviewViewModel() as T
        }
        if (modelClass.isAssignableFrom(PackagedInventoryEditViewModel::class.java)) {
            return getViewModelGenerator().getPackagedInventoryDetailViewModel() as T
        }

        // ORDER

        if (modelClass.isAssignableFrom(SpeedEntryDialogViewModel::class.java)) {
            return getViewModelGenerator().getMainViewModel() as T
        }

        // PO

        if (modelClass.isAssignableFrom(OverridePriceViewModel::class.java)) {
            return getViewModelGenerator().getPackagedInventoryListViewModel() as T
        }

        if (modelClass.isAssignableFrom(UpdateDialogViewModel::class.java)) {
            return getViewModelGenerator().getHomeViewModel() as T
        }

        // DEBUG

        if (modelClass.isAssignableFrom(LargeOrderBloc::class.java)) {
            return getViewModelGenerator().getLargeOrderViewModel() as T
        }

        // Reached for any class not listed, including subclasses of listed ViewModels, since
        // isAssignableFrom only matches a listed class or its supertypes.
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    /**
     * Read on every call, so ZensaNixApp.viewModelGenerator must be set before the first ViewModel
     * is requested.
     */
    private fun getViewModelGenerator() : ViewModelGenerator {
        return ZensaNixApp.viewModelGenerator
    }

}
