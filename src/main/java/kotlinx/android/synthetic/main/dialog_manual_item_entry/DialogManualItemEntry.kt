// The view properties that the Kotlin Android Extensions plugin (no longer run) gave for dialog_manual_item_entry.xml.
package kotlinx.android.synthetic.main.dialog_manual_item_entry

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import net.zensanix.app.R

/**
 * Each of these getters looks the view up again on every read. requireView() throws
 * IllegalStateException while the fragment has no view (before it is created or after it is
 * destroyed), and !! throws when the layout lacks the id.
 */
val Fragment.edit_plu: EditText get() = requireView().findViewById<EditText>(R.id.edit_plu)!!
val Fragment.edit_price: EditText get() = requireView().findViewById<EditText>(R.id.edit_price)!!
val Fragment.edit_weight: EditText get() = requireView().findViewById<EditText>(R.id.edit_weight)!!
val Fragment.check_create_multiple: CheckBox get() = requireView().findViewById<CheckBox>(R.id.check_create_multiple)!!
val Fragment.button_save: Button get() = requireView().findViewById<Button>(R.id.button_save)!!
