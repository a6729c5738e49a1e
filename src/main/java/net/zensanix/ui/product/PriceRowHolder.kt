package net.zensanix.ui.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R

/**
 * Sets up a row that shows only the price. The constructor is private, so instances come only from
 * inside this class.
 */
class PriceRowHolder private constructor(override val containerView: View) : LayoutContainer {

    init {
        // Hide rows this holder does not use
        containerView.findViewById<ImageView>(R.id.imageView_productImage).visibility = GONE
        containerView.findViewById<LinearLayout>(R.id.layout_flags).visibility = GONE
        containerView.findViewById<TextView>(R.id.textView_substituteMessage).visibility = GONE

        // Price view
        containerView.findViewById<TextView>(R.id.textView_price).visibility = VISIBLE

        // Clear and hide the deal price
        containerView.findViewById<TextView>(R.id.textView_dealPrice).text = null
        // The text is cleared before hiding, so no earlier deal price shows if this view is made
        // visible again.
        containerView.findViewById<TextView>(R.id.textView_dealPrice).visibility = GONE
    }

    /** Looks a view up in this row, as the Kotlin Android Extensions did for a LayoutContainer. */
    fun <T : View> findViewById(id: Int): T = containerView.findViewById<T>(id)!!

    companion object {
        /** Reuses the holder kept in convertView's tag, or inflates a new cell_order_detail_immutable row. */
        fun from(inflater: LayoutInflater, convertView: View?, parent: ViewGroup?): PriceRowHolder =
            convertView?.tag as? PriceRowHolder
                ?: PriceRowHolder(inflater.inflate(R.layout.cell_order_detail_immutable, parent, false)).also { it.containerView.tag = it }
    }
}
