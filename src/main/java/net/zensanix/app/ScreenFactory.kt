/*
 * Implements ViewModelGenerator with plain no-argument constructors and holds no fields, so
 * nothing here ties one screen's view model to another's.
 */
package net.zensanix.app

import net.zensanix.di.component.ViewModelGenerator
import net.zensanix.ui.debug.large_order.LargeOrderBloc
import net.zensanix.ui.order.SpeedEntryDialogViewModel
import net.zensanix.ui.packaged_inventory.edit.PackagedInventoryEditViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.ReviewViewModel
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceViewModel
import net.zensanix.ui.random_weight.manualentry.ManualEntryViewModel as RandomWeightViewModel
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewViewModel
import net.zensanix.ui.update.UpdateDialogViewModel

/**
 * Creates a new view model instance on every access.
 */
class ScreenFactory : ViewModelGenerator {

    /**
     * No caching: a caller must keep the returned instance, because calling the getter again
     * gives a fresh one with no shared state.
     */
    override fun getRandomWeightViewModel(): RandomWeightViewModel {
            return RandomWeightViewModel()
        }

    /**
     * Fully qualified because the RandomWeightViewModel alias already names the
     * ManualEntryViewModel from the manualentry package; this one comes from pages.manual_entry.
     */
    override fun getManualEntryViewModel(): net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel = net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel()

    override fun getManualEntryReviewViewModel(): ManualEntryReviewViewModel {
            return ManualEntryReviewViewModel()
        }
    /**
     * The packaged-inventory getters each map to their own page or edit view model; no getter
     * reuses another's object.
     */
    override fun getPackagedInventoryViewModel(): PackagedInventoryViewModel {
            return PackagedInventoryViewModel()
        }
    override fun getPackagedInventoryReviewViewModel(): ReviewViewModel {
            return ReviewViewModel()
        }
    override fun getPackagedInventoryDetailViewModel(): PackagedInventoryEditViewModel {
            return PackagedInventoryEditViewModel()
        }
    /**
     * The main view model is the speed-entry dialog's.
     */
    override fun getMainViewModel(): SpeedEntryDialogViewModel {
            return SpeedEntryDialogViewModel()
        }

    /**
     * The list getter returns the price-override view model.
     */
    override fun getPackagedInventoryListViewModel(): OverridePriceViewModel {
            return OverridePriceViewModel()
        }
    /**
     * The home getter returns the update dialog's view model.
     */
    override fun getHomeViewModel(): UpdateDialogViewModel {
            return UpdateDialogViewModel()
        }
    /**
     * Constructs the large-order bloc from the debug package in the same way as the others.
     */
    override fun getLargeOrderViewModel(): LargeOrderBloc {
            return LargeOrderBloc()
        }
}
