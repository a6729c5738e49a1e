/*
 * When the dialog's save button is pressed, passes the edit text's current contents as a String to
 * the onSave callback.
 */
package net.zensanix.app.status

import android.content.DialogInterface
import android.widget.EditText

internal class SaveTextListener(
        private val onSave: (String) -> Unit,
        private val editText: EditText) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        onSave(editText.text.toString())
    }
}
