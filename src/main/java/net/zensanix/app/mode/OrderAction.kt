/*
 * Opens an order's review or edit screen from a given activity.
 */
package net.zensanix.app.mode

import android.app.Activity

interface OrderAction {
  fun openReview(activity: Activity)
  fun openEdit(activity: Activity)
}
