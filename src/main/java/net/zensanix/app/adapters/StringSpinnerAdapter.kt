/*
 * Shows each string as a single TextView row for a spinner, reusing the supplied view when there
 * is one.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import net.zensanix.app.R

class StringSpinnerAdapter(context: Context) : GenericListAdapter<String>(context), SpinnerAdapter {
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val name = getItem(position)
        // A recycled view is cast straight to TextView, so any view passed back in must come from
        // this layout.
        val textView = ((view ?: inflater.inflate(R.layout.spinner_simple_textview, null)) as TextView)
            .apply {
                text = name
            }

        return textView
    }
}
