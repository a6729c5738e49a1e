/*
 * Binds random-weight items to list rows that can be deleted. Manually entered items show PLU,
 * weight and price, and scanned items show their raw text. Row taps and delete taps go to the two
 * constructor callbacks, but only manually entered rows get a row-tap handler. isDeletable is read
 * at bind time, so a change only shows on rows bound afterwards.
 */
package net.zensanix.ui.random_weight.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.zensanix.app.R
import net.zensanix.app.adapters.GenericListAdapter
import net.zensanix.catalog.RandomWeightItem
import net.zensanix.helpers.formatCurrency
import net.zensanix.ui.random_weight.cell.CachedFindHolder
import net.zensanix.ui.random_weight.cell.CachedViewContainer
import java.util.Locale

class EditableRandomWeightAdapter(context : Context, private val onItemSelected: (RandomWeightItem.ManuallyEnteredItem) -> Unit, private val onItemDeleteSelected: (RandomWeightItem) -> Unit) : GenericListAdapter<RandomWeightItem>(context) {
    /**
     * Controls whether each row's delete button is shown; when false the button is GONE and takes
     * no space.
     */
    var isDeletable = true

    /**
     * Gives each sealed subtype its own view type, so a recycled view can be matched to the holder
     * layout for that subtype.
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
                val holder = CachedFindHolder.create(this.inflater, convertView, parent)

                // These closures capture the item at this position. Listeners are set again on
                // every bind, so a reused view never fires for the item it showed before.
                val onTap = { onItemSelected(item) }
                val onTapDelete = { onItemDeleteSelected(item) }

                holder.containerView.findViewById<TextView>(R.id.text_plu).text = item.plu
                // Locale.ENGLISH keeps a period as the decimal separator whatever the device
                // locale; for example, 2.5 becomes "2.50" and 0.456 becomes "0.46".
                holder.containerView.findViewById<TextView>(R.id.text_weight).text = String.format(Locale.ENGLISH,
                    "%.2f", item.weight)
                holder.containerView.findViewById<TextView>(R.id.text_price).text = item.price.formatCurrency()

                holder.containerView.findViewById<ImageView>(R.id.button_delete)
                    .setOnClickListener { onTapDelete() }

                holder.containerView.setOnClickListener { onTap() }

                holder.containerView.findViewById<ImageView>(R.id.button_delete).visibility = if (isDeletable) View.VISIBLE else View.GONE

                return holder.containerView
            }
            is RandomWeightItem.ScannedItem -> {
                // Scanned rows get only a delete listener. Tapping the row itself does nothing.
                val holder = CachedViewContainer.create(this.inflater, convertView, parent)

                val onTapDelete = { onItemDeleteSelected(item) }

                holder.containerView.findViewById<TextView>(R.id.text_scanned).text = item.raw
                holder.containerView.findViewById<ImageView>(R.id.button_delete)
                    .setOnClickListener { onTapDelete() }

                holder.containerView.findViewById<ImageView>(R.id.button_delete).visibility = if (isDeletable) View.VISIBLE else View.GONE

                return holder.containerView
            }
        }
    }
}
