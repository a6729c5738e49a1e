package net.zensanix.ui.random_weight.cell

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import net.zensanix.app.R

/**
 * A section header row (header_cell) for list headers; the caller sets the title text.
 */
class HeaderCellView(context: Context) : FrameLayout(context) {

    val title: TextView

    init {
        inflate(context, R.layout.header_cell, this)
        title = findViewById<TextView>(R.id.cell_title)!!
        // These section headers have no action.
        findViewById<android.view.View>(R.id.cell_button).visibility = GONE
    }
}
