package net.zensanix.app.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.R
import net.zensanix.assortment.FieldExtractor

/**
 * Holds a details binder and its own field extractor for one cell view.
 */
class SimpleOrderDetailCell private constructor(override val containerView: View) : LayoutContainer {

	companion object Creator {
		/** Reuses the cell kept in convertView's tag, or inflates a new cell_catalog_item row. */
		fun from(inflater: LayoutInflater, convertView: View?, parent: ViewGroup): SimpleOrderDetailCell =
			convertView?.tag as? SimpleOrderDetailCell
				?: SimpleOrderDetailCell(inflater.inflate(R.layout.cell_catalog_item, parent, false)).also { it.containerView.tag = it }
	}

	val detailBinder = ProductDetailsCell(containerView)
	var viewCache: HashMap<Int, View?>? = null

	val pricingState = FieldExtractor()

	/** Finds a view of the cell once and keeps it in viewCache, as the Kotlin Android Extensions did. */
	fun <T : View> cachedView(id: Int): T {
		val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
		@Suppress("UNCHECKED_CAST")
		return (cache[id] ?: containerView.findViewById<View>(id).also { cache[id] = it }) as T
	}
}
