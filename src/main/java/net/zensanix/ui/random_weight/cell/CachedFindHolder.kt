package net.zensanix.ui.random_weight.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R

/**
 * A manually entered random-weight row (PLU, weight, price, delete button) of the editable list.
 */
class CachedFindHolder private constructor(override val containerView: View) : LayoutContainer {

    companion object {
        /** Reuses the holder kept in convertView's tag, or inflates a new cell_random_weight_manual row. */
        fun create(inflater: LayoutInflater, convertView: View?, parent: ViewGroup?): CachedFindHolder =
            convertView?.tag as? CachedFindHolder
                ?: CachedFindHolder(inflater.inflate(R.layout.cell_random_weight_manual, parent, false)).also { it.containerView.tag = it }
    }
}
