/*
 * Shows a title-less dialog listing printer types and reports the tapped one to a listener before
 * dismissing itself. The caller builds it with the companion's instance, which joins the type
 * names with PrinterTypeMapper.toName into a comma-separated argument. onStart turns that string
 * back into types with fromName, so both sides must agree on names and no name may contain a
 * comma. Views are found through a per-fragment id cache that is emptied when the view is
 * destroyed.
 */
package net.zensanix.app.format

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.HashMap
import n25c.net.printing.dialog.DialogSize
import n25c.net.printing.dialog.DialogSizing
import n25c.net.printing.domain.factory.PrinterType
import net.zensanix.app.R
import net.zensanix.app.adapters.GenericListAdapter
import net.zensanix.data.PrinterTypeMapper

class PrinterTypeDialog : DialogFragment() {
    
    interface PrinterTypeListener {
        fun onPrinterTypeSelected(printerType: PrinterType)
    }
    
    /**
     * Set by the caller after creation and not stored in the arguments, so a recreated dialog has
     * none and a tap only dismisses it.
     */
    var listener: PrinterTypeListener? = null
    
    private class PrinterTypeAdapter(context: Context) : GenericListAdapter<PrinterType>(context) {
        
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val printerType = getItem(position) as PrinterType
            
            val view = convertView ?: inflater.inflate(R.layout.cell_printer_type, parent, false)
            
            // A recycled view keeps its holder in its tag, and a freshly inflated one gets a new
            // holder attached, so rebinding skips findViewById.
            val viewHolder = view.tag as? ViewHolder ?: ViewHolder(view).also { view.tag = it }
            
            viewHolder.titleView.text = printerType.name
            
            return view
        }
        
        private class ViewHolder(view: View) {
            val titleView: TextView = view.findViewById(R.id.text_title)!!
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature is only accepted before content is added, which is why the title
        // bar is removed here rather than in onStart.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_printer_type_selection, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        
        val titleTextView = findCachedView(R.id.text_title) as TextView
        titleTextView.setText(R.string.printer_type_selection_dialog_title)
        
        val dialog = dialog!!
        DialogSizing.applySize(
            dialog,
            DialogSize.PercentSize(0.9f),
            DialogSize.MatchParentSize()
        )
        
        // Parse supported printer types from arguments, skipping names without a mapping
        val supportedPrinters = arguments!!.getString("SUPPORTED_PRINTERS")!!.split(",")
        // The same list backs the adapter and the click handler, so a row position indexes
        // straight into it.
        val printerTypes = supportedPrinters
            .mapNotNull { name -> PrinterTypeMapper.fromName(name) }
        
        val listView = findCachedView(R.id.list_printer_types) as ListView
        val adapter = PrinterTypeAdapter(context!!)
        adapter.items = printerTypes
        listView.adapter = adapter
        
        listView.setOnItemClickListener { _, _, position, _ ->
            val selectedPrinterType = printerTypes[position]
            listener?.onPrinterTypeSelected(selectedPrinterType)
            dismiss()
        }
    }
    
    /**
     * Created on first lookup. onDestroyView clears it so views from a discarded hierarchy are not
     * returned after the view is recreated.
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    // Looks up a view in the fragment's root view, caching results by id
    private fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        var view = cache[id]
        // Only successful lookups are stored, so an id that is not found is searched again on
        // every call.
        if (view != null) return view

        // With no view yet or after it is destroyed, this returns null and caches nothing.
        val root = this.view ?: return null
        view = root.findViewById<View?>(id)
        if (view != null) {
            cache[id] = view
        }
        
        return view
    }
    
    companion object {
        /**
         * The inverse of the fromName call in onStart. It is passed to joinToString as its
         * transform.
         */
        private class PrinterTypeCodecLambda : (PrinterType) -> String {
            override fun invoke(printerType: PrinterType): String = PrinterTypeMapper.toName(printerType)
        }

        /**
         * A dialog offering the given printer types, passed as their names in "SUPPORTED_PRINTERS".
         */
        fun instance(supportedPrinters: List<PrinterType>) = PrinterTypeDialog().apply {
            // Two types whose names are "X" and "Y" are stored as "X,Y".
            arguments = Bundle().apply { putString("SUPPORTED_PRINTERS", supportedPrinters.joinToString(",", transform = PrinterTypeCodecLambda())) }
        }
    }
}
