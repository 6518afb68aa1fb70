package com.brivitra.patientengagement.authentication

import android.content.Context
import android.util.AttributeSet

import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

/**
 * A link-style button for the two-factor authentication exemption option.
 */
class TwoFactorExemptionButton(context: Context, attrs: AttributeSet?) : CoreButton(context, attrs) {
    /**
     * Type and label are set in init, so every instance is a link with the exemption label whether
     * or not attributes from XML supply others.
     */
    init {
        // Initialize our link-style button
        type = ButtonType.LINK
        text = context.getString(R.string.wp_two_factor_exemption_label)

        // Process organization theme
        applyTheme(ContextProvider.get().getContext()?.organization?.theme)
    }

    /**
     * Method for applying the organization's theme to the two-factor exemption button, if one is available.
     *
     * @param theme The [IPETheme] from the current organization.
     */
    private fun applyTheme(theme: IPETheme?) {
        // With no organization theme, the button keeps CoreButton's default tone.
        if (theme != null) {
            // The tone must be CUSTOM for the override color set on the next line to be used.
            this.tone = ButtonTone.CUSTOM
            this.toneColorOverride = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)
        }
    }
}
