/*
 * Shows a dialog where the user picks a label-sensing calibration mode and then runs it on the
 * currently selected printer. onCreateView inflates a layout without a window title. onStart fills
 * the title and binds the two calibration types to a list through CalibrationTypeAdapter. The same
 * type list backs both the adapter and CalibrationItemClickListener, so a tapped row position maps
 * straight to a type. The listener connects and calibrates on a background thread, then uses the
 * UI thread to report a failure and close the dialog.
 */
package net.zensanix.app.format

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import n25c.net.printing.dialog.DialogSize.MatchParentSize
import n25c.net.printing.dialog.DialogSize.PercentSize
import n25c.net.printing.dialog.DialogSizing
import app.net.printing.domain.printer.PrinterConnectionException
import net.zensanix.app.R
import net.zensanix.app.ZensaNixApp
import net.zensanix.app.adapters.GenericListAdapter
import net.zensanix.data.Logger2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CalibrationDialogFragment : DialogFragment() {
    /**
     * Taken from ZensaNixApp. The click listener reads its printer at tap time, not when the
     * dialog opens.
     */
    val printerManager = ZensaNixApp.printerManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window title bar has to be removed before the content is set, so this runs while the
        // view is created. The layout supplies its own title text.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_printer_calibration, container, false)
    }

    override fun onStart() {
        super.onStart()
        DialogSizing.applySize(dialog, PercentSize(0.9f), MatchParentSize())
        requireView().findViewById<TextView>(R.id.text_title)!!.setText(R.string.printer_calibration_dialog_title)

        // This order sets the row order: position 0 is BAR_SENSE and position 1 is GAP_SENSE. The
        // click listener indexes this same list.
        val calibrationTypes = listOf(CalibrationType.BAR_SENSE, CalibrationType.GAP_SENSE)

        val calibratePrinterList = requireView().findViewById<ListView>(R.id.list_calibration_types)!!
        val calibratePrinterListAdapter = CalibrationTypeAdapter(context!!)
        calibratePrinterListAdapter.items = calibrationTypes
        calibratePrinterList.adapter = calibratePrinterListAdapter
        // This uses the same view id as calibratePrinterList, so it is the same ListView, and
        // clicks map onto the rows the adapter shows.
        val listEvents = requireView().findViewById<ListView>(R.id.list_calibration_types)!!
        listEvents.onItemClickListener = CalibrationItemClickListener(this, calibrationTypes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class CalibrationItemClickListener(private val fragment: CalibrationDialogFragment, private val calibrationTypes: List<CalibrationType>) : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // The printer is checked on each tap, so a printer chosen after the dialog opened is
            // used. With no printer selected, the user gets a toast and nothing runs.
            val currentPrinter = fragment.printerManager.printer
            if (currentPrinter == null) {
                Toast.makeText(fragment.context!!, "Please select a printer before calibrating.", Toast.LENGTH_LONG).show()
                return
            }

            fragment.doAsync {
                try {
                    currentPrinter.connect()
                    // For example, tapping row 1 gives GAP_SENSE and calls detectGap, while row 0
                    // gives BAR_SENSE and calls detectBlackLine.
                    val calibrationType = calibrationTypes[position]
                    when(calibrationType) {
                        CalibrationType.GAP_SENSE -> currentPrinter.detectGap()
                        CalibrationType.BAR_SENSE -> currentPrinter.detectBlackLine()
                    }
                } catch (e: PrinterConnectionException) {
                    // The toast is posted to the UI thread because this block runs off it. The
                    // exception is then logged.
                    uiThread { Toast.makeText(fragment.context!!, "Could not calibrate printer, an error occurred.", Toast.LENGTH_LONG).show() }
                    Logger2.instance.logThrowable(e)
                }

                // This is reached after a successful calibration or after a caught
                // PrinterConnectionException, so the dialog closes in both cases.
                uiThread { fragment.dismiss() }
            }
        }
    }

    private class CalibrationTypeAdapter(context: Context) : GenericListAdapter<CalibrationType>(context) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val event = getItem(position) as CalibrationType
            var cellView = convertView
            if (cellView == null) {
                cellView = inflater.inflate(R.layout.cell_printer_calibration, parent, false)
            }

            // A recycled cell carries its holder in the tag. A freshly inflated cell gets a new
            // holder, which avoids repeating the findViewById lookups.
            val cellHolder = cellView!!.tag as? CalibrationCellHolder ?: CalibrationCellHolder(cellView)
            cellView.tag = cellHolder
            cellHolder.titleView.text = event.label
            cellHolder.descriptionView.text = event.description
            return cellView
        }

        class CalibrationCellHolder(cellView: View) {
            val titleView = cellView.findViewById<TextView>(R.id.text_title)!!
            val descriptionView = cellView.findViewById<TextView>(R.id.text_description)!!
        }
    }

    /**
     * The label is shown as the row title and the description as the text beneath it.
     */
    private enum class CalibrationType(val label: String, val description: String) {
        BAR_SENSE("BAR SENSE", "Label roll has a black bar between each label"),
        GAP_SENSE("GAP SENSE", "Label roll has a gap between each label")
    }
}
