/*
 * Renders random-weight items as read-only rows. Manually entered items show PLU, weight and price
 * through one holder, and scanned items show their raw text through another. No listeners are
 * attached, so rows do not respond to taps.
 */
package net.zensanix.ui.random_weight.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.zensanix.app.R
import net.zensanix.app.adapters.GenericListAdapter
import net.zensanix.catalog.RandomWeightItem
import net.zensanix.helpers.formatCurrency
import net.zensanix.ui.random_weight.cell.CachedViewHolder
import net.zensanix.ui.random_weight.cell.ContainerHolder
import java.util.Locale

class RandomWeightAdapter(context : Context) : GenericListAdapter<RandomWeightItem>(context) {
    /**
     * Returns 0 for manually entered items and 1 for scanned items, so recycled views can be
     * matched to the layout each holder expects.
     */
    override fun getItemViewType(position : Int) : Int {
        return when (getItem(position)) {
            is RandomWeightItem.ManuallyEnteredItem -> 0
            is RandomWeightItem.ScannedItem -> 1
        }
    }

    override fun getView(position : Int, convertView : View?, parent : ViewGroup?) : View {
        val item = getItem(position)

        return when (item) {
            is RandomWeightItem.ManuallyEnteredItem -> {
                // Reuses the holder tagged on convertView or inflates a new one
                val holder = CachedViewHolder.create(this.inflater, convertView, parent)

                holder.containerView.findViewById<TextView>(R.id.text_plu).text = item.plu
                // The weight is formatted to two decimals with Locale.ENGLISH, so 3.1 shows as
                // "3.10" with a period on any device locale.
                holder.containerView.findViewById<TextView>(R.id.text_weight).text = String.format(Locale.ENGLISH,
                    "%.2f", item.weight)
                holder.containerView.findViewById<TextView>(R.id.text_price).text = item.price.formatCurrency()

                return holder.containerView
            }
            is RandomWeightItem.ScannedItem -> {
                // Scanned rows show only the raw scanned text, with no PLU, weight or price
                // fields.
                val holder = ContainerHolder.create(this.inflater, convertView, parent)

                holder.containerView.findViewById<TextView>(R.id.text_scanned).text = item.raw

                return holder.containerView
            }
        }
    }
}
