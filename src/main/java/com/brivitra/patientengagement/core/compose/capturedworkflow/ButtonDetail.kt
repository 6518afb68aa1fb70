package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.State
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/***
 * Details of an individual button to display.
 * @param text The text displayed on button.
 * @param action The action to perform on button press.
 * @param buttonType The type the button. Defaults to STANDARD.
 * @param buttonPriority The priority of the button. Defaults to PRIMARY.
 * @param buttonIcon Optional icon to be shown on the button. Defaults to null.
 * @param buttonIconAfterText Whether to show the icon on the left or on the right.
 * @param buttonControlTypeOverride The control type for the button.
 * @param buttonTone The [ButtonTone] for button.
 * @param buttonDisabled [State] boolean that is checked to know if the button should be disabled.
 */
data class ButtonDetail (
    val text: String,
    val action: () -> Unit,
    val buttonType: CoreButton.ButtonType = CoreButton.ButtonType.STANDARD,
    val buttonPriority: ButtonPriority = ButtonPriority.PRIMARY,
    val buttonIcon: Int? = null,
    val buttonIconAfterText: Boolean = false,
    val buttonControlTypeOverride: ControlType? = null,
    val buttonTone: ButtonTone = ButtonTone.POSITIVE,
    val buttonDisabled: State<Boolean>?) {}
