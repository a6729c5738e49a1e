/*
 * Keeps the label and value TextViews of one cell_extra_field row, looked up once at construction
 * so callers can set text directly.
 */
package net.zensanix.app.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.zensanix.app.R

class LabelFieldHolder(var view: View) {

    var labelView: TextView = view.findViewById(R.id.text_label)
    var fieldView: TextView = view.findViewById(R.id.text_field)

    companion object {
        /** Inflates a new cell_extra_field cell (not attached to parent). */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): LabelFieldHolder =
            LabelFieldHolder(inflater.inflate(R.layout.cell_extra_field, parent, false))
    }

}
