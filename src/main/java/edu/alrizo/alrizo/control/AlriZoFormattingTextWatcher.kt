/*
 * Reformats an EditText's content as the user types. afterTextChanged strips everything but
 * digits, groups them with dashes through formatPhoneNumber, and writes the result back. Writing
 * back fires the watcher again, so the selfUpdating flag makes that next callback return at once
 * and clear itself. lastFormattedText keeps the last written value between calls.
 */
package edu.alrizo.alrizo.control

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

// Keeps only the digits typed into the EditText and shows them in dash-separated groups
class AlriZoFormattingTextWatcher(private val editText: EditText) : TextWatcher {

    private var selfUpdating = false
    private var lastFormattedText: String? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        /*no-op*/
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        /*no-op*/
    }

    @Suppress("ComplexMethod", "MagicNumber")
    fun formatPhoneNumber(s: String): String = when {
        s.isEmpty() -> {
            ""
        }
        s.length == 1 -> {
            "${s[0]}"
        }
        s.length in 2..4 -> {
            "${s[0]}" + "-" + "${s.substring(1, s.length)}"
        }
        s.length in 5..7 -> {
            "${s[0]}" + "-" + "${s.substring(1, 4)}" + "-" + "${s.substring(4, s.length)}"
        }
        s.length == 8 -> {
            "${s.substring(0, 2)}" + "-" + "${s.substring(2, 5)}" + "-" + "${s.substring(5, s.length)}"
        }
        else -> {
            "${s.substring(0, 3)}" + "-" + "${s.substring(3, 6)}" + "-" + "${s.substring(6, 9)}"
        }
    }

    fun stripNonDigits(s: String): String = s.replace("[^\\d]".toRegex(), "")

    override fun afterTextChanged(s: Editable) {
        // don't recurse...don't go there
        if (selfUpdating) {
            selfUpdating = false
            return
        }

        // format the text
        val stripped = stripNonDigits(s.toString())

        // no digits left, clear the field
        if (stripped.isEmpty()) {
            selfUpdating = true
            editText.setText("")
            return
        }

        val formatted = formatPhoneNumber(stripped).let {
            if (lastFormattedText == null || it.length != lastFormattedText?.length || !it.endsWith("-")) {
                return@let it
            }

            it.substring(0, it.length - 2)
        }
        // update the EditText
        selfUpdating = true
        lastFormattedText = formatted
        editText.setText(formatted)
        // Setting new text would otherwise leave the cursor at the start, so it is moved after the
        // last character.
        editText.setSelection(editText.text.length)
    }
}
