/*
 * Wires a quantity field, a price override button, a price label and four flag checkboxes found
 * inside containerView. One IntegerTextWatcher is attached to the quantity field, and
 * FocusChangeListener swaps its onValueChanged callback. While the field has focus, each parsed
 * value is checked by a caller's predicate, which turns the text black or red. When focus leaves,
 * the callback is dropped and the text returns to defaultValue(). The nested listener classes take
 * their behaviour as lambdas, so the caller decides what a value or a flag change means.
 */
package net.zensanix.ui.product

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import net.zensanix.app.IntegerTextWatcher
import net.zensanix.app.R
import net.zensanix.catalog.ItemFlagConfig
import net.zensanix.helpers.KeyboardAndFileUtils
import net.zensanix.model.LabelItem

class QuantityEditor(override val containerView: View) : LayoutContainer {

    /**
     * Attached once in init; FocusChangeListener only replaces its onValueChanged callback.
     */
    val quantityWatcher = IntegerTextWatcher()
    val flagBoxes: List<CheckBox>

    /**
     * Ignores the value it receives.
     */
    object IntSetterLambda : (Int) -> Unit {
        override fun invoke(value: Int) = Unit
    }

    /**
     * Ignores the value; it is installed as onValueChanged on focus loss, so later text changes no
     * longer recolour the field.
     */
    object ResetColorLambda : (Int) -> Unit {
        override fun invoke(value: Int) = Unit
    }

    /**
     * Ignores every check change.
     */
    object NoopCheckListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = Unit
    }

    /**
     * Runs the given action on each click and ignores which view was clicked.
     */
    class InvokeClickListener(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            action.invoke()
        }
    }

    class InvokeClickListenerAlt(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View) {
            action.invoke()
        }
    }

    /**
     * Clears focus and hides the keyboard before writing defaultValue(). If FocusChangeListener is
     * attached, losing focus also swaps in the no-op callback, so this setText is not
     * colour-checked.
     */
    class ClearAndResetListener(
        private val quantityEditor: QuantityEditor,
        private val defaultValue: () -> Int,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val editor = quantityEditor
            val editText = editor.containerView.findViewById<EditText>(R.id.editText_quantity)
            editText.clearFocus()
            KeyboardAndFileUtils.hideKeyboardForView(editText)
            editText.setText(defaultValue().toString())
        }
    }

    /**
     * Behaves the same as ClearAndResetListener: clear focus, hide the keyboard, then write
     * defaultValue() as text.
     */
    class ResetClickListener(
        private val quantityEditor: QuantityEditor,
        private val defaultValue: () -> Int,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val editor = quantityEditor
            val editText = editor.containerView.findViewById<EditText>(R.id.editText_quantity)
            editText.clearFocus()
            KeyboardAndFileUtils.hideKeyboardForView(editText)
            editText.setText(defaultValue().toString())
        }
    }

    class EditorActionListener(private val quantityEditor: QuantityEditor) :
        TextView.OnEditorActionListener {
        override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
            // Returning false for any action other than Done leaves that action to default
            // handling; Done is consumed below.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false
            val editor = quantityEditor
            val editText = editor.containerView.findViewById<EditText>(R.id.editText_quantity)
            editText.clearFocus()
            KeyboardAndFileUtils.hideKeyboardForView(editText)
            return true
        }
    }

    class FocusChangeListener(
        private val quantityEditor: QuantityEditor,
        private val onValue: (Int) -> Boolean,
        private val defaultValue: () -> Int,
    ) : View.OnFocusChangeListener {
        /**
         * Both branches are checked separately, but hasFocus selects exactly one of them on each
         * call.
         */
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                val editor = quantityEditor
                // Colour the quantity red while the typed value is rejected.
                editor.quantityWatcher.onValueChanged = { value ->
                    val nowGood = onValue(value)
                    val color = if (nowGood) {
                        android.R.color.black
                    } else {
                        android.R.color.holo_red_light
                    }

                    val editText = editor.containerView.findViewById<EditText>(R.id.editText_quantity)
                    editText.setTextColor(editor.containerView.context.resources.getColor(color))
                }

                // Puts the cursor after the last character so typing appends to the existing
                // number.
                editor.containerView.findViewById<EditText>(R.id.editText_quantity).setSelection(
                    editor.containerView.findViewById<EditText>(R.id.editText_quantity).text.length
                )
            }

            // Text typed in the field is discarded here. For example, if defaultValue() returns 3
            // and the user typed 7, the field shows 3 again.
            if (!hasFocus) {
                quantityEditor.quantityWatcher.onValueChanged = ResetColorLambda
                val editText = quantityEditor.containerView.findViewById<EditText>(R.id.editText_quantity)
                editText.setText(defaultValue().toString())
                editText.setTextColor(quantityEditor.containerView.context.resources.getColor(android.R.color.black))
            }
        }
    }

    /**
     * Only flag.index and isChecked reach onChange; the editor and item are stored but not read
     * here.
     */
    class QuantityCheckListener(
        private val flag: ItemFlagConfig,
        private val quantityEditor: QuantityEditor,
        private val item: LabelItem,
        private val onChange: (Int, Boolean) -> Unit
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            onChange(flag.index, isChecked)
        }
    }

    init {
        // The watcher is attached before any focus change, so it is already in place when
        // FocusChangeListener installs a callback.
        containerView.findViewById<EditText>(R.id.editText_quantity).addTextChangedListener(quantityWatcher)

        val overrideBtn = containerView.findViewById<Button>(R.id.button_override_price)
        overrideBtn.visibility = View.VISIBLE

        val priceView = containerView.findViewById<TextView>(R.id.text_price)
        priceView.visibility = View.VISIBLE

        // The order is flag1 to flag4, so flagBoxes[0] is checkBox_flag1.
        flagBoxes =
            listOf(
                containerView.findViewById<CheckBox>(R.id.checkBox_flag1),
                containerView.findViewById<CheckBox>(R.id.checkBox_flag2),
                containerView.findViewById<CheckBox>(R.id.checkBox_flag3),
                containerView.findViewById<CheckBox>(R.id.checkBox_flag4),
            )
    }

    companion object
}
