/*
 * Maps each MyChartPreference key it handles to a feature flag, so a settings screen can read,
 * write and gate toggles through one object. setFeatureEnabled writes the new state to
 * AppPreferences, MyChartManager or WebViewDeepCache and returns the state to show, while
 * isFeatureEnabled reads the same stores back. isFeatureAvailable decides whether a toggle may be
 * offered at all. Keys without a branch fall to else, which gives false from the first two methods
 * and true from the third. A toggle round-trips only while its setter and getter branches use the
 * same backing key and store.
 */
package epic.mychart.android.library.preferences

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataJobScheduler
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource
import epic.mychart.android.library.trackmyhealth.supportclasses.TrackMyHealthUtils
import epic.mychart.android.library.utilities.AppPreferences
import epic.mychart.android.library.utilities.ThisDevice

class FeatureTogglePreference @JvmOverloads constructor(
    key: MyChartPreference,
    iconResId: Int,
    titleResId: Int? = null,
    visible: Boolean = true,
    epicSubmittedVisible: Boolean = true,
    selfSubmittedVisible: Boolean = true
) : BasePreference(key, iconResId, titleResId, visible, epicSubmittedVisible, selfSubmittedVisible) {
    /**
     * Returns the value the toggle should display after the write. Screenshot and custom server
     * branches read the state back, the save-username, locale, health debug and search branches
     * return whatever putDefaultBoolean returns, and the rest echo checked.
     */
    fun setFeatureEnabled(context: Context, checked: Boolean): Boolean {
        return when (key) {
            MyChartPreference.EnableScreenShots -> {
                // The screenshot setting can only be applied through an activity context
                if (context is Activity) {
                    MyChartManager.getMyChartManager().setScreenshotEnabledInternal(context, checked)
                }
                // Reads the state back, so a non-Activity context leaves the setting untouched and
                // the old state is returned; for example, checked = true from an application
                // context still returns false if screenshots were off.
                MyChartManager.getMyChartManager().isScreenshotEnabledInternal()
            }
            MyChartPreference.EnableCustomServer -> {
                // Writes and then reads back, so the result shows what MyChartManager actually
                // holds rather than the requested value.
                MyChartManager.getMyChartManager().setCustomServerEnabled(context, checked)
                MyChartManager.getMyChartManager().isCustomServerEnabled()
            }
            MyChartPreference.SaveUsernameDisabled -> {
                // The result here is the return value of putDefaultBoolean, not checked.
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeySaveUsernameDisabledSwitch, checked)
            }
            MyChartPreference.AllowAllLocales -> {
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales, checked)
            }
            MyChartPreference.EnableHealthDataDebugSwitch -> {
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs, checked)
            }
            MyChartPreference.EnableHealthConnectSwitch -> {
                // Switching on only stores the flag; switching off also removes the saved
                // onboarding and snooze values before the flag is written.
                if (!checked) {
                    // Reset the health links onboarding and snooze state
                    ThisDevice.removeValue("epic.mychart.android.library.healthlinks#ONBOARDING_COMPLETE")
                    ThisDevice.removeValue("epic.mychart.android.library.healthlinks#SNOOZE_DATE")
                    val scheduler = HealthDataJobScheduler(context)
                    // Sync is cancelled only when Health Connect is the currently scheduled
                    // source, so a sync from another source keeps running, and the toast appears
                    // only in this case.
                    if (scheduler.getScheduledSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT) {
                        scheduler.cancelSync()
                        // Clear the linked user saved for Health Connect
                        AppPreferences.remove(TrackMyHealthUtils.getLinkedUserKey(FlowsheetReadingExternalSource.HEALTH_CONNECT))
                        Toast.makeText(
                            context,
                            R.string.wp_health_data_syncing_stopped_message,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // Uses putBoolean rather than putDefaultBoolean; isFeatureEnabled reads this key
                // with getBoolean and a default of true.
                AppPreferences.putBoolean(MyChartManager.sPrefKeyHealthConnect, checked)
                checked
            }
            MyChartPreference.EnableWebViewCache -> {
                AppPreferences.putBoolean(MyChartManager.sPrefKeyEnableWebViewCacheKey, checked)
                // Persists the flag and also applies it to the live cache at once;
                // isFeatureEnabled reads only the stored flag.
                WebViewDeepCache.setEnabled(checked)
                checked
            }
            MyChartPreference.AppReviewMode -> {
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeyAppReviewMode, checked)
                // The broadcast follows the write, so receivers that read the preference see the
                // new value.
                MyChartManager.broadcastAppReviewModeChanged(context)
                checked
            }
            MyChartPreference.DemoMode -> {
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeyDemoMode, checked)
                MyChartManager.broadcastDemoModeChanged(context)
                checked
            }
            MyChartPreference.UseLegacyAuthentication -> {
                AppPreferences.putBoolean(MyChartManager.sPrefKeyUseLegacyAuthentication, checked)
                checked
            }
            MyChartPreference.DisableLoggingOfMismatchedResponses -> {
                AppPreferences.putBoolean(MyChartManager.sPrefKeyDisableLoggingOfMismatchedResponses, checked)
                checked
            }
            MyChartPreference.EnableSearch -> {
                AppPreferences.putDefaultBoolean(MyChartManager.sPrefKeyEnableSearch, checked)
            }
            else -> false
        }
    }

    /**
     * Reads each key from the store its setter writes, with defaults applying when nothing has
     * been saved yet.
     */
    fun isFeatureEnabled(): Boolean {
        return when (key) {
            MyChartPreference.EnableScreenShots -> MyChartManager.getMyChartManager().isScreenshotEnabledInternal()
            MyChartPreference.EnableCustomServer -> MyChartManager.getMyChartManager().isCustomServerEnabled()
            MyChartPreference.SaveUsernameDisabled -> MyChartManager.isSaveUsernameDisabled()
            MyChartPreference.AllowAllLocales -> AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales)
            MyChartPreference.EnableHealthDataDebugSwitch -> AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyHealthDataSyncingLogs)
            MyChartPreference.EnableHealthConnectSwitch ->
                AppPreferences.getBoolean(MyChartManager.sPrefKeyHealthConnect, true)
            MyChartPreference.EnableWebViewCache ->
                AppPreferences.getBoolean(
                    MyChartManager.sPrefKeyEnableWebViewCacheKey,
                    true
                )
            MyChartPreference.AppReviewMode -> MyChartManager.isAppReviewModeEnabled()
            MyChartPreference.DemoMode -> MyChartManager.isDemoModeEnabled()
            // Counts as disabled until it is first switched on.
            MyChartPreference.UseLegacyAuthentication ->
                AppPreferences.getBoolean(
                    MyChartManager.sPrefKeyUseLegacyAuthentication,
                    false
                )
            // Reports true without reading the value setFeatureEnabled stores for this key.
            MyChartPreference.DisableLoggingOfMismatchedResponses -> true
            MyChartPreference.EnableSearch -> AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyEnableSearch)
            else -> false
        }
    }

    /**
     * Controls only whether the toggle is offered; it does not change the stored value.
     */
    fun isFeatureAvailable(): Boolean {
        return when (key) {
            MyChartPreference.EnableHealthConnectSwitch ->
                ProxyUser.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
            MyChartPreference.AppReviewMode -> {
                // Offered only while nobody is authenticated.
                ProxyUser.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED
            }
            // A null application API yields false, because null == true is false.
            MyChartPreference.UseLegacyAuthentication -> getApplicationApi()?.isInternalBuild() == true
            MyChartPreference.DisableLoggingOfMismatchedResponses -> false
            else -> true
        }
    }
}
