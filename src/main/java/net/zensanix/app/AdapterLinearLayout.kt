/*
 * Mirrors an Adapter's items as direct children of this LinearLayout: setAdapter swaps the
 * observed adapter, each onChanged callback calls rebuildChildren, and detaching from the window
 * stops the observing.
 */
package net.zensanix.app

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.widget.Adapter
import android.widget.LinearLayout

/**
 * LinearLayout that builds its children from an [Adapter] and rebuilds them whenever the adapter's data changes.
 */
class AdapterLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var adapter: Adapter? = null

    /**
     * Only onChanged triggers a rebuild; onInvalidated keeps the base DataSetObserver behaviour.
     */
    private val dataObserver: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            rebuildChildren()
        }
    }

    fun setAdapter(adapter: Adapter?) {
        // Returning early for the same instance keeps the observer from being registered twice on
        // one adapter.
        if (this.adapter === adapter) {
            return
        }
        try {
            this.adapter?.unregisterDataSetObserver(dataObserver)
        } catch (e: IllegalStateException) {
            // Ignore
        }
        this.adapter = adapter
        this.adapter?.registerDataSetObserver(dataObserver)
        rebuildChildren()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            adapter?.unregisterDataSetObserver(dataObserver)
        } catch (e: IllegalStateException) {
            // Ignore
        }
    }

    private fun rebuildChildren() {
        // A null adapter leaves the current children in place, so setAdapter(null) does not clear
        // the layout.
        if (adapter == null) {
            return
        }
        removeAllViews()
        for (i in 0 until adapter!!.count) {
            // No convertView is passed, so every rebuild creates fresh child views; any null view
            // is skipped.
            val view = adapter!!.getView(i, null, this)
            if (view != null) {
                addView(view)
            }
        }
        requestLayout()
    }
}
