/*
 * Sealed size choices for dialogs: 95% of screen width, or wrap-content.
 */
package net.zensanix.app.dialog

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

sealed class DialogMetric {
  class FractionMetric : DialogMetric() {
    val fraction = .95f
  }

  class WrapContentMetric : DialogMetric() {
    val value = WRAP_CONTENT
  }
}
