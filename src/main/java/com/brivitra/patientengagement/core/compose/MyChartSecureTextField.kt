/*
 * Provides a password-style text field that wraps MyChartTextField and overlays an eye icon which
 * switches the text between masked and plain. Two remembered states drive it: a flag and the
 * transformation method handed to the field. The icon's click handler must change both together,
 * since the flag picks the icon, its spoken label and the field description, while the method does
 * the masking. Keyboard suggestions are forced off on top of any caller input type.
 */
package com.brivitra.patientengagement.core.compose

import android.text.method.PasswordTransformationMethod
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.R

/**
 * Shows four variants side by side: label with empty value, label with value, empty label, and no
 * label at all with a value.
 */
@Preview(showSystemUi = true)
@Composable
private fun PreviewMyChartSecureTextField() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        MyChartSecureTextField(
            text = "Hint",
            onTextChangedCallback = {},
            startingValue = "",
        )

        MyChartSecureTextField(
            text = "Hint",
            onTextChangedCallback = {},
            startingValue = "Value",
        )

        MyChartSecureTextField(
            text = "",
            onTextChangedCallback = {},
            startingValue = "",
        )

        MyChartSecureTextField(
            onTextChangedCallback = {},
            startingValue = "Value",
        )
    }
}

/**
 * Parsed once when the file loads rather than on every recomposition.
 */
private val SecureFieldToggleIconColor = Color(android.graphics.Color.parseColor("#595959"))

/**
 * A text input which obscures sensitive information such as passwords.
 *
 * @param labelResId optional label resource id
 * @param text optional label (use if resource id is not available)
 * @param contentDescription optional content description the reader should speak (defaults to label)
 */
@Composable
fun MyChartSecureTextField(
    @StringRes labelResId: Int? = null,
    text: String? = null,
    contentDescription: String? = null,
    onTextChangedCallback: (String) -> Unit,
    startingValue: String,
    inputType: Int = 0,
    options: List<String>? = null,
    validator: Validator? = Validator.None,
    imeAction: ImeAction? = null,
    enabled: Boolean = true,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Starts true, and while true the field is masked: the transformation below begins as a
    // PasswordTransformationMethod. `remember` keeps this across recompositions but not across
    // activity recreation.
    val isTextVisible: MutableState<Boolean> = remember { mutableStateOf(true) }
    val transformationMethod = remember { mutableStateOf<PasswordTransformationMethod?>(PasswordTransformationMethod()) }

    // With contentDescription null, text "Hint" and the flag true, this yields "Hint, " plus the
    // masked string; with the flag false it is just "Hint, ".
    val description = (contentDescription ?: text ?: "") + ", " +
            (if (isTextVisible.value) stringResource(R.string.wp_secure_text_field_masked) else "")

    // The Box lets the icon be drawn over the end of the full-width text field.
    Box(modifier = modifier) {
        MyChartTextField(
            Modifier.fillMaxWidth(),
            labelResId,
            text,
            description,
            onTextChangedCallback,
            startingValue,
            true,
            transformationMethod.value,
            // Keyboard suggestions are always turned off for secure entry
            inputType or android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            false,
            options,
            validator,
            imeAction,
            enabled,
            onAction
        )
        // Chooses wp_eye while the text is masked and the crossed-out eye while it is shown.
        val iconResId = if (isTextVisible.value) R.drawable.wp_eye else R.drawable.wp_eye_crossed_out
        val iconColorFilter = ColorFilter.tint(SecureFieldToggleIconColor)
        // The icon is 44dp wide and kept square by aspectRatio. The 8dp padding comes before
        // clickable, so both the image and its tap area are 28dp square.
        Image(
            painter = painterResource(iconResId),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(44.dp)
                .aspectRatio(1F, true)
                .padding(8.dp)
                .clickable {
                    isTextVisible.value = !isTextVisible.value
                    // A new PasswordTransformationMethod is created on each switch back to masked,
                    // and null removes masking; this must stay in step with the flag just set.
                    transformationMethod.value = if (isTextVisible.value) PasswordTransformationMethod() else null
                },
            contentDescription = LocalContext.current.getString(
                if (isTextVisible.value) R.string.wp_secure_text_field_show_text_entry
                else R.string.wp_secure_text_field_hide_text_entry
            ),
            colorFilter = iconColorFilter,
        )
    }
}
