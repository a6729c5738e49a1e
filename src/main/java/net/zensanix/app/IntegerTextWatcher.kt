/*
 * Reports each text change that parses as an Int to onValueChanged, skipping null or non-numeric
 * text.
 */
package net.zensanix.app

class IntegerTextWatcher private constructor(public var onValueChanged: (Int) -> Unit) : BaseTextWatcher() {

    constructor() : this({ })

    @Override
    override fun onTextChanged(text: String?)  {
        val value = text?.toIntOrNull() ?: return
        onValueChanged(value)
    }

}
