package net.zensanix.ui.product

import android.view.View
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

    companion object
}
