/*
 * Lists scanned transactions as order-detail cells showing SKU, description, a computed price and
 * the extra fields configured in settings, and forwards taps to the listener. itemFieldMap
 * supplies each item's order history keyed by the item number. Every getView reads it afresh, so
 * it needs to be assigned before rows are drawn for the history to appear.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.customviews.ExtraFieldGridLayout
import net.zensanix.app.holders.SimpleOrderDetailCell
import net.zensanix.catalog.PriceInformationFactory
import net.zensanix.model.OrderInfo
import net.zensanix.model.Transaction

class ScannedCatalogAdapter(
    context: Context?,
    private val listener: CatalogItemListener
) : GenericListAdapter<Transaction>(context) {
    /**
     * The settings object and its extra-field list are read once, when the adapter is constructed.
     */
    private val appState = ZensaNixApp.settings
    private val extraFields = appState.extraFields
    private val priceCalculator = PriceInformationFactory(appState)

    @JvmField
    var itemFieldMap: Map<String, List<OrderInfo>> = hashMapOf()

    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        // The !! makes a null entry at this position throw instead of drawing a row.
        val catalogItem = getItem(position)!!
        val folio = catalogItem.number
        val history = itemFieldMap[folio] ?: emptyList()

        val holder = SimpleOrderDetailCell.from(inflater, view, viewGroup)

        holder.detailBinder.let {
            it.setSku(catalogItem.number)
            it.setDescription(catalogItem.description)
            it.bindPrice(priceCalculator.createPriceInformation(null, catalogItem, true))
        }

        // Item and history are set here, before the extra-field step below, which resolves its
        // values through this same pricingState.
        holder.pricingState.let {
            it.item = catalogItem
            it.history = history
        }

        // Only extra fields that have a value for this item are shown
        holder.cachedView<ExtraFieldGridLayout>(R.id.grid_extra_fields).let {
            // A null resolution becomes "", so the filter drops it along with blank values. Each
            // kept item keeps its label and highlight flag from settings.
            it.items = extraFields.map { field ->
                ExtraFieldGridLayout.ExtraFieldItem(
                    field.label,
                    holder.pricingState.resolveField(field.field) ?: "",
                    field.highlight
                )
            }.filter { item ->
                item.description.isNotBlank()
            }
        }

        // The listener is set again on every bind, so a recycled cell reports the item it
        // currently shows.
        holder.containerView.setOnClickListener { listener.onItemSelected(catalogItem) }

        return holder.containerView
    }

    interface CatalogItemListener {
        fun onItemSelected(item: Transaction)
    }
}
