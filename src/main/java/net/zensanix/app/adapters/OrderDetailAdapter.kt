/*
 * Renders each pair of a label item and its optional matching transaction as a price row showing
 * description, SKU, unit price per sell pack, and quantity.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.zensanix.app.R
import net.zensanix.helpers.PriceFormat
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction
import net.zensanix.ui.product.PriceRowHolder
import java.util.Locale

class OrderDetailAdapter(context: Context): GenericListAdapter<Pair<LabelItem, Transaction?>>(context) {
    override fun getView(position: Int, view: View?, group: ViewGroup?): View {
        val (labelItem, catalogItem) = getItem(position)
        val holder = PriceRowHolder.from(inflater, view, group)

        // A label item with no matching transaction still gets a row, with placeholder text
        // instead of a description.
        val catalogDescription = catalogItem?.description ?: "No description"

        holder.findViewById<TextView>(R.id.textView_description).text = catalogDescription
        holder.findViewById<TextView>(R.id.textView_sku).text = labelItem.sku
        val unitCost = PriceFormat.currencyFormat.format(labelItem.unitCost)
        // PriceFormat formats the currency amount, and Locale.ENGLISH only fixes the surrounding
        // template. A null sellPack reads as "Unit", giving text like "<price> per Unit".
        holder.findViewById<TextView>(R.id.textView_price).text = String.format(
            Locale.ENGLISH, "%s per %s", unitCost, labelItem.sellPack ?: "Unit"
        )

        holder.findViewById<TextView>(R.id.textView_quantity).text =
            labelItem.quantity.toString()

        return holder.containerView
    }
}
