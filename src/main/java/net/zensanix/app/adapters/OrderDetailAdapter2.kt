/*
 * Renders the rows of an order detail list, where each row is a LabelItem paired with its
 * Transaction records. getView picks one of two row layouts. A simpler layout is used when the
 * transaction list is empty. A fuller one, with description, pricing, a selling-pack spinner,
 * extra fields and a tap to expand, is used otherwise. Views are recycled through the holder kept
 * in each view's tag, so every bind resets listeners, text and visibility before applying the new
 * product. User actions reach the holders' listener classes as closures over a constructor
 * callback bound to the row's LabelItem, and the four public properties are read afresh on each
 * bind.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isVisible
import net.zensanix.app.AdapterLinearLayout
import net.zensanix.app.R
import net.zensanix.app.customviews.ExtraFieldGridLayout
import net.zensanix.catalog.ExtendedExtraField
import net.zensanix.catalog.ExtraField
import net.zensanix.catalog.ItemFlagConfig
import net.zensanix.catalog.PriceInformation
import net.zensanix.helpers.formatCurrency
import net.zensanix.model.LabelItem
import net.zensanix.model.Transaction
import net.zensanix.ui.product.ProductQuantityHolder
import net.zensanix.ui.product.QuantityEditor
import java.util.Locale

/**
 * Each item pairs a LabelItem with its Transaction list. Every callback receives the row's
 * LabelItem. The quantity, selling-pack and flag callbacks also get the new quantity, the chosen
 * pack string, or the flag index and checked state.
 */
