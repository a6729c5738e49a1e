/*
 * Binds one catalog list cell. The holder lives in the cell view's tag, so recycled views reuse it
 * instead of looking up their children again. bind fills the extra-field grid: each ExtraField is
 * resolved through a shared FieldExtractor that has been given the transaction and its order
 * history. The filtered flag sets how many of the supplied fields are shown. The remaining setters
 * pass data and click listeners on to three section helpers, all built on the same container view.
 */
package net.zensanix.app.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.AdapterLinearLayout
import net.zensanix.app.R
import net.zensanix.app.adapters.ExtraFieldAdapter
import net.zensanix.app.customviews.ExtraFieldGridLayout
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.ExtendedExtraField
import net.zensanix.catalog.ExtraField
import net.zensanix.catalog.ItemPath
import net.zensanix.catalog.PriceInformation
import net.zensanix.model.OrderInfo
import net.zensanix.model.Transaction

/**
 * The private constructor means instances only come from create, which always stores the new
 * holder in the view's tag.
 */
class CatalogItemHolder private constructor(override val containerView: View) : LayoutContainer {

    /**
     * All three sections wrap the same containerView, so each one finds its own children inside
     * this single cell.
     */
    private val informationSection = ProductImageHolder(containerView)
    private val textSection = ProductDetailsCell(containerView)
    private val actionSection = OrderHistoryCell(containerView)

    /**
     * When true, bind and bindExtendedFields show every field passed in; when false, only fields
     * with alwaysDisplay set are shown. It must be set before binding to take effect.
     */
    var filtered = false

    /**
     * A single extractor is reused across binds; bind overwrites its item and history each time,
     * so nothing carries over from a previous row.
     */
    private val extraFieldsSection = FieldExtractor()

    companion object {
        fun create(inflater: LayoutInflater, convertView: View?, parent: ViewGroup): CatalogItemHolder {
            // The safe cast yields null when the tag holds something else, so that case falls back
            // to inflating. The view is inflated without attaching to parent because the list
            // attaches it itself.
            return (convertView?.tag as? CatalogItemHolder)
                ?: inflater.inflate(R.layout.cell_catalog_item, parent, false)
                    .let { CatalogItemHolder(it).apply { containerView.tag = this } }
        }
    }

    /**
     * Example: fields A (alwaysDisplay) and B (not), with filtered false, leave only A. If A
     * resolves to null it becomes "", is blank, and is dropped, so the grid ends up empty.
     */
    fun bind(catalogItem: Transaction, list: List<OrderInfo>?, extraFields: List<ExtraField>) {

        // When not already filtered, only fields flagged as visible are shown
        val _extraFields = if (filtered) extraFields else extraFields.filter { it.alwaysDisplay }

        extraFieldsSection.item = catalogItem
        // A null history becomes an empty list, so the extractor never receives null.
        extraFieldsSection.history = list ?: listOf()

        containerView.findViewById<ExtraFieldGridLayout>(R.id.grid_extra_fields)
            .items = _extraFields
                .map { ExtraFieldGridLayout.ExtraFieldItem(it.label, extraFieldsSection.resolveField(it.field) ?: "", it.highlight) }
                .filterNot { it.description.isBlank() }
    }

    /**
     * Applies the same alwaysDisplay rule as bind, but builds a fresh ExtraFieldAdapter on every
     * call and hands it to the linear layout.
     */
    fun bindExtendedFields(catalogItem: Transaction, extraFields: List<ExtendedExtraField>) {

        val _extraFields = if (filtered) extraFields else extraFields.filter { it.alwaysDisplay }

        ExtraFieldAdapter(containerView.context)
                .apply { bind(catalogItem, _extraFields) }
                .let { containerView.findViewById<AdapterLinearLayout>(R.id.layout_extended_extra_fields).setAdapter(it) }
    }

    fun setText(text: String) {
        textSection.setDescription(text)
    }

    fun setDescription(text: String) {
        textSection.setSku(text)

    }

    fun setPriceInformation(priceInformation: PriceInformation) {
        textSection.bindPrice(priceInformation)
    }

    fun setPrice(p: OrderInfo?) {
        actionSection.bindHistory(p)
    }

    fun setActionListener(listener: View.OnClickListener) {
        actionSection.setHistoryClickListener(listener)
    }

    fun setInformation(information: ItemPath) {
        informationSection.bind(information)
    }

    /**
     * The whole cell acts as the expand target.
     */
    fun setExpandClickListener(listener: View.OnClickListener) {
        containerView.setOnClickListener(listener)
    }

    fun setAddClickListener(listener: View.OnClickListener) {
        containerView.findViewById<Button>(R.id.button_add).setOnClickListener(listener)
    }
}
