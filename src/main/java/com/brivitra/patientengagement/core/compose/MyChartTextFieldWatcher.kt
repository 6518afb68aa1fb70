package com.brivitra.patientengagement.core.compose

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlin.jvm.internal.Ref

/**
 * Text field watcher for the implemented ui.
 *
 * @param validator Validator The validator whose text validator checks each change.
 * @param editText EditText The field that we are watching.
 * @param lastText String The text that was previously entered before a change to [editText].
 * @param onTextChangedCallback (String) -> Unit
 */
class MyChartTextFieldWatcher(
    private val validator: Validator,
    private val editText: EditText,
    private val lastText: Ref.ObjectRef<String>,
    private val onTextChangedCallback: (String) -> Unit
) : TextWatcher {

    /**
     * Only the finished edit matters, so the before and during hooks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // do nothing
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // do nothing
    }

    override fun afterTextChanged(editable: Editable?) {
        val textValidator = validator.validator
        if (textValidator != null && !textValidator.validateText(editable.toString())) {
            val selectionStart: Int = editText.selectionStart

            // A rejected edit is undone by putting back the last accepted text; setText fires this
            // watcher again, and that text passes, so nothing loops.
            editText.setText(lastText.element)
            // The old caret spot may lie past the end of the shorter restored text, so it is
            // clamped to the end before being put back.
            editText.setSelection(selectionStart.coerceIn(0, lastText.element!!.length))
            return
        }

        // Only accepted text is stored and passed on, so the callback never receives text the
        // validator rejected.
        lastText.element = editable.toString()
        onTextChangedCallback(editable.toString())
    }
}
