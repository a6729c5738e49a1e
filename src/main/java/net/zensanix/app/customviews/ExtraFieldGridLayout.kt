/*
 * Shows a list of title/description pairs as grid cells, each description tinted by an optional
 * color string. Assigning items clears every child view, then inflates and adds one label-field
 * cell per item in list order.
 */
package net.zensanix.app.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import net.zensanix.app.dialog.parseToColor
import net.zensanix.app.holders.LabelFieldHolder

class ExtraFieldGridLayout(context: Context, attrs: AttributeSet?) : GridLayout(context, attrs) {

  private val inflater: LayoutInflater = LayoutInflater.from(context)

  var items: List<ExtraFieldItem> = emptyList()
    set(value) {
      field = value

      removeAllViews()

      field.forEach {
        val title = it.title
        val description = it.description
        val color = it.color

        LabelFieldHolder
          .inflate(inflater, this)
          .apply {
            labelView.text = title
            // The background is mutated before tinting so the color stays on this cell; a null,
            // blank or unparsable color gives transparent, and a background that isn't a
            // GradientDrawable throws ClassCastException.
            fieldView.text = description
            (fieldView.background.mutate() as GradientDrawable).setColor(color?.parseToColor() ?: Color.TRANSPARENT)
          }
          .also {
            it.view.layoutParams = GridLayout.LayoutParams().apply {
              columnSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
              rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL)
              // Zero width with column weight 1 lets GridLayout share spare width among the
              // weighted columns.
              width = 0
              height = ViewGroup.LayoutParams.MATCH_PARENT
            }
          }
          .let { addView(it.view) }
      }
    }

  data class ExtraFieldItem(val title: String, val description: String, val color: String?)
}