class OrderDetailAdapter2(
    context: Context,
    private val onTapIncrement: (product: LabelItem) -> Int,
    private val onTapDecrement: (product: LabelItem) -> Int,
    private val onChangeQuantity: (product: LabelItem, quantity: Int) -> Boolean,
    private val afterQuantityChanged: (product: LabelItem) -> Int,
    private val onTapDelete: (product: LabelItem) -> Unit,
    /**
     * (originalItem, newSellingPack)
     */
    private val onTapChangeSellingPack: (product: LabelItem, sellingPack: String) -> Unit,
    private val onTapExpand: (product: LabelItem) -> Boolean,
    private val onTapOverridePrice: (product: LabelItem) -> Unit,
    /**
     * (product, flagId, on/off)
     */
    private val onToggleFlag: (product: LabelItem, flagIndex: Int, isEnabled: Boolean) -> Unit
) : GenericListAdapter<Pair<LabelItem, List<Transaction>>>(context) {

    /**
     * Expansion state keyed by sku. A sku missing from the map is treated as collapsed, and a new
     * map takes effect on rows as they are next bound.
     */
    var expandedSkus = mapOf<String, Boolean>()
    /**
     * Fields for the grid of rows that have transactions. Entries without alwaysDisplay appear
     * only on expanded rows.
     */
    var extraFields: List<ExtraField> = emptyList()
    /**
     * Fields for the extended list of rows that have transactions, filtered by expansion the same
     * way as extraFields.
     */
    var extendedExtraFields: List<ExtendedExtraField> = emptyList()
    /**
     * Checkbox settings where entry i drives the holder's i-th checkbox, so a holder needs at
     * least as many checkboxes as this list has entries. The checked state is read through each
     * entry's own index, not its position.
     */
    var flagConfig: List<ItemFlagConfig> = emptyList()

    override fun getView(
        position: Int,
        view: View?,
        parent: ViewGroup
    ): View {
        // An empty transaction list selects the blind layout below; otherwise the full product
        // layout is used.
        val (product, items) = getItem(position)
        return if (items.isEmpty()) {
            // blind product
            val holder = view?.tag as? QuantityEditor ?: QuantityEditor(
                inflater.inflate(
                    R.layout.cell_blind_order_detail_mutable, parent, false
                )
            ).also {
                // Storing the holder in the tag lets a recycled view reuse it. If the tag holds
                // the other holder type, the safe cast yields null and a fresh view is inflated.
                it.containerView.tag = it
            }

            val flagConfig = flagConfig
            // Shadows each constructor callback with a closure bound to this row's product, so the
            // holder's listeners need no product reference.
            val onTapIncrement = { onTapIncrement(product) }
            val onTapDecrement = { onTapDecrement(product) }
            val onChangeQuantity = { value: Int -> onChangeQuantity(product, value) }
            val onTapDelete = { onTapDelete(product) }
            val afterQuantityChanged = { afterQuantityChanged(product) }
            val onTapOverridePrice = { onTapOverridePrice(product) }
            val onToggleFlag = { flagId: Int, isEnabled: Boolean -> onToggleFlag(product, flagId, isEnabled) }

            holder.containerView.findViewById<TextView>(R.id.textView_sku).text = product.sku
            // Shows listPrice when present, else unitCost, formatted with an English locale. For
            // example, a listPrice of 3 shows its formatted currency followed by " per Unit",
            // whatever the unit cost is.
            holder.containerView.findViewById<TextView>(R.id.text_price).text =
                (product.listPrice ?: product.unitCost)
                    .let { String.format(Locale.ENGLISH, "%s per Unit", it.formatCurrency()) }
            // The watcher callback is reset before the quantity text is written into the recycled
            // field.
            holder.quantityWatcher.onValueChanged = QuantityEditor.IntSetterLambda
            holder.containerView.findViewById<EditText>(R.id.editText_quantity)
                .setText(product.quantity.toString())
            // The focus listener gets both this product's quantity-change closure and its
            // after-change closure.
            holder.containerView.findViewById<EditText>(R.id.editText_quantity).onFocusChangeListener =
                QuantityEditor.FocusChangeListener(holder, onChangeQuantity, afterQuantityChanged)
            holder.containerView.findViewById<EditText>(R.id.editText_quantity).setOnEditorActionListener(
                QuantityEditor.EditorActionListener(holder)
            )
            holder.containerView.findViewById<Button>(R.id.button_increment).setOnClickListener(
                QuantityEditor.ClearAndResetListener(holder, onTapIncrement)
            )
            holder.containerView.findViewById<Button>(R.id.button_decrement).setOnClickListener(
                QuantityEditor.ResetClickListener(holder, onTapDecrement)
            )
            holder.containerView.findViewById<Button>(R.id.button_remove)
                .setOnClickListener(QuantityEditor.InvokeClickListener(onTapDelete))
            holder.containerView.findViewById<Button>(R.id.button_override_price)
                .setOnClickListener(QuantityEditor.InvokeClickListenerAlt(onTapOverridePrice))

            val layout_flags = holder.containerView.findViewById<LinearLayout>(R.id.layout_flags)
            // The flag row appears only if at least one flag is enabled; disabled entries hide
            // their own checkbox.
            layout_flags.isVisible = flagConfig.any { it.enabled }
            flagConfig
                .forEachIndexed { i, flagConfig ->
                    val checkBox = holder.flagBoxes[i]
                    // A no-op listener is swapped in before isChecked is set. This keeps the
                    // programmatic change from reaching the listener left by whichever product
                    // this recycled view showed before.
                    checkBox.setOnCheckedChangeListener(QuantityEditor.NoopCheckListener)
                    if (flagConfig.enabled) {
                        checkBox.isVisible = true
                        checkBox.isChecked = product.getFlag(flagConfig.index)
                        // The long name is preferred, with a fallback to the short name.
                        checkBox.text = flagConfig.longName ?: flagConfig.shortName
                        checkBox.setOnCheckedChangeListener(
                            QuantityEditor.QuantityCheckListener(
                                flagConfig,
                                holder,
                                product,
                                onToggleFlag
                            )
                        )
                    } else {
                        checkBox.isVisible = false
                        // Clears the label so a hidden checkbox keeps no text from an earlier
                        // bind.
                        checkBox.text = null
                    }

                }


            holder.containerView
        } else {
            val holder = view?.tag as? ProductQuantityHolder ?: ProductQuantityHolder(
                inflater.inflate(
                    R.layout.cell_order_detail_mutable, parent, false
                )
            ).also {
                it.containerView.tag = it
            }

            // These local copies are filtered below for this row only; the adapter's properties
            // stay unchanged.
            var extraFields = extraFields
            var extendedExtraFields = extendedExtraFields
            val expanded = expandedSkus[product.sku] ?: false
            val flagConfig = flagConfig
            val onTapIncrement = { onTapIncrement(product) }
            val onTapDecrement = { onTapDecrement(product) }
            val onChangeQuantity = { value: Int -> onChangeQuantity(product, value) }
            val afterQuantityChanged = { afterQuantityChanged(product) }
            val onTapChangeSellingPack = { pack: String -> onTapChangeSellingPack(product, pack) }
            val onTapDelete = { onTapDelete(product) }
            val onTapOverridePrice = { onTapOverridePrice(product) }
            val onToggleFlag = { flagId: Int, isEnabled: Boolean -> onToggleFlag(product, flagId, isEnabled) }

            val sellingPack = product.sellPack
            // Picks the transaction whose note equals the product's selling pack, falling back to
            // the first one. Items is non-empty in this branch, so first() cannot throw. With
            // notes EA and CS and a sellPack of CS, the second transaction is used.
            val transaction = items.firstOrNull { it.note == sellingPack } ?: items.first()
            // A null description shows the literal placeholder text.
            holder.containerView.findViewById<TextView>(R.id.textView_description).text =
                transaction.description
                    ?: "No Description"
            // The sku label shows the chosen transaction's number here, not product.sku as in the
            // blind layout.
            holder.containerView.findViewById<TextView>(R.id.textView_sku).text = transaction.number
            holder.quantityWatcher.onValueChanged = ProductQuantityHolder.IntNoOpFunction
            holder.containerView.findViewById<EditText>(R.id.editText_quantity)
                .setText(product.quantity.toString())
            // Price information comes from the chosen transaction and is turned into HTML-styled
            // text. It is shown only when the product has no listPrice.
            val priceInfo = ProductQuantityHolder.priceInformationOf(transaction)
            val priceDisplay = priceInfo.toDisplayString(holder.containerView.context)
            val priceDisplaySpannable = Html.fromHtml(priceDisplay)
            val listPrice = product.listPrice
            // A non-null listPrice takes precedence over deal or regular pricing. It is shown per
            // selling pack and hides the deal view.
            if (listPrice != null) {
                holder.containerView.findViewById<TextView>(R.id.textView_price).text =
                    String.format(
                        Locale.ENGLISH,
                        "%s per %s",
                        listPrice.formatCurrency(),
                        product.sellPack
                    )
                holder.containerView.findViewById<TextView>(R.id.textView_price).isVisible = true
                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).text = null
                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).isVisible =
                    false
            } else if (priceInfo is PriceInformation.DealPriceInformation) {
                // Deal pricing is shown in its own view while the plain price view is hidden.
                holder.containerView.findViewById<TextView>(R.id.textView_price).text = null
                holder.containerView.findViewById<TextView>(R.id.textView_price).isVisible = false
                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).text =
                    priceDisplaySpannable

                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).isVisible =
                    true
            } else if (priceInfo is PriceInformation.RegularPriceInformation) {
                holder.containerView.findViewById<TextView>(R.id.textView_price).isVisible = true
                holder.containerView.findViewById<TextView>(R.id.textView_price).text =
                    priceDisplaySpannable
                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).text = null
                holder.containerView.findViewById<TextView>(R.id.textView_dealPrice).isVisible =
                    false
            }
            // One spinner entry per transaction note, in list order, so spinner positions line up
            // with items.
            val sellingPacks = items.map { transaction -> transaction.note }
            // A placeholder listener is in place while the items and selection are reset. The real
            // pack listener is attached further down, after the selection is set.
            holder.containerView.findViewById<Spinner>(R.id.spinner_sellingPack)
                .onItemSelectedListener = ProductQuantityHolder.NoOpItemSelectListener()
            holder.sellingPackAdapter.setItems(sellingPacks)
            // The spinner appears only when there are at least two packs to choose from.
            holder.containerView.findViewById<Spinner>(R.id.spinner_sellingPack).isVisible =
                holder.sellingPackAdapter.count >= 2
            // indexOf returns -1 when sellPack matches no note. Coercing that to 0 selects the
            // first pack, matching the fallback transaction chosen above.
            holder.containerView.findViewById<Spinner>(R.id.spinner_sellingPack)
                .setSelection(sellingPacks.indexOf(sellingPack).coerceAtLeast(0))


            // Collapsed rows keep only alwaysDisplay fields; expanded rows keep all of them.
            extraFields = extraFields.filter { expanded || it.alwaysDisplay }
            // The helper must hold this transaction before resolveField runs in the mapping below.
            holder.catalogHelper.item = transaction
            // Each description is the product's attribute, else the helper's value for the
            // transaction, else empty. Any field whose description ends up blank is left out of
            // the grid.
            holder.containerView.findViewById<ExtraFieldGridLayout>(R.id.grid_extra_fields).items =
                extraFields
                    .map { extraField ->
                        ExtraFieldGridLayout.ExtraFieldItem(
                            title = extraField.label,
                            description = product.getAttribute(extraField.field)
                                ?: holder.catalogHelper.resolveField(extraField.field) ?: "",
                            color = extraField.highlight
                        )
                    }
                    .filter { it.description.isNotBlank() }

            extendedExtraFields = extendedExtraFields.filter { expanded || it.alwaysDisplay }

            val layout_extended_extra_fields =
                holder.containerView.findViewById<AdapterLinearLayout>(R.id.layout_extended_extra_fields)
            // A new ExtraFieldAdapter is built on every bind and given the chosen transaction with
            // the filtered extended fields.
            layout_extended_extra_fields.setAdapter(ExtraFieldAdapter(holder.containerView.context).also {
                it.bind(transaction, extendedExtraFields)
            })
            holder.containerView.findViewById<EditText>(R.id.editText_quantity).onFocusChangeListener =
                ProductQuantityHolder.FocusChangeListener(holder, onChangeQuantity, afterQuantityChanged)
            holder.containerView.findViewById<EditText>(R.id.editText_quantity).setOnEditorActionListener(
                ProductQuantityHolder.EditorDoneListener(holder)
            )
            holder.containerView.findViewById<Button>(R.id.button_increment).setOnClickListener(
                ProductQuantityHolder.QuantityResetClickListener(holder, onTapIncrement)
            )
            holder.containerView.findViewById<Button>(R.id.button_decrement).setOnClickListener(
                ProductQuantityHolder.QuantityRefillClickListener(holder, onTapDecrement)
            )
            holder.containerView.findViewById<Spinner>(R.id.spinner_sellingPack)
                .onItemSelectedListener =
                ProductQuantityHolder.SellingPackSelectListener(holder, onTapChangeSellingPack)
            holder.containerView.findViewById<Button>(R.id.button_remove)
                .setOnClickListener(ProductQuantityHolder.InvokeClickListener(onTapDelete))
            holder.containerView.findViewById<Button>(R.id.button_overridePrice)
                .setOnClickListener(ProductQuantityHolder.InvokeClickListener2(onTapOverridePrice))

            val layout_flags = holder.containerView.findViewById<LinearLayout>(R.id.layout_flags)
            // Unlike the blind layout, the flag row shows whenever any flag config exists, even
            // when every entry is disabled.
            layout_flags.isVisible = flagConfig.isNotEmpty()
            flagConfig
                .forEachIndexed { i, flagConfig ->
                    val checkBox = holder.flagCheckBoxes[i]
                    checkBox.setOnCheckedChangeListener(ProductQuantityHolder.NoOpCheckListener)
                    if (flagConfig.enabled) {
                        checkBox.isVisible = true
                        checkBox.isChecked = product.getFlag(flagConfig.index)
                        checkBox.text = flagConfig.longName ?: flagConfig.shortName
                        checkBox.setOnCheckedChangeListener(
                            ProductQuantityHolder.FlagCheckListener(
                                flagConfig,
                                holder,
                                product,
                                onToggleFlag
                            )
                        )
                    } else {
                        checkBox.isVisible = false
                        checkBox.text = null
                    }

                }

            // Tapping the row body asks for expansion, and the Boolean the callback returns is
            // ignored. Which fields show here depends only on expandedSkus at the time of binding.
            holder.containerView.setOnClickListener {
                val onTapExpand = onTapExpand
                onTapExpand(product)
            }
            holder.containerView
        }
    }

}
