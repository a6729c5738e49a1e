/*
 * Shows items of any type as one-line text rows, with the text and the click action supplied by
 * the caller through two replaceable lambdas.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class TextListAdapter<T>(context: Context) : GenericListAdapter<T>(context) {
    /**
     * By default rows show empty text and clicks do nothing until these are assigned.
     */
    var textProvider: (T) -> String = { "" }
    var clickHandler:(T) -> Unit = { }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val item = getItem(position)

        // A new row is inflated on every call and the passed-in view is ignored, so views are
        // never reused.
        return (inflater.inflate(android.R.layout.simple_list_item_1, null)).apply {
            (this as TextView).apply {
                text = textProvider(item)
                setOnClickListener {
                    clickHandler(item)
                }
            }
        }
    }
}
