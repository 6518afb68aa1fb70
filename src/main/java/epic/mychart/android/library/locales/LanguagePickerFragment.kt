/*
 * Shows a screen where the user picks one of the allowed locales or the unspecified locale, and
 * saves or abandons that choice. newInstance stores a UserContext in the arguments, and
 * onCreateView copies it into a single LanguagePickerState held by the fragment, sets the host
 * title and returns a ComposeView that renders MainView from that state. Tapping a row writes the
 * tapped locale as the state's draft locale, and the radio buttons compare each row against that
 * draft. The bottom Save button hands the draft to confirmLocaleChange, and back navigation shows
 * an unsaved-changes dialog whenever the state reports pending changes.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Divider
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * A [Fragment] for displaying a language picker.
 */
class LanguagePickerFragment : Fragment(), IComponentFragment {
    /**
     * Holds the argument key, the shared unspecified locale shown as the first row, and the
     * factory that callers use instead of the constructor.
     */
    companion object {
        /**
         * The key used for retrieving the [UserContext] from the provided [Bundle].
         */
        const val KEY_USER_CONTEXT = "KEY_USER_CONTEXT"

        /**
         * Represents when no specific locale is set.
         */
        val unspecifiedLocale = PELocale.Unspecified

        /**
         * A factory function for returning a [LanguagePickerFragment] configured for the provided [UserContext].
         * @param userContext The [UserContext]
         * @return The [Fragment]
         */
        @JvmStatic
        fun newInstance(userContext: UserContext): LanguagePickerFragment {
            // The UserContext travels in the arguments Bundle, so onCreateView can read it back
            // through the same KEY_USER_CONTEXT key.
            val fragment = LanguagePickerFragment()
            val extras = Bundle()
            extras.putParcelable(KEY_USER_CONTEXT, userContext)
            fragment.arguments = extras
            return fragment
        }
    }

    /**
     * Holds the one LanguagePickerState for this fragment instance, so the draft locale carries
     * across repeated onCreateView calls for the same instance.
     */
    private var cachedViewModel: LanguagePickerState? = null

    // Created lazily on first access, since it needs the fragment's context.
    private val viewModel: LanguagePickerState
        get() {
            // requireContext throws when the fragment is not attached, so the first read of
            // viewModel must happen after attachment, as it does in onCreateView.
            if (cachedViewModel == null) {
                cachedViewModel = LanguagePickerState(requireContext())
            }
            return cachedViewModel!!
        }

    @Composable
    private fun MainView(state: LanguagePickerState) {
        // rememberScaffoldState returns the same remembered instance on each recomposition, and
        // that instance is stored on the state object that the Scaffold below also uses.
        state.scaffoldState = rememberScaffoldState()
        Scaffold(scaffoldState = state.scaffoldState) { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxHeight()
                    .background(colorResource(R.color.wp_ExtremelyLightGrey)),
                contentAlignment = Alignment.TopStart
            ) {
                // The list scrolls under the save button, which is drawn later in the same Box,
                // aligned to the bottom, so it overlaps the list.
                LazyColumn {
                    item {
                        LanguagePickerHeaderView(state)
                    }

                    item {
                        LanguagePickerContentView(state)
                    }

                    // The 88dp trailing space lets the last language row scroll clear of the save
                    // button that overlaps the bottom of the list.
                    item {
                        Spacer(
                            modifier = Modifier.height(88.dp)
                        )
                    }
                }

                // Declared after the LazyColumn so it is drawn on top of the list.
                BottomSaveButton(
                    state = state,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }
        }
    }

    @Composable
    private fun LanguagePickerHeaderView(
        state: LanguagePickerState
    ) {
        val context = LocalContext.current
        // The organization name comes through safe calls, so a missing user context or
        // organization passes null as the format argument.
        val text = context.getString(R.string.wp_language_picker_description, state.getUserContext()?.organization?.organizationName)
        Column(
            modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MyChartText(
                text = text,
                fontRamp = FontRamp.Subtle,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }

    @Composable
    private fun LanguagePickerContentView(state: LanguagePickerState) {
        // Row ripples use the branded tint colour, and providing it as LocalIndication makes each
        // selectable row below use it by default.
        val rippleLocalIndication = ripple(
            color = Color(
                PEThemeProvider.getCurrentTheme().getBrandedColor(LocalContext.current, IPETheme.BrandedColor.TINT_COLOR)
            )
        )

        CompositionLocalProvider(LocalIndication provides rippleLocalIndication) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The unspecified row is always first and keeps the default divider, because the
                // allowed locales follow it.
                LanguageRadioRowView(state, unspecifiedLocale)
                val allowedLocales = state.getAllowedLocales()
                // Only the last allowed locale omits its divider. With three locales, indices 0
                // and 1 get one and index 2 does not. With none, only the unspecified row is
                // shown.
                allowedLocales.forEachIndexed { index, locale ->
                    val hasBottomDivider = index < allowedLocales.size - 1
                    LanguageRadioRowView(state, locale, hasBottomDivider)
                }
            }
        }
    }

