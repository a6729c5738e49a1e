/*
 * Holds an activity with nullable from, to and selected Calendar values.
 */
package net.zensanix.app.dialogs

import android.app.Activity
import java.util.Calendar

class DateRangeHolder(activity: Activity){
    val activity = activity
    var fromDate: Calendar? = null
    var toDate: Calendar? = null
    var selectedDate: Calendar? = null
}
