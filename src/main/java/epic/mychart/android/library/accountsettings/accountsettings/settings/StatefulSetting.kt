package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState

/**
 * A specific subtype of [SettingItem] that includes the following behaviors:
 * - lifecycle methods for refreshing its state and applying action logic
 * - a current enabled state
 * - an alternative state if the app is self-submitted
 */
abstract class StatefulSetting(
    viewModel: AccountSettingsState,
    context: Context,
    title: String,
    description: String?
) : SettingItem(viewModel, context, title, description) {
    /** Main state indicating whether the setting is enabled or not */
    val enabledState: MutableState<Boolean> by lazy { createEnabledState(context) }

    /** Alternative state indicating whether the setting is enabled when the app is self-submitted in cases this differs from the main enabledState */
    val selfSubmittedState: MutableState<Boolean> by lazy { createToggleState() }

    /** State used in cases where the setting is inverted from its intended action (e.g. Disable Push Notifications)*/
    val inverseState: MutableState<Boolean> by lazy { createInverseState() }

    /** Sets the initial state of the setting */
    private fun createEnabledState(context: Context) = mutableStateOf(isEnabled(context))

    /** Sets the initial state of the alternative state */
    private fun createToggleState() = mutableStateOf(false)

    /** Sets the initial state of the inverted state */
    private fun createInverseState() = mutableStateOf(false)

    /** Performs the main action of the setting (turn on or off) */
    override fun performAction(fragment: AccountSettingsFragment) = applySetting(fragment, !enabledState.value)

    /** Action logic of the setting */
    abstract fun applySetting(fragment: AccountSettingsFragment, desiredSettingEnabledState: Boolean)

    /** Checks whether the setting state is enabled or disabled */
    abstract fun isEnabled(context: Context): Boolean

    /** Handles the event where the device is refreshed by reevaluating the state of the setting */
    override fun refreshStatus(context: Context) {
        // The parent refresh runs before the enabled state is re-read.
        super.refreshStatus(context)
        // Re-reads the underlying source so the toggle follows changes made outside the app, such
        // as in system settings.
        enabledState.value = isEnabled(context)
    }
}
