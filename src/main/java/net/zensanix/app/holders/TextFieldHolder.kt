package net.zensanix.app.holders

import android.view.View
import android.widget.TextView
import net.zensanix.app.R

class TextFieldHolder(var view: View) {

    /**
     * Looked up once, when the holder is created.
     */
    var textField: TextView = view.findViewById(R.id.text_field)

    companion object
}
