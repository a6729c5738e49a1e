/*
 * Turns one transaction and a list of extra-field definitions into the field values that are not
 * blank, and shows each value as one text row. The list starts empty, so getCount returns 0 until
 * bind has been called.
 */
package net.zensanix.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import net.zensanix.app.holders.TextFieldHolder
import net.zensanix.assortment.FieldExtractor
import net.zensanix.catalog.ExtendedExtraField
import net.zensanix.model.Transaction

class ExtraFieldAdapter(context: Context): BaseAdapter() {
    private val inflater = LayoutInflater.from(context)
    private var values = emptyList<String>()
    private val catalogData = FieldExtractor()

    /**
     * Each field is resolved through the shared extractor after it is pointed at the new item. A
     * null result becomes "" and is then dropped with the blank ones, so positions index the
     * filtered values, not extraFields. For example, fields resolving to "Red", null and " " leave
     * one row.
     */
    fun bind(catalogItem: Transaction, extraFields: List<ExtendedExtraField>) {
        catalogData.item = catalogItem
        values = extraFields
            .map { catalogData.resolveField(it.field) ?: "" }
            .filterNot { it.isBlank() }
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Any {
        return valueAt(position)
    }

    override fun getCount(): Int {
        return values.size
    }

    private fun valueAt(position: Int) = values[position]

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val extraFieldValue = valueAt(position)
        val holder = TextFieldHolder.from(inflater, view, parent)

        holder.textField.text = extraFieldValue

        return holder.view
    }
}
