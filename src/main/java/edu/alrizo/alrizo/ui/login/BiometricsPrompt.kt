package edu.alrizo.alrizo.ui.login

import androidx.annotation.StringRes
import com.alrizo.patient.R

/**
 * What the login screen asks of the system biometric prompt: to show it, with the string ids of
 * its texts (a null id leaves that text out), or to cancel it.
 */
sealed class BiometricsPrompt(
    @StringRes val titleTextId: Int? = null,
    @StringRes val subtitleTextId: Int? = null,
    @StringRes val descriptionTextId: Int? = null,
    @StringRes val negativeButtonTextId: Int? = null,
) {
    class UseBiometrics(
        @StringRes titleTextId: Int? = R.string.dialog_fingerprint_title_text,
        @StringRes subtitleTextId: Int? = null,
        @StringRes descriptionTextId: Int? = R.string.dialog_fingerprint_touch_sensor,
        @StringRes negativeButtonTextId: Int? = R.string.dialog_fingerprint_cancel_button_text,
    ) : BiometricsPrompt(titleTextId, subtitleTextId, descriptionTextId, negativeButtonTextId)

    object Cancel : BiometricsPrompt()
}
