/*
 * Hosts Jetpack Compose content in a fragment by building a ComposeView whose content is a
 * Scaffold with an optional collapsing top bar above the subclass's ComposableContent. Window
 * insets reach the fragment through handleWindowInsets and are stored in insetsState, which the
 * Scaffold, the top bar and the content Column all read when they apply edge-to-edge padding.
 * Subclasses supply the title and content, and may call expandBasedOnColumn or
 * expandBasedOnLazyList to get a scroll state whose position drives expandTopBar, the value the
 * top bar uses as its expanded amount. On every resume the host's toolbar and the activity's
 * action bar are hidden, so only the Compose bar shows.
 */
package com.brivitra.patientengagement.core.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import kotlin.ranges.coerceIn

abstract class ComposableHostComponentFragment : Fragment(), IComponentFragment {

    /**
     * Starts as an empty WindowInsetsCompat until the host delivers real insets. Because it is
     * Compose state, each new assignment recomposes every reader in FragmentContent.
     */
    val insetsState: MutableState<WindowInsetsCompat> by lazy {
        mutableStateOf(WindowInsetsCompat.Builder().build())
    }

    /**
     * Ranges from 0 (fully collapsed) to 1 (fully expanded). It stays at 1 unless a subclass calls
     * one of the expandBasedOn helpers from its content.
     */
    private val expandTopBar: MutableFloatState by lazy { mutableFloatStateOf(1f) }

    override fun shouldHandleWindowInsets(): Boolean {
        return true
    }

    /**
     * Only stores the insets. Padding is applied later by the composables that read insetsState,
     * not to the view.
     */
    override fun handleWindowInsets(insets: WindowInsetsCompat, view: View) {
        insetsState.value = insets
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the view tree's lifecycle owner is destroyed. For a
        // fragment, this ties it to the fragment's view lifecycle rather than to window
        // detachment.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent { FragmentContent() }
    }

    override fun onRetainedConfigurationChange() {}

    override fun handleBackNavigation(): Boolean = false

    @Composable
    fun FragmentContent() {
        // The outer modifier pads only the bottom inset. Top insets are passed to CoreTopBar, and
        // start/end insets are handled by the content Column.
        Scaffold(
            modifier =
                SystemBarsUtils.addEdgeToEdgePadding(
                    modifier = Modifier,
                    windowInsets = insetsState.value,
                    withStart = false,
                    withTop = false,
                    withEnd = false,
                    withBottom = true,
                ),
            topBar = {
                if (shouldShowTopBar()) {
                    CoreTopBar(
                        title = getTitle(),
                        expandedAmount = expandTopBar.floatValue,
                        // Called from a lambda: the class's composable invoke lacks the erased
                        // Function3 bridge that CoreTopBar calls the actions through.
                        actions = { ComposableHostComponentFragmentBarActions(this@ComposableHostComponentFragment).invoke(this) },
                        person = when {
                            // The user is looked up only when the subclass opts in. If the
                            // provider has no Application API or no current user context, the safe
                            // calls leave person null.
                            shouldShowUserInfoInNavBar() -> {
                                ComponentAPIProvider
                                    .getComponentAPIProvider()
                                    .get(
                                        ComponentAPIKey.Application,
                                        IApplicationComponentAPI::class.java,
                                    )
                                    ?.currentUserContext
                                    ?.user
                            }

                            else -> null
                        },
                        windowInsets = insetsState.value,
                    )
                }
            },
            content = { paddingValues ->
                Column(
                    modifier =
                        SystemBarsUtils.addEdgeToEdgePadding(
                            modifier = Modifier
                                .background(
                                    color = Color(
                                        PEThemeProvider.getCurrentTheme().getBrandedColor(
                                            LocalContext.current,
                                            IPETheme.BrandedColor.BACKGROUND_COLOR,
                                        ),
                                    ),
                                ),
                            windowInsets = insetsState.value,
                            withStart = !composableContentWillHandleStartAndEndInsets(),
                            withTop = false,
                            withEnd = !composableContentWillHandleStartAndEndInsets(),
                            withBottom = false,
                        ).padding(paddingValues),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // getRefApi() returning null makes the comparison false, so the height is 56
                    // dp. It is 0 only when the ref API explicitly reports the toolbar as hidden.
                    ComposableContent(
                        topBarHeightDp = if (getRefApi()?.shouldHideToolBar() == true) {
                            0f
                        } else {
                            56f
                        },
                    )
                }
            },
        )
    }

