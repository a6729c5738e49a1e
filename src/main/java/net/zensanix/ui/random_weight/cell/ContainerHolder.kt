package net.zensanix.ui.random_weight.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R

/**
 * A scanned random-weight row (the raw label) of the review list.
 */
class ContainerHolder private constructor(override val containerView: View) : LayoutContainer {

    companion object {
        /** Reuses the holder kept in convertView's tag, or inflates a new cell_random_weight_scanned row. */
        fun create(inflater: LayoutInflater, convertView: View?, parent: ViewGroup?): ContainerHolder =
            convertView?.tag as? ContainerHolder
                ?: ContainerHolder(inflater.inflate(R.layout.cell_random_weight_scanned, parent, false)).also { it.containerView.tag = it }
    }
}
