package net.zensanix.app.holders

import android.view.View
import android.widget.TextView
import net.zensanix.app.R

class LabelFieldHolder(var view: View) {

    /**
     * Both views are looked up once, at construction.
     */
    var labelView: TextView = view.findViewById(R.id.text_label)
    var fieldView: TextView = view.findViewById(R.id.text_field)

    companion object

}