    /**
     * Override to return true when the content pads its own start and end edges, so the Column
     * skips those insets and they are not applied twice.
     */
    open fun composableContentWillHandleStartAndEndInsets(): Boolean {
        return false
    }

    @Composable
    abstract fun getTitle(): String?

    @Composable
    abstract fun ComposableContent(topBarHeightDp: Float)

    open fun shouldShowTopBar(): Boolean = true

    open fun shouldShowUserInfoInNavBar(): Boolean = false

    /**
     * @return true to show the close button, false to hide
     * */
    open fun shouldShowCloseButton(): Boolean = true

    /**
     * A parent fragment that is a host wins over a host activity, so a nested fragment reports to
     * its parent fragment even when the activity is also a host.
     */
    open fun getComponentHost(): IComponentHost? {
        return when {
            parentFragment is IComponentHost -> parentFragment as IComponentHost
            context is IComponentHost -> context as IComponentHost
            else -> {
                null
            }
        }
    }

    override fun onResume() {
        InstrumentationCallbacks.onResumeCalled(this)
        super.onResume()
        // Runs on every resume, so the host toolbar and the support action bar are hidden again
        // whenever this fragment returns to the foreground.
        val componentHost = getComponentHost()
        componentHost?.setToolBarVisibility(false)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
    }

    override fun onStart() {
        InstrumentationCallbacks.onStartCalled(this)
        super.onStart()
    }

    override fun onPause() {
        InstrumentationCallbacks.onPauseCalled(this)
        super.onPause()
    }

    override fun onStop() {
        InstrumentationCallbacks.onStopCalled(this)
        super.onStop()
    }

    @Suppress("MagicNumber")
    @Composable
    fun expandBasedOnColumn(): ScrollState {
        val scrollState = rememberScrollState()
        // The 56 dp distance converted to pixels for the current density. For example, at density
        // 2.0 this is 112 px.
        val screenHeightPx = with(LocalDensity.current) { 56.dp.toPx() }

        // Wrapped in derivedStateOf so the later calculation reads only the scroll position of the
        // remembered state.
        val scrollAmount by remember { derivedStateOf { scrollState.value } }
        // At density 2.0, a scroll of 56 px gives 1 - 56/112 = 0.5, and 112 px or more clamps to
        // 0. Because of the clamp, values never leave 0..1.
        expandTopBar.floatValue =
            (1f - (scrollAmount / screenHeightPx)).coerceIn(0f, 1f)

        return scrollState
    }

    @Suppress("MagicNumber")
    @Composable
    fun expandBasedOnLazyList(): LazyListState {
        // Call this from ComposableContent and pass the returned state to the LazyColumn;
        // otherwise expandTopBar never changes.
        val lazyListState = rememberLazyListState()
        val screenHeightPx = with(LocalDensity.current) { 56.dp.toPx() }

        val firstVisibleItemScrollOffset by remember {
            derivedStateOf { lazyListState.firstVisibleItemScrollOffset }
        }

        val firstVisibleItemIndex by remember {
            derivedStateOf { lazyListState.firstVisibleItemIndex }
        }

        // While the first item is still the top visible item, its scroll offset drives the
        // expansion. For example, at density 1.0 an offset of 28 px gives 1 - 28/56 = 0.5.
        if (firstVisibleItemIndex == 0) {
            expandTopBar.floatValue =
                (1f - (firstVisibleItemScrollOffset / screenHeightPx)).coerceIn(0f, 1f)
        } else {
            // Once any later item is at the top, the bar stays fully collapsed no matter what the
            // offset is.
            expandTopBar.floatValue = 0f
        }

        return lazyListState
    }
}
