package net.zensanix.app.holders

import android.view.View
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.assortment.FieldExtractor

/**
 * Holds a details binder and its own field extractor for one cell view.
 */
class SimpleOrderDetailCell private constructor(override val containerView: View) : LayoutContainer {

	companion object Creator

	val detailBinder = ProductDetailsCell(containerView)
	var viewCache: HashMap<Int, View?>? = null

	val pricingState = FieldExtractor()
}
