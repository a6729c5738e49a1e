/*
 * Click listener that does nothing, used to swallow taps on read-only cells.
 */
package net.zensanix.app.status

import android.view.View

internal object DisabledClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // do nothing
    }
}
