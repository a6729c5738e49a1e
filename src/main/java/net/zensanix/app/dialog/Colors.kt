/*
 * Parses a color string; blank or unparsable input yields null.
 */
package net.zensanix.app.dialog

import android.graphics.Color

fun String.parseToColor(): Int? {
  return try {
    if (this.isBlank()) null else Color.parseColor(this)
  } catch (e: IllegalArgumentException) {
    null
  }
}
