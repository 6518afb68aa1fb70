/*
 * Provides a stateful toggle for opting the patient into preview features, shown only when the
 * current server supports them. The initial state comes from the cached patient preferences.
 * applySetting sends the choice through a request service. On a successful response, the cached
 * preferences and enabledState take the new value. On any failure, loading stops and a short toast
 * reports the error. isEnabled reads the cached preferences directly, so it follows the last
 * successful change.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.PreviewFeaturesRequestFactory
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.prelogin.WebServer

class PreviewFeaturesSetting(
    viewModel: AccountSettingsState,
    context: Context
) : StatefulSetting(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_preview_features_title),
    context.getString(R.string.wp_account_settings_preview_features_description)
) {
    init {
        // A missing preferences object, or one of another type cast to null, counts as not opted
        // in.
        val optedIn: Boolean = (viewModel.patientPreferences.value as GetPatientPreferencesResponse?)?.isOptedIntoPreviewFeatures == true
        enabledState.value = optedIn
        selfSubmittedState.value = true
    }

    override fun applySetting(fragment: AccountSettingsFragment, enabled: Boolean) {
        setPreviewFeatures(fragment.requireContext(), enabled)
    }

    override fun isAvailable(context: Context): Boolean {
        val server = WebServer.currentServer

        // No current server means the row is hidden.
        return (server != null &&
                server.isFeatureAvailable(SupportedFeature.MYCHART_PREVIEW_FEATURES))
    }

    private fun setPreviewFeatures(context: Context, optIn: Boolean) {
        // Without a user context, no request is made and only the error toast appears; loading is
        // never started on that path.
        ProxyUser.getUserContext()?.let { userContext ->
            PreviewFeaturesRequestFactory.getPreviewFeaturesRequest().createService(userContext, optIn)?.let { service ->
                viewModel.startLoading()
                service.setCompleteListener { response ->
                    if (response?.isSuccessful == true) {
                        // Update the patient preferences object with the new value
                        (viewModel.patientPreferences.value as GetPatientPreferencesResponse?)?.setOptedIntoPreviewFeatures(
                            optIn
                        )
                        viewModel.stopLoading()
                        // enabledState changes only after a successful response, so a failed
                        // request leaves the toggle at its previous value.
                        enabledState.value = optIn
                    } else {
                        viewModel.stopLoading()
                        showSetError(context)
                    }
                }
                // Treated the same as an unsuccessful response: loading stops and the toast is
                // shown.
                service.setErrorListener {
                    viewModel.stopLoading()
                    showSetError(context)
                }
                service.run()
            } ?: run {
                viewModel.stopLoading()
                // This branch runs when no service could be created, so the error is reported
                // without any request being sent.
                showSetError(context)
            }
        } ?: run {
            showSetError(context)
        }
    }

    private fun showSetError(context: Context) {
        Toast.makeText(
            context,
            context.getString(R.string.wp_account_settings_preview_features_failed_message),
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun isEnabled(context: Context): Boolean =
        (viewModel.patientPreferences.value as GetPatientPreferencesResponse?)?.isOptedIntoPreviewFeatures == true
}
