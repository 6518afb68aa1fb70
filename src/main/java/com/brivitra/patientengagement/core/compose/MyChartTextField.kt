package com.brivitra.patientengagement.core.compose

import android.text.InputType
import android.text.method.TransformationMethod
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.ui.MyChartEditTextView
import kotlin.jvm.internal.Ref

/**
 * A themed text input, hosting a [MyChartEditTextView].
 *
 * @param labelResId optional label resource id
 * @param text optional label (use if resource id is not available)
 * @param contentDescription optional content description the reader should speak (defaults to label)
 * @param onTextChangedCallback told of each accepted change of the text
 * @param startingValue the text the field starts with
 * @param singleLine whether the text stays on one line
 * @param transformationMethod how the text is shown, e.g. masked; null shows it as typed
 * @param inputType the input type flags of the field; 0 for plain text
 * @param requestFocus whether the field takes the focus when it is first shown
 * @param options autofill hints for the field
 * @param validator checks each change; a rejected change is undone
 * @param imeAction the action of the keyboard's enter key
 * @param enabled whether the field can be edited
 * @param onAction called when the keyboard's action key is pressed
 */
@Composable
fun MyChartTextField(
    modifier: Modifier = Modifier,
    @StringRes labelResId: Int? = null,
    text: String? = null,
    contentDescription: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    singleLine: Boolean = true,
    transformationMethod: TransformationMethod? = null,
    inputType: Int = 0,
    requestFocus: Boolean = false,
    options: List<String>? = null,
    validator: Validator? = Validator.None,
    imeAction: ImeAction? = null,
    enabled: Boolean = true,
    onAction: (() -> Unit)? = null,
) {
    val lastText = remember { Ref.ObjectRef<String>().apply { element = startingValue } }
    AndroidView(
        modifier = modifier,
        factory = { context ->
            MyChartEditTextView(context).apply {
                labelResId?.let { setHint(it) } ?: text?.let { setHint(it) }
                editText.setText(startingValue)
                editText.addTextChangedListener(
                    MyChartTextFieldWatcher(validator ?: Validator.None, editText, lastText, onTextChangedCallback)
                )
                if (requestFocus) {
                    editText.requestFocus()
                }
            }
        },
        update = { view ->
            val editText = view.editText
            editText.isSingleLine = singleLine
            editText.inputType = if (inputType != 0) inputType else InputType.TYPE_CLASS_TEXT
            // The input type resets the transformation, so it is applied afterwards.
            editText.transformationMethod = transformationMethod
            editText.setSelection(editText.text.length)
            editText.isEnabled = enabled
            editText.contentDescription = contentDescription ?: text
            options?.let { editText.setAutofillHints(*it.toTypedArray()) }
            editText.imeOptions = when (imeAction) {
                ImeAction.Done -> EditorInfo.IME_ACTION_DONE
                ImeAction.Next -> EditorInfo.IME_ACTION_NEXT
                ImeAction.Go -> EditorInfo.IME_ACTION_GO
                ImeAction.Search -> EditorInfo.IME_ACTION_SEARCH
                ImeAction.Send -> EditorInfo.IME_ACTION_SEND
                else -> EditorInfo.IME_ACTION_UNSPECIFIED
            }
            editText.setOnEditorActionListener { _, _, _ ->
                onAction?.invoke()
                onAction != null
            }
            editText.importantForAutofill = if (options != null) View.IMPORTANT_FOR_AUTOFILL_YES else View.IMPORTANT_FOR_AUTOFILL_AUTO
        }
    )
}
