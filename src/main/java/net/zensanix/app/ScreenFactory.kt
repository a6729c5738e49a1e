package net.zensanix.app

import net.zensanix.di.component.ViewModelGenerator
import net.zensanix.ui.debug.large_order.LargeOrderBloc
import net.zensanix.ui.order.OrderViewModel
import net.zensanix.ui.packaged_inventory.edit.PackagedInventoryEditViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory.PackagedInventoryViewModel
import net.zensanix.ui.packaged_inventory.pages.packaged_inventory_review.ReviewViewModel
import net.zensanix.ui.packaged_inventory.price_override.OverridePriceViewModel
import net.zensanix.ui.random_weight.container.manualentry.RandomWeightViewModel
import net.zensanix.ui.random_weight.pages.manual_entry_review.ManualEntryReviewViewModel
import net.zensanix.ui.update.UpdateDialogViewModel

/**
 * Creates a new view model instance on every access.
 */
class ScreenFactory : ViewModelGenerator {

    /**
     * No caching: a caller must keep the returned instance, because reading the property again
     * gives a fresh one with no shared state.
     */
    override val randomWeightViewModel: RandomWeightViewModel
        get() {
            return RandomWeightViewModel()
        }

    /**
     * Fully qualified here, while every other type in this file is imported.
     */
    override val manualEntryViewModel: net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel
        get() = net.zensanix.ui.random_weight.pages.manual_entry.ManualEntryViewModel()

    override val manualEntryReviewViewModel: ManualEntryReviewViewModel
        get() {
            return ManualEntryReviewViewModel()
        }
    /**
     * The property names below do not match their view model types. Each property returns exactly
     * the type declared on it.
     */
    override val packagedItemInfoViewModel: PackagedInventoryViewModel
        get() {
            return PackagedInventoryViewModel()
        }
    override val packagedItemInfoReviewViewModel: ReviewViewModel
        get() {
            return ReviewViewModel()
        }
    override val packagedItemDetailViewModel: PackagedInventoryEditViewModel
        get() {
            return PackagedInventoryEditViewModel()
        }
    override val mainViewModel: OrderViewModel
        get() {
            return OrderViewModel()
        }

    override val packagedItemListViewModel: OverridePriceViewModel
        get() {
            return OverridePriceViewModel()
        }
    override val homeViewModel: UpdateDialogViewModel
        get() {
            return UpdateDialogViewModel()
        }
    /**
     * Same new-per-read rule as the others; the type is a LargeOrderBloc, not a view model class.
     */
    override val largeOrderViewModel: LargeOrderBloc
        get() {
            return LargeOrderBloc()
        }
}
