// The view properties that the Kotlin Android Extensions plugin (no longer run) gave for dialog_printer_discovery.xml.
package kotlinx.android.synthetic.main.dialog_printer_discovery

import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import n25c.net.printing.R

val Fragment.button_rescan: Button get() = requireView().findViewById<Button>(R.id.button_rescan)!!
val Fragment.list_discovered_printers: ListView get() = requireView().findViewById<ListView>(R.id.list_discovered_printers)!!
val Fragment.progress: ProgressBar get() = requireView().findViewById<ProgressBar>(R.id.progress)!!
val Fragment.text_discovery_message: TextView get() = requireView().findViewById<TextView>(R.id.text_discovery_message)!!
