/*
 * A ready-made icon action row whose constructor sets the calibrate-printer title and printer
 * icon, and adds no click handling of its own.
 */
package net.zensanix.app.format

import android.content.Context
import androidx.core.content.ContextCompat
import net.zensanix.app.R
import net.zensanix.app.customviews.IconActionCell

class CalibratePrinterCell(context: Context) : IconActionCell(context, null) {

    init {
        titleView.setText(R.string.calibrate_printer)
        iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fa_printer))
    }

}
