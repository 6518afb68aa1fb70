/*
 * Hosts the account settings screen in a Compose fragment that an activity intent carries, built
 * by the companion factories with an optional verified password or a flag to open the passcode
 * flow. The AccountSettingsState instance owns the setting groups and the loaded, updating and
 * locked flags; the composables read that state and pass taps back to each setting's performAction
 * with this fragment, which can call launchForResult. Local broadcasts registered in onCreate and
 * removed in onDestroy send push registration, push status, foreground and refresh events on to
 * the matching settings. onResume reloads the account data once if setRefreshOnResume asked for
 * it, then refreshes the settings.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.MyChartToggleSwitch
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.settings.DetailedPushNotificationsItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.MyChartCentralJumpSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushNotificationSetting
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingItem
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingItemBase
import epic.mychart.android.library.accountsettings.accountsettings.settings.StatefulSetting
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * The fragment is both the host of the settings list and the object that settings receive in
 * performAction and onHeaderClick, so they can reach launchForResult and the context through it.
 */
class AccountSettingsFragment : ComposableHostComponentFragment() {

    companion object {
        /*
         ***************************************
            Intent Creation
         ***************************************
         */

        @JvmStatic
        fun createIntent(context: Context): Intent = createIntentWithPassword(context, null)

        /**
         * The password goes into the arguments only when it is non-null, so a null password yields
         * an empty argument bundle. The fragment instance is created here and handed to
         * ComponentActivity.makeIntent, which builds the returned intent.
         */
        fun createIntentWithPassword(context: Context, password: String?): Intent {
            val fragment = AccountSettingsFragment()
            fragment.arguments = Bundle().apply {
                password?.let {
                    putString("EXTRA_VERIFIED_PASSWORD", it)
                }
            }
            return ComponentActivity.makeIntent(context, fragment)
        }

        /**
         * Builds the same kind of intent as createIntent but with the boolean
         * EXTRA_OPEN_PASSCODE_IMMEDIATELY set to true and no password argument.
         */
        @JvmStatic
        fun createPasscodeIntent(context: Context): Intent {
            val fragment = AccountSettingsFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("EXTRA_OPEN_PASSCODE_IMMEDIATELY", true)
            }
            return ComponentActivity.makeIntent(context, fragment)
        }
    }

    /*
     ***************************************
        Properties
     ***************************************
     */

    private val viewModel: AccountSettingsState? by lazy { context?.let { AccountSettingsState(false, it) } }

    /**
     * One-shot flag: onResume clears it before reloading, so a single setRefreshOnResume(true)
     * causes exactly one reload, not one per resume.
     */
    private var needsRefresh = false

    /**
     * Makes the next resume reload the account data.
     */
    fun setRefreshOnResume(refresh: Boolean) {
        needsRefresh = refresh
    }

    /*
     ***************************************
        Lifecycle
     ***************************************
     */

    @Composable
    override fun getTitle(): String {
        // Composable because it reads LocalContext.current to resolve the feature name.
        return BaseFeatureType.ACCOUNT_SETTINGS.getName(LocalContext.current)
    }

    override fun shouldShowUserInfoInNavBar(): Boolean = true

    override fun shouldShowCloseButton() = false

    /**
     * The four receivers are registered here and unregistered in onDestroy, so they stay active
     * while the fragment is stopped and can change settings while the screen is in the background.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BroadcastManager.registerLocalReceiver(requireContext(), appForegroundedReceiver, "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED")
        BroadcastManager.registerLocalReceiver(requireContext(), pushNotificationReceiver, "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE")
        BroadcastManager.registerLocalReceiver(requireContext(), refreshAccountSettingsReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS")
        BroadcastManager.registerLocalReceiver(requireContext(), pushNotificationStatusChangedReceiver, "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED")
    }

    /**
     * Unregisters exactly the four receivers that onCreate registered; any receiver added there
     * needs a matching line here.
     */
    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.unregisterReceiver(requireContext(), pushNotificationReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), pushNotificationStatusChangedReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), refreshAccountSettingsReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), appForegroundedReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The reload runs before refreshSettings, so on a flagged resume both calls happen in that
        // order; on any other resume only refreshSettings runs.
        if (needsRefresh) {
            needsRefresh = false
            viewModel?.reloadAccountData(requireContext())
        }
        viewModel?.refreshSettings(requireContext())
    }

    /*
     ***************************************
        Receivers
     ***************************************
     */

    // Refreshes the push notification settings when the app comes back to the foreground
    private val appForegroundedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the first PushNotificationSetting in each group is refreshed; a second one in
            // the same group would not be.
            viewModel?.settingsGroups?.forEach { settingGroup ->
                (settingGroup.settings.firstOrNull { it is PushNotificationSetting } as? PushNotificationSetting)?.refreshStatus(context)
            }
        }
    }

    // Shows a message if the registration failed, then passes the result on to the push notification settings
    private val pushNotificationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The toast appears only when the result extra is present and false. A missing extra
            // shows no toast, and the false default of getBooleanExtra never decides anything
            // because hasExtra is checked first.
            if (intent.hasExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT")
                    && !intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)) {
                Toast.makeText(context, R.string.wp_account_settings_push_registration_failed_message, Toast.LENGTH_SHORT).show()
            }
            // Unlike the foreground receiver, this one flattens all groups and hands the result to
            // every PushNotificationSetting, not just the first per group.
            viewModel?.settingsGroups?.flatMap { it.settings }?.forEach { setting ->
                if (setting is PushNotificationSetting) {
                    setting.onRegistrationResult(context, intent)
                }
            }
        }
    }

    // Passes push notification status changes on to the detailed push notification settings
    private val pushNotificationStatusChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Finds only the first DetailedPushNotificationsItem per group and passes it the
            // fragment, not the receiver's context, along with the broadcast intent.
            viewModel?.settingsGroups?.forEach { group ->
                (group.settings.firstOrNull{ it is DetailedPushNotificationsItem} as? DetailedPushNotificationsItem)?.onPushStatusChanged(this@AccountSettingsFragment, intent)
            }
        }
    }

    // Reloads the account data on request
    private val refreshAccountSettingsReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        // Uses the context passed to the receiver rather than requireContext, so the reload does
        // not depend on the fragment being attached when the broadcast arrives.
        override fun onReceive(context: Context, intent: Intent) {
            viewModel?.reloadAccountData(context)
        }
    }

    /*
     ***************************************
        Activity Results
     ***************************************
     */

    private var activityResultListener: ((ActivityResult) -> Unit)? = null

    /**
     * Registered as a property initializer, so the launcher exists before the fragment is created,
     * as the Activity Result API requires. The callback forwards to whichever listener was stored
     * last, and does nothing if none is set.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        activityResultListener?.invoke(result)
    }

    /**
     * Launches an activity and passes its result to the given listener.
     */
    fun launchForResult(intent: Intent, listener: (ActivityResult) -> Unit) {
        // There is one listener slot: a second launch before the first result comes back replaces
        // the listener, so the first result goes to the second caller. The listener is not cleared
        // after use.
        activityResultListener = listener
        activityLauncher.launch(intent)
    }

    /*
     ***************************************
        Composables
     ***************************************
     */

    @Composable
    override fun ComposableContent(topBarHeightDp: Float) {
        // Nothing is drawn while viewModel is null. The top bar height becomes a top spacer in
        // AccountSettingsView, so the list starts below the bar yet still scrolls under it.
        viewModel?.let {
            AccountSettingsView(viewModel = it, paddingValues = topBarHeightDp.dp)
        }
    }

    @Composable
    fun AccountSettingsView(viewModel: AccountSettingsState, paddingValues: Dp) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR)))
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                    .verticalScroll(expandBasedOnColumn())
            ) {
                // This spacer sits inside the scrolling column, so it scrolls away with the
                // content instead of staying fixed.
                Spacer(modifier = Modifier.height(paddingValues))
                if (viewModel.isLoadedState.value) {
                    // Counts only the groups actually drawn, so the 28dp gap goes between shown
                    // groups and never before the first one. Example: A visible, B hidden, C
                    // visible draws A, a gap, then C, with no gap left for B.
                    var shownGroupCount = 0
                    viewModel.settingsGroups.forEach { group ->
                        if (viewModel.isPreview || group.visibleState.value) {
                            if (shownGroupCount > 0) {
                                Spacer(modifier = Modifier.height(28.dp))
                            }
                            AccountSettingsGroupView(viewModel, group)
                            shownGroupCount++
                        }
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
            }
            // Blocks input while loading, updating or locked; dims the screen unless it is only locked
            if (viewModel.isUpdatingState.value || viewModel.isInteractionLockedState.value || !viewModel.isLoadedState.value) {
                // Example traces: while loading, alpha is 0.3 and the spinner shows; while
                // updating after load, alpha is 0.3 with no spinner; when only locked, alpha is 0,
                // so the screen looks unchanged but the pointerInput handler still covers it.
                val overlayAlpha = if (!viewModel.isUpdatingState.value && viewModel.isLoadedState.value) 0f else 0.3f
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(0f, 0f, 0f, overlayAlpha))
                        .pointerInput(Unit, PointerInputSuspendLambda()),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner is tied to the loaded flag alone, so an update or a lock on
                    // loaded data never shows it.
                    if (!viewModel.isLoadedState.value) {
                        CircularProgressIndicator(
                            color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR))
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun AccountSettingsGroupView(viewModel: AccountSettingsState, group: SettingGroup) {
        Column {
            if (group.titleResId != null) {
                // The group title is marked as a heading for accessibility so screen reader users
                // can move between groups.
                MyChartText(group.titleResId, Modifier.semantics { heading() }, FontRamp.H3)
            }
            val headerText = group.headerText
            if (headerText != null) {
                // The header text is always shown when present, but it responds to taps only if
                // the group has a handler and interaction is not locked.
                val isHeaderClickable = group.onHeaderClick != null && !viewModel.isInteractionLockedState.value
                MyChartText(
                    headerText,
                    Modifier.clickable(enabled = isHeaderClickable) {
                        group.onHeaderClick?.invoke(viewModel, this@AccountSettingsFragment)
                    }
                )
            }
            // The card starts 12dp below any title or header and fills the width; the content
            // lambda draws the group's settings.
            MyChartCard(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
                false,
                // Called from a lambda: the class's composable invoke lacks the erased bridge that
                // the card calls its content through.
                { AccountSettingsGroupContent(group, viewModel, this@AccountSettingsFragment).invoke() }
            )
        }
    }

    @Composable
    internal fun AccountSettingEntryView(modifier: Modifier, setting: SettingItem) {
        val interactionSource = remember { MutableInteractionSource() }
        // A row with only a title centres its contents vertically; once a description or summary
        // adds lines, everything aligns to the top so the trailing icon stays level with the
        // title.
        val verticalAlignment = if (setting.summaryState.value == null && setting.descriptionState.value == null) {
            Alignment.CenterVertically
        } else {
            Alignment.Top
        }
        // Comparing with false means a null viewModel or a null flag also disables the click, not
        // only a locked state.
        val isClickEnabled = viewModel?.isInteractionLockedState?.value == false
        // Only stateful settings that are not self-submitted get this click label; they show an on
        // or off label with an arrow instead of a switch, so the label tells accessibility users a
        // tap opens another page.
        val toggleClickLabel = if (setting is StatefulSetting && !setting.selfSubmittedState.value) {
            stringResource(R.string.wp_account_settings_toggle_new_page_ax_android)
        } else {
            null
        }
        // IntrinsicSize.Max lets the side columns fill the row's full height, so their weighted
        // spacers can centre or top-align the icons; 52dp is the smallest row height.
        Row(
            modifier = modifier
                .height(IntrinsicSize.Max)
                .heightIn(min = 52.dp)
                .padding(top = 6.dp, bottom = 6.dp)
                .clickable(enabled = isClickEnabled, onClickLabel = toggleClickLabel) {
                    setting.performAction(this@AccountSettingsFragment)
                }
                .indication(
                    interactionSource,
                    ripple(color = Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR)))
                )
                .semantics(mergeDescendants = true) {}
                .then(
                    if (setting is StatefulSetting) {
                        // Stateful settings also get a toggleable modifier that reads the current
                        // enabled value and calls the same performAction as the click handler, so
                        // the row reports a toggle state to accessibility services.
                        val isToggleEnabled = viewModel?.isInteractionLockedState?.value == false
                        Modifier.toggleable(value = setting.enabledState.value, enabled = isToggleEnabled) {
                            setting.performAction(this@AccountSettingsFragment)
                        }
                    } else {
                        Modifier
                    }
                )
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the children's own semantics, so a screen reader
                    // reads the whole row only as the text built by buildAccessibilityDescription.
                    contentDescription = buildAccessibilityDescription(setting, requireContext())
                },
            verticalAlignment = verticalAlignment
        ) {
            // Only jump settings get a leading column: a 40dp icon held at the top by the weighted
            // spacer below it, with a 48dp minimum width.
            if (setting is MyChartCentralJumpSetting) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 4.dp)
                        .defaultMinSize(minWidth = 48.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Image(
                        painter = painterResource(R.drawable.mychart_central_pink_circle),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp, 40.dp),
                        alpha = 1f
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
            // Weight 1 gives the text column all the width the leading and trailing columns leave
            // over. A locked setting grays its title, description and summary; otherwise they use
            // the default colors.
            Column(modifier = Modifier.weight(1f)) {
                MyChartText(
                    listOf(
                        MyChartTextSegment(
                            setting.titleState.value,
                            FontRamp.Body,
                            overrideColor = if (setting.isLocked) Color.Gray.toArgb() else null
                        )
                    )
                )
                setting.descriptionState.value?.let { description ->
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                description,
                                FontRamp.Subtle,
                                listOf(MyChartTextSegmentAttribute.BOLD),
                                if (setting.isLocked) Color.Gray.toArgb() else null
                            )
                        ),
                        Modifier.padding(top = 8.dp)
                    )
                }
                setting.summaryState.value?.let { summary ->
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                summary,
                                FontRamp.Subtle,
                                overrideColor = if (setting.isLocked) Color.Gray.toArgb() else null
                            )
                        ),
                        Modifier.padding(top = 8.dp)
                    )
                }
            }
            // The trailing column is at least 48dp wide and right-aligned, so its icons and
            // switches line up down the card whatever their width.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(start = 16.dp, end = 4.dp)
                    .defaultMinSize(minWidth = 48.dp),
                horizontalAlignment = Alignment.End
            ) {
                // MyChartCentralJumpSetting is checked before SettingItemBase, so the order matters
                // if one type derives from the other.
                when (setting) {
                    is MyChartCentralJumpSetting -> ShowJumpDetailEntry(setting)
                    is SettingItemBase -> ShowButtonDetailEntry(setting)
                    is StatefulSetting -> ShowToggleDetailEntry(setting)
                    else -> {}
                }
            }
        }
    }

    /**
     * The equal-weight spacers above and below centre the arrow vertically in the row. A locked
     * setting sets alpha to 0, which hides the arrow but keeps its 28dp space, so locked and
     * unlocked rows keep the same layout.
     */
    @Composable
    private fun ColumnScope.ShowButtonDetailEntry(setting: SettingItemBase) {
        Spacer(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(R.drawable.arrowrightsmall),
            contentDescription = null,
            modifier = Modifier.size(28.dp, 28.dp),
            alpha = if (setting.isLocked) 0f else 1f,
            colorFilter = ColorFilter.tint(Color.Gray)
        )
        Spacer(modifier = Modifier.weight(1f))
    }

    /**
     * Called with a MyChartCentralJumpSetting but typed as SettingItemBase, which shows the jump
     * type is a SettingItemBase. That is why the jump branch must come first in the when.
     * Otherwise it matches the same way as the arrow entry, with the outward-box icon.
     */
    @Composable
    private fun ColumnScope.ShowJumpDetailEntry(setting: SettingItemBase) {
        Spacer(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(R.drawable.box_with_outward_arrow),
            contentDescription = null,
            modifier = Modifier.size(28.dp, 28.dp),
            alpha = if (setting.isLocked) 0f else 1f,
            colorFilter = ColorFilter.tint(Color.Gray)
        )
        Spacer(modifier = Modifier.weight(1f))
    }

    @Composable
    private fun ColumnScope.ShowToggleDetailEntry(setting: StatefulSetting) {
        // Self-submitted settings show an inline switch reflecting enabledState. Other stateful
        // settings show an on or off label with a navigation icon, since changing them leads
        // somewhere else.
        if (setting.selfSubmittedState.value) {
            // The spacer above the switch is added only for title-only rows. Example: with no
            // description or summary, two equal spacers centre the switch; with either present,
            // only the spacer below remains, so the switch sits at the top next to the title.
            if (setting.summaryState.value == null && setting.descriptionState.value == null) {
                Spacer(modifier = Modifier.weight(1f))
            }
            MyChartToggleSwitch(LocalContext.current, setting.enabledState.value, PEThemeProvider.getCurrentTheme())
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // The on state shows a white checkmark on a circle in the positive color and bold on
            // text in that color, or gray text when locked. The off state shows plain text pushed
            // down 8dp.
            if (setting.enabledState.value) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(
                        painter = painterResource(R.drawable.wp_checkmark),
                        contentDescription = null,
                        modifier = Modifier
                            .size(28.dp, 28.dp)
                            .padding(4.dp)
                            .background(
                                Color(PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR)),
                                CircleShape
                            ),
                        colorFilter = ColorFilter.tint(Color.White)
                    )
                    MyChartText(
                        listOf(
                            MyChartTextSegment(
                                LocalContext.current.getString(R.string.wp_account_settings_toggle_on),
                                FontRamp.Subtle,
                                listOf(MyChartTextSegmentAttribute.BOLD),
                                if (setting.isLocked) {
                                    Color.Gray.toArgb()
                                } else {
                                    PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR)
                                }
                            )
                        )
                    )
                }
            } else {
                MyChartText(
                    listOf(
                        MyChartTextSegment(
                            LocalContext.current.getString(R.string.wp_account_settings_toggle_off),
                            FontRamp.Subtle,
                            overrideColor = if (setting.isLocked) Color.Gray.toArgb() else null
                        )
                    ),
                    Modifier.padding(top = 8.dp)
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // inverseState picks the outward-box icon instead of the arrow; the same flag adds the
            // external jump sentence to the accessibility text. As elsewhere, locking hides the
            // icon but keeps its space.
            Image(
                painter = painterResource(if (setting.inverseState.value) R.drawable.box_with_outward_arrow else R.drawable.arrowrightsmall),
                contentDescription = null,
                modifier = Modifier.size(28.dp, 28.dp),
                alpha = if (setting.isLocked) 0f else 1f,
                colorFilter = ColorFilter.tint(Color.Gray)
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    /*
     ***************************************
        Helper Methods
     ***************************************
     */

    private fun buildAccessibilityDescription(state: SettingItem, context: Context): String {
        // Joins lines with newlines in a fixed order: title, locked notice, on or off state,
        // description, summary, external jump note, then central jump note. Example: a locked,
        // enabled stateful setting with a description reads title, locked text, on text, then the
        // description, each on its own line.
        return StringBuilder().apply {
            append(state.titleState.value)
            if (state.isLocked) {
                append("\n")
                append(context.getString(R.string.wp_account_settings_locked))
            }
            if (state is StatefulSetting) {
                append("\n")
                append(
                    context.getString(
                        if (state.enabledState.value) {
                            R.string.wp_account_settings_toggle_on_ax
                        } else {
                            R.string.wp_account_settings_toggle_off_ax
                        }
                    )
                )
            }
            state.descriptionState.value?.let { description ->
                append("\n")
                append(description)
            }
            state.summaryState.value?.let { summary ->
                append("\n")
                append(summary)
            }
            if (state is StatefulSetting && state.inverseState.value) {
                append("\n")
                // The display name comes from getApplicationApi, and the safe call means this line
                // still runs when that returns null.
                append(context.getString(R.string.wp_account_settings_toggle_external_jump_ax, getApplicationApi()?.getAppDisplayName(context)))
            }
            if (state is MyChartCentralJumpSetting) {
                append("\n")
                append(context.getString(R.string.wp_account_settings_mychart_central_jump_button_ax_description))
            }
        }.toString()
    }
}
