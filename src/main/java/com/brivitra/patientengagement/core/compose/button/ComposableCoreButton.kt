/*
 * Wraps the view-based CoreButton for Compose by hosting it in AndroidView. Three public overloads
 * differ only in where the icon comes from: a Drawable, no icon, or an IImageDataSource with tint
 * and processor options. All three delegate to the private CoreButtonInternal. That function
 * builds the view once in the factory and, in update, writes every display property to it again on
 * each recomposition, so the view follows the current arguments.
 */
package com.brivitra.patientengagement.core.compose.button

import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * This overload takes a ready Drawable icon. It passes drawable by name so that imageSource and
 * imageProcessor keep their null defaults, which means the mixed-icon check in CoreButtonInternal
 * never fires from here.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType? = CoreButton.ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
    drawable: Drawable? = null,
) {
    CoreButtonInternal(
        onClick,
        modifier,
        type,
        controlType,
        enabled,
        text,
        toneColor,
        textColor,
        priority,
        tone,
        theme,
        orientation,
        drawable = drawable,
    )
}

/**
 * This overload has no icon and no controlType parameter. CoreButtonInternal therefore gets a null
 * controlType and null icon inputs, and calls setIcon(null) on the view.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType? = CoreButton.ButtonType.STANDARD,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
) {
    CoreButtonInternal(
        onClick,
        modifier,
        type,
        enabled = enabled,
        text = text,
        toneColor = toneColor,
        textColor = textColor,
        priority = priority,
        tone = tone,
        theme = theme,
        orientation = orientation,
    )
}

/**
 * This overload loads the icon from an IImageDataSource. tintIcon goes both into setIcon and into
 * setShouldTintIcon inside CoreButtonInternal.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: CoreButton.ButtonType? = CoreButton.ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
    imageSource: IImageDataSource? = null,
    tintIcon: Boolean = false,
    imageProcessor: ImageLoaderImageView.IImageProcessor? = null,
) {
    CoreButtonInternal(
        onClick,
        modifier,
        type,
        controlType,
        enabled,
        text,
        toneColor,
        textColor,
        priority,
        tone,
        theme,
        orientation,
        imageSource = imageSource,
        tintIcon = tintIcon,
        imageProcessor = imageProcessor,
    )
}

/**
 * controlType and the icon parameters have defaults here so that each overload can omit what it
 * does not use.
 */
@Composable
private fun CoreButtonInternal(
    onClick: () -> Unit,
    modifier: Modifier,
    type: CoreButton.ButtonType?,
    controlType: ControlType? = null,
    enabled: Boolean,
    text: String,
    toneColor: Color?,
    textColor: Color?,
    priority: ButtonPriority?,
    tone: ButtonTone?,
    theme: IPETheme?,
    orientation: ButtonOrientation?,
    drawable: Drawable? = null,
    imageSource: IImageDataSource? = null,
    tintIcon: Boolean = false,
    imageProcessor: ImageLoaderImageView.IImageProcessor? = null,
) {
    // This throws when a drawable is combined with either an imageSource or an imageProcessor. For
    // example, drawable set, imageSource null and imageProcessor set still throws. None of the
    // three overloads passes both kinds of input.
    if (drawable != null && (imageSource != null || imageProcessor != null)) {
        throw IllegalArgumentException("Only one of drawable or imageSource should be provided")
    }
    // The modifier gets Role.Button semantics so Compose accessibility reports this AndroidView as
    // a button.
    AndroidView(factory = { context ->
        CoreButton(context).apply {
            // Focus and accessibility flags are set only in the factory. The update block never
            // touches them, so they last for the life of the view.
            isFocusable = true
            isFocusableInTouchMode = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            // The factory applies the same property sequence as the update block, so the view
            // shows the right state even before the first update runs.
            this.setType(type)
            this.setText(text)
            this.setTextColorOverride(textColor?.toArgb())
            this.setToneColorOverride(toneColor?.toArgb())
            this.setPriority(priority)
            this.setTone(tone)
            this.setThemeOverride(theme)
            this.setOrientation(orientation)
            this.setControlTypeOverride(controlType)
            // Icon precedence is drawable, then imageSource, then none. setIcon(null) clears any
            // icon left over from earlier.
            if (drawable != null) {
                this.setIcon(drawable)
            } else if (imageSource != null) {
                this.setIcon(imageSource, tintIcon, imageProcessor)
            } else {
                this.setIcon(null)
            }
            this.setShouldTintIcon(tintIcon)
            // enabled is inverted because the view exposes a disabled flag.
            this.setDisabled(!enabled)
            // The view and a lambda that calls onClick are passed to
            // InstrumentationCallbacks.setOnClickListenerCalled. The update block repeats this
            // call, so the lambda stays tied to the latest onClick.
            InstrumentationCallbacks.setOnClickListenerCalled(this) {
                onClick()
            }
        }
    }, modifier = modifier.semantics { role = Role.Button }, update = {
        it.setType(type)
        it.setText(text)
        it.setTextColorOverride(textColor?.toArgb())
        it.setToneColorOverride(toneColor?.toArgb())
        it.setPriority(priority)
        it.setTone(tone)
        it.setThemeOverride(theme)
        it.setOrientation(orientation)
        it.setControlTypeOverride(controlType)
        if (drawable != null) {
            // These icon branches mirror the factory on each recomposition. Switching from a
            // drawable to null arguments falls through to setIcon(null), which removes the icon.
            it.setIcon(drawable)
        } else if (imageSource != null) {
            it.setIcon(imageSource, tintIcon, imageProcessor)
        } else {
            it.setIcon(null)
        }
        it.setShouldTintIcon(tintIcon)
        it.setDisabled(!enabled)
        InstrumentationCallbacks.setOnClickListenerCalled(it) { onClick() }
    })
}
