/*
 * List adapter that shows each order's name, id and customer id in a cell and passes the tapped
 * order to a callback. The activity uses that callback to start item generation.
 */
package net.zensanix.ui.debug.large_order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.zensanix.app.R
import net.zensanix.app.adapters.GenericListAdapter
import net.zensanix.model.Order

class OrderAdapter(context: Context, private val onTap: (order: Order) -> Unit): GenericListAdapter<Order>(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val item = getItem(position)
        // A new view is inflated on every call, and convertView is not reused.
        val view = inflater.inflate(R.layout.debug_order_cell, parent,false)

        // Set the data
        view.findViewById<TextView>(R.id.textView_orderName).text = item.name
        view.findViewById<TextView>(R.id.textView_orderId).text = item.id.toString()
        view.findViewById<TextView>(R.id.textView_customerName).text = item.customerId

        // The listener captures this row's order, so the callback receives the order that was
        // tapped.
        view.setOnClickListener {
            onTap(item) // Pass item up the pipe.
        }

        return view
    }
}
