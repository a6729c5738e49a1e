package n25c.net.printing.holder

import android.view.View
import android.widget.TextView
import n25c.net.printing.R

/**
 * Looks the views up once; the layout must contain all three ids or construction fails.
 */
class PrinterViewHolder(val view: View) {
    val nameView: TextView = view.findViewById(R.id.text_name)

    val addressView: TextView = view.findViewById(R.id.text_address)

    val typeView: TextView = view.findViewById(R.id.text_type)

    companion object
}
