/*
 * Feeds the discovered printers into an AdapterView, showing each printer's name, connection type
 * label and MAC address. Rows reuse convertView and cache a PrinterViewHolder in the view's tag.
 * Callers replace printers and then call notifyDataSetChanged.
 */
package n25c.net.printing.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import n25c.net.printing.R
import n25c.net.printing.domain.discovery.ConnectionType
import n25c.net.printing.domain.discovery.DiscoveredPrinter
import n25c.net.printing.holder.PrinterViewHolder

private const val LISTING_ITEM_LAYOUT = R.layout.item_printer_listing
private const val BLUETOOTH_TYPE = "Bluetooth Printer"
private const val NETWORK_TYPE = "Network Printer"

class PrinterListAdapter(context: Context) : BaseAdapter() {

    private val layoutInflater = LayoutInflater.from(context)

    /**
     * The owner replaces this whole list and must then notify the adapter before the rows redraw.
     */
    var printers: List<DiscoveredPrinter> = ArrayList()

    override fun getCount(): Int {
        return printers.size
    }

    override fun getItem(position: Int): Any {
        return getPrinterAt(position)
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val printer = getPrinterAt(position)
        val view = convertView
                ?: layoutInflater.inflate(LISTING_ITEM_LAYOUT, parent, false)
        // A recycled row already carries its holder in the tag, while a freshly inflated row gets
        // a new one.
        val viewHolder = (view.tag as? PrinterViewHolder) ?: PrinterViewHolder(view)

        view.tag = viewHolder
        viewHolder.textPrinterName.text = printer.name
        viewHolder.textPrinterType.text = when (printer.connection) {
            ConnectionType.BLUETOOTH -> BLUETOOTH_TYPE
            ConnectionType.NETWORK -> NETWORK_TYPE
        }
        viewHolder.textPrinterAddress.text = printer.macAddress

        return viewHolder.itemView
    }

    private fun getPrinterAt(position: Int): DiscoveredPrinter {
        // Throws when position falls outside printers.
        return printers[position]
    }
}
