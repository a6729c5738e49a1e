/*
 * Describes one dialog dimension either as a screen fraction or as a ViewGroup.LayoutParams
 * match-parent or wrap-content constant.
 */
package n25c.net.printing.dialog

import android.view.ViewGroup

sealed class DialogSize {
    class PercentSize(val percent: Float) : DialogSize()
    class MatchParentSize : DialogSize() {
        val value: Int = ViewGroup.LayoutParams.MATCH_PARENT
    }
    class WrapContentSize : DialogSize() {
        val value: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
