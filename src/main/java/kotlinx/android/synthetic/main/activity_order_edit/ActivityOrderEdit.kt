// The view properties that the Kotlin Android Extensions plugin (no longer run) gave for activity_order_edit.xml.
package kotlinx.android.synthetic.main.activity_order_edit

import android.app.Activity
import android.widget.ListView
import net.zensanix.app.R

val Activity.list_view_order_details: ListView get() = findViewById<ListView>(R.id.list_view_order_details)!!
