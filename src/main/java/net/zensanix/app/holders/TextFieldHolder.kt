package net.zensanix.app.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.zensanix.app.R

class TextFieldHolder(var view: View) {

    /**
     * Looked up once, when the holder is created.
     */
    var textField: TextView = view.findViewById(R.id.text_field)

    companion object {
        /** Reuses the holder kept in convertView's tag, or inflates a new cell_extended_extra_field row. */
        fun from(inflater: LayoutInflater, convertView: View?, parent: ViewGroup): TextFieldHolder =
            convertView?.tag as? TextFieldHolder
                ?: TextFieldHolder(inflater.inflate(R.layout.cell_extended_extra_field, parent, false)).also { it.view.tag = it }
    }
}
