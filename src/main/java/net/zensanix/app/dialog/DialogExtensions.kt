/*
 * Sizes a dialog window: width is the fraction of screen width (0.95 × 1080 = 1026 px), and height
 * wraps content.
 */
package net.zensanix.app.dialog

import android.app.Dialog

fun Dialog.setDisplayMetrics(widthMetric: DialogMetric, heightMetric: DialogMetric) {
  val displayMetrics = this.context.resources.displayMetrics

  val width = ((widthMetric as DialogMetric.FractionMetric).fraction * displayMetrics.widthPixels).toInt()
  val height = (heightMetric as DialogMetric.WrapContentMetric).value
  window!!.setLayout(width, height)
}
