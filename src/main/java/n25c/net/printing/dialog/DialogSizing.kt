/*
 * Converts DialogSize values into pixel or LayoutParams sizes and applies them to the dialog's
 * window, with a static wrapper for Java callers.
 */
package n25c.net.printing.dialog

import android.app.Dialog

fun Dialog.applySize(
    widthMetric: DialogSize,
    heightMetric: DialogSize
) {
    val displayMetrics = context.resources.displayMetrics

    // Width must be a PercentSize or this cast throws; percent is a fraction, so 0.75 on a 1080 px
    // screen gives 810.
    val width = (widthMetric as DialogSize.PercentSize).percent * displayMetrics.widthPixels
    val finalWidth = width.toInt()
    val finalHeight = when (heightMetric) {
        is DialogSize.PercentSize -> (heightMetric.percent * displayMetrics.heightPixels).toInt()
        is DialogSize.WrapContentSize -> heightMetric.value
        is DialogSize.MatchParentSize -> heightMetric.value
    }
    window!!.setLayout(finalWidth, finalHeight)
}

/**
 * Java-style entry point for [applySize]: DialogSizing.applySize(dialog, width, height).
 */
object DialogSizing {
    @JvmStatic
    fun applySize(dialog: Dialog?, widthMetric: DialogSize, heightMetric: DialogSize) = dialog!!.applySize(widthMetric, heightMetric)
}
