package com.brivitra.patientengagement.core.ui.buttons

import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * An interface for building themable buttons.
 */
interface IButton {
    /**
     * @return The tone of the button.
     */
    var buttonTone: ButtonTone

    /**
     * @return The priority of the button.
     */
    var buttonPriority: ButtonPriority

    /**
     * @return A reference to the button's TextView.
     */
    val buttonTextView: TextView

    /**
     * @return The button orientation.
     */
    var buttonOrientation: ButtonOrientation

    /**
     * @return The button's text size.
     */
    var buttonTextSize: Float

    /**
     * @return The button text color.
     */
    var textColor: Int

    /**
     * @return The tone color of the button.
     */
    var toneColor: Int

    /**
     * @return The corner radius of the button.
     */
    var cornerRadius: Float

    /**
     * @return The corner radii of the button.
     */
    var cornerRadii: FloatArray

    /**
     * @return A reference to the button's icon.
     */
    val iconView: ImageLoaderImageView

    /**
     * @return The button text.
     */
    var buttonText: String

    /**
     * @return true, if the text is multiline.
     */
    val textIsMultiline: Boolean

    /**
     * @return true, if the text is ellipsized. Otherwise, false.
     */
    val textIsEllipsized: Boolean

    /**
     * @return true, if the icon should be tinted to the button's text color. Otherwise, false.
     */
    var shouldTintIcon: Boolean

    /**
     * @return The icon tint color.
     */
    var iconColor: Int?

    /**
     * @return The icon size.
     */
    var iconSize: Int

    /**
     * @return true, if the icon should be after the text. Otherwise, the icon will be before the text.
     */
    var putIconAfterText: Boolean

    /**
     * @return true, if the button is disabled. Otherwise, false.
     */
    var isDisabled: Boolean

    /**
     * @return true, if the button is in a loading state.
     */
    var isLoading: Boolean

    /**
     * @return true, if the button's logs should be prevented.
     */
    var logStatementLock: Boolean

    /**
     * @return The theme assigned to the button.
     */
    var theme: IPETheme?

    /**
     * Configures the icon view.
     * @param replaceExistingIcon true, if the icon should be forced to update.
     *                            Otherwise, false.
     */
    fun configureIcon(replaceExistingIcon: Boolean)

}
