/*
 * Offers a password change link and shows when the password was last changed. Tapping it
 * deep-links into the change-password feature for the active person. The summary line is filled
 * from the view model's patient preferences at construction and again after each refreshStatus.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.utilities.DateUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.GetPatientPreferencesResponse
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser

internal class PasswordResetSettingItem(viewModel: AccountSettingsState, context: Context) : SettingItemBase(
    viewModel,
    context,
    title = CustomStrings.getStringValue(context, CustomStrings.StringType.PASSWORD_RESET_TITLE),
    description = null
) {

    /**
     * This starts false on first read. While it holds true, isAvailable reports the item
     * unavailable regardless of the server setting.
     */
    val visibleState by lazy { newState() }

    init {
        updateLastChangedDate(context)
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        val url = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.CHANGE_PASSWORD, null)
        // With no active person, the identifier falls back to an empty string and the link is
        // still opened.
        val wprId = ProxyUser.getActivePersonOrDefault()?.identifier ?: ""
        DeepLinkManager.executeUrlWithParamsAndOptions(
            context,
            url,
            mutableMapOf(DeepLinkParam.WprId to wprId),
            mutableSetOf(DeepLinkOption.SwitchPersonContext)
        )
    }

    /**
     * For example, if visibleState is false and password change is available, the result is true.
     * Setting visibleState to true makes it false from the next evaluation.
     */
    override fun isAvailable(context: Context): Boolean = if (visibleState.value) {
        false
    } else {
        AccountSettingsManager.isPasswordChangeAvailable()
    }

    override fun refreshStatus(context: Context) {
        // The base refresh runs first, so availability is re-evaluated before the summary is
        // rebuilt.
        super.refreshStatus(context)
        updateLastChangedDate(context)
    }

    private fun updateLastChangedDate(context: Context) {
        (viewModel.patientPreferences.value as GetPatientPreferencesResponse?)?.passwordLastUpdated?.let {
            summaryState.value = context.getString(
                R.string.wp_account_settings_last_change_password,
                DateUtil.getDateString(it, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)
            )
            // Returning here keeps the formatted date from being overwritten with null below.
            return
        }

        summaryState.value = null
    }

    private companion object {
        fun newState() = mutableStateOf(false)
    }
}