    @Composable
    private fun LanguageRadioRowView(state: LanguagePickerState, locale: PELocale, showDivider: Boolean = true) {
        val context = LocalContext.current
        // The whole row is the click target with the radio-button role, so the RadioButton below
        // gets a null onClick and does not handle taps itself.
        Row(
            modifier = Modifier
                .selectable(
                    selected = isLocaleSelected(state, locale),
                    onClick = {
                        selectLocaleAction(locale)
                    },
                    role = Role.RadioButton
                )
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start) {

            // Selection is worked out again here from the same draft comparison, so the button and
            // the row's selectable state always agree.
            RadioButton(
                selected = isLocaleSelected(state, locale),
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = state.getBrandColor(),
                    disabledColor = Color.Gray
                )
            )

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Display primary language name
                MyChartText(
                    text = state.getLocaleDisplayName(context, locale),
                    fontRamp = FontRamp.Body,
                    modifier = Modifier
                        .wrapContentHeight(Alignment.CenterVertically)
                        .padding(start = 8.dp)
                )

                // If this row's locale does not match the current locale, display a subtitle for it.
                if (!locale.languageAndScriptMatch(LocaleUtil.currentPELocale)) {
                    // Shown only for rows whose language and script differ from the app's current
                    // locale.
                    MyChartText(
                        text = state.getLocaleSubtitle(context, locale),
                        fontRamp = FontRamp.Subtle,
                        modifier = Modifier
                            .wrapContentHeight(Alignment.CenterVertically)
                            .padding(start = 8.dp)
                    )
                }
            }
        }

        // The divider is indented 32dp at the start, so it begins after the radio button instead
        // of spanning the full width.
        if (showDivider) {
            Divider(
                modifier = Modifier
                    .padding(top = 4.dp, end = 16.dp, bottom = 4.dp),
                startIndent = 32.dp
            )
        }
    }

    /**
     * A row counts as selected only when its locale equals the draft, not the saved locale, so
     * pending choices show before saving.
     */
    private fun isLocaleSelected(state: LanguagePickerState, locale: PELocale): Boolean {
        return locale == state.getDraftLocale().value
    }

    private fun selectLocaleAction(locale: PELocale) {
        // This writes through viewModel rather than a passed state, which is the same object
        // because MainView is only called with viewModel.
        viewModel.getDraftLocale().value = locale
    }

    /**
     * A parent fragment that implements IComponentHost takes precedence over the activity. If
     * neither implements it, this is null and the title and dialog calls get no host.
     */
    private val componentHost: IComponentHost?
        get() {
            if (parentFragment is IComponentHost) {
                (parentFragment as? IComponentHost)?.let {
                    return it
                }
            } else if (activity is IComponentHost) {
                (activity as? IComponentHost)?.let {
                    return it
                }
            }
            return null
        }

    override fun handleBackNavigation(): Boolean {
        // The dialog is offered only when the draft differs from what is saved, and it receives
        // this fragment's container id along with the host.
        if (viewModel.hasUnsavedChanges()) {
            viewModel.showUnsavedChangesDialog(requireContext(), parentFragmentManager, componentHost, id)
        }
        // Returns the unsaved-changes flag itself, so the caller sees true exactly when the dialog
        // path was taken.
        return viewModel.hasUnsavedChanges()
    }

    @Composable
    private fun BottomSaveButton(state: LanguagePickerState, modifier: Modifier) {
        // Nothing is drawn when guard returns a non-null value for the unsaved-changes flag, so
        // the button's visibility follows that check on each recomposition.
        if (guard(state.hasUnsavedChanges()) != null) return
        Surface(
            modifier = modifier
                .shadow(elevation = 32.dp)
                .fillMaxWidth(),
            color = Color.White
        ) {
            SaveButton()
        }
    }

    @Composable
    private fun SaveButton() {
        // The factory runs when the view is first created, and with no update block the
        // CoreButton's text, style and listener are set only at that point.
        AndroidView(
            factory = { context: Context ->
                CoreButton(context).apply {
                    this.type = CoreButton.ButtonType.STANDARD
                    text = context.getString(R.string.wp_generic_save)
                    priority = ButtonPriority.PRIMARY
                    tone = ButtonTone.POSITIVE
                    disabled = false
                    setOnClickListener {
                        // Saving goes through the state with the button's own context and the
                        // parent fragment manager, and the draft locale is not read here.
                        viewModel.confirmLocaleChange(context, parentFragmentManager)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The user context is set before composition starts, so the header can read the
        // organization on its first frame. A missing or absent argument stores null.
        viewModel.setUserContext(
            arguments?.getParcelableCompat(KEY_USER_CONTEXT, UserContext::class.java))
        // The title is set on each view creation, and only when a host is found.
        componentHost?.setComponentTitle(getString(R.string.wp_language_picker_title))
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment view's lifecycle, so it is released
            // when the view is destroyed rather than when it is detached from a window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MainView(viewModel)
            }
        }
    }

    /**
     * Left empty because nothing here reacts to retained configuration changes, and the state
     * already persists with the fragment instance.
     */
    override fun onRetainedConfigurationChange() {
        // Required by IComponentFragment.
    }}
