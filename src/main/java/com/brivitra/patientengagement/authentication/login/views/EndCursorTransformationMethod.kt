package com.brivitra.patientengagement.authentication.login.views

import android.graphics.Rect
import android.text.method.TransformationMethod
import android.view.View
import android.widget.EditText

/**
 * A transformation method that leaves the text unchanged and moves the cursor to the end
 * of the text when an EditText gains focus.
 */
class EndCursorTransformationMethod : TransformationMethod {
    /**
     * Returns the source unchanged, so the displayed text always matches what the user typed.
     */
    override fun getTransformation(source: CharSequence, view: View): CharSequence {
        return source
    }

    override fun onFocusChanged(
        view: View,
        sourceText: CharSequence,
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        if (focused && view is EditText) {
            val len = sourceText.length
            // Placing the caret at sourceText.length puts it after the last character; on empty
            // text the length is 0, so the caret stays at the start.
            view.setSelection(len)
        }
    }
}
