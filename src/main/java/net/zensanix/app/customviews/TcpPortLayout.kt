package net.zensanix.app.customviews

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import net.zensanix.app.R

/** The printer's TCP port row; a frame, as IconActionCell is, so it is measured when shown after being hidden. */
class TcpPortLayout(context: Context) : FrameLayout(context, null) {

  init {
    // Runs before editText is initialised below, so findViewById finds the inflated field.
    inflate(context, R.layout.cell_tcp_port, this)
  }

  val editText: EditText = findViewById(R.id.et_tcp_port)
}
