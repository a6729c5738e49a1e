/*
 * Finds the name, address and type views in itemView once; a layout lacking any of these ids
 * throws at construction.
 */
package n25c.net.printing.holder

import android.view.View
import android.widget.TextView
import n25c.net.printing.R

class PrinterViewHolder(val itemView: View) {
    val textPrinterName: TextView = itemView.findViewById(R.id.text_name)!!

    val textPrinterAddress: TextView = itemView.findViewById(R.id.text_address)!!

    val textPrinterType: TextView = itemView.findViewById(R.id.text_type)!!

    companion object
}
