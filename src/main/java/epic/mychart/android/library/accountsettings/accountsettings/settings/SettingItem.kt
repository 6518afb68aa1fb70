package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsState

/**
 * Base model for a setting line item.
 */
abstract class SettingItem(val viewModel: AccountSettingsState, context: Context, title: String, description: String?) {
    /**
     * Title, description and summary are Compose states, so UI reading them recomposes when they
     * are reassigned.
     */
    val titleState by lazy { newTitleState(title) }
    val descriptionState by lazy { newStringState(description) }
    val summaryState: MutableState<String?> by lazy { newEmptyState() }
    /**
     * Lazy so the first call to isAvailable happens when the state is first read, after subclass
     * initializers have run, rather than during this constructor.
     */
    val statusState by lazy { computeStatus(context) }

    /**
     * A setting that is not available is shown greyed out and cannot be tapped.
     */
    val isLocked: Boolean
        get() = !statusState.value

    private val disabledState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Whether this setting is shown disabled (a greyed row background).
     */
    var isDisabled: Boolean
        get() = disabledState.value
        set(value) {
            disabledState.value = value
        }

    /**
     * Returns true if this setting line can be tapped (enabled), false if it should be grayed out and not tappable.
     * This is evaluated when [statusState] is first read and on each [refreshStatus] call.
     */
    abstract fun isAvailable(context: Context): Boolean

    /**
     * Handles the user tapping on this setting line item.
     */
    abstract fun performAction(fragment: AccountSettingsFragment)

    /**
     * Called at the end of [refreshStatus]; does nothing by default.
     */
    open fun onRefreshed(context: Context) { }

    /**
     * Re-evaluates [statusState] and then calls [onRefreshed].
     */
    open fun refreshStatus(context: Context) {
        // Writing the same MutableState that statusState created keeps existing readers
        // subscribed; replacing the object would not.
        statusState.value = isAvailable(context)
        onRefreshed(context)
    }

    private companion object {
        /**
         * Creates a new [MutableState] with the default value as null.
         */
        fun newEmptyState() = mutableStateOf<String?>(null)
        fun newTitleState(title: String) = mutableStateOf(title)
        fun newStringState(stringToUpdate: String?) = mutableStateOf(stringToUpdate)
        /**
         * Extension on SettingItem so the companion can call the instance's abstract isAvailable.
         */
        fun SettingItem.computeStatus(context: Context) = mutableStateOf(isAvailable(context))
    }
}
