/*
 * Renders the content area of organization selection from OrgSelectionActivity.sharedState by
 * picking one of four screens: a starting prompt with a nearby-organizations button, a spinner
 * while a search runs, a lazy list of results, or a no-results message. OrgSelectionContentView is
 * the only public entry point. It reads the search term, applied location, searching flag and
 * result lists from the shared state and hands off to private composables. The results list builds
 * its rows through addSearchResultItems, jumps to the top when the first result or selected
 * location changes, and hides the soft keyboard while the user drags. The base-state button and
 * the no-results view share the bringIntoViewEnabled flag: a click on the button clears it, which
 * stops the no-results spacer from asking to be brought into view.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Branch order matters. The empty-input check runs first, so a blank term with no location shows
 * the base view even while isSearching is true, and the spinner takes priority over any results.
 * SearchResultsView is reached only when hasNewSearchResults is true, which requires a non-empty
 * result list.
 */
@Composable
fun OrgSelectionContentView(nearbyOrgsOnClick: () -> Unit) {
    with(OrgSelectionActivity.sharedState) {
        when {
            // No search text or location, display the base state view
            StringUtils.isNullOrWhiteSpace(searchTerm.value) && appliedLocation.value == null -> {
                BaseStateView(nearbyOrgsOnClick)
            }
            // Waiting on search results, display loading view
            isSearching.value -> {
                LoadingSearchResultsView()
            }
            hasNewSearchResults() -> {
                // Display results
                SearchResultsView()
            }
            // No results, display zero case
            else -> {
                NoResultsView()
            }
        }
    }
}

/**
 * Precondition: the shared result list is non-empty, because searchResults[0] is read unguarded;
 * OrgSelectionContentView only calls this after hasNewSearchResults returned true.
 */
@Composable
private fun SearchResultsView() {
    // toList copies the shared list, so the header, items and keys built below all index the same
    // snapshot even if the shared list changes afterwards.
    val searchResults = OrgSelectionActivity.sharedState.organizationSearchResultList.toList()
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
            .padding(top = 8.dp)
            .fillMaxSize()
    ) {
        val listState = rememberLazyListState()
        // The flag is a plain local rather than remembered state, so every recomposition starts it
        // at false; only the effect below sets it to true, around its own scroll.
        var isProgrammaticScroll = false // State flag to detect if scrolling is programmatic

        // Computed once here, outside the LazyColumn, and passed to every result item as
        // scrollDisabled.
        val isScrollingUp = isScrollingUp(listState)
        // dataTimestamp is the first result's resultObject and selectionTimestamp is the applied
        // location's selectedState (null with no location); both serve only as effect keys. A
        // different first result or a changed selectedState cancels and restarts the effect.
        val dataTimestamp = searchResults[0].resultObject
        val selectionTimestamp = OrgSelectionActivity.sharedState.appliedLocation.value?.selectedState
        val coroutineScope = rememberCoroutineScope()
        val softwareKeyboardController = LocalSoftwareKeyboardController.current

        // Scroll to the top whenever a new list of search results or a new location
        // has been returned.
        LaunchedEffect(dataTimestamp, selectionTimestamp) {
            // scroll up
            isProgrammaticScroll = true
            // scrollToItem jumps without animation; index 0 is the help-text header added first in
            // addSearchResultItems, so the header comes back into view.
            listState.scrollToItem(0)
            isProgrammaticScroll = false
        }

        // Dismiss keyboard when the list is scrolled by the user
        if (listState.isScrollInProgress && isProgrammaticScroll.not()) {
            // isScrollInProgress is read during composition, so this check reruns when scrolling
            // starts or stops; the safe call does nothing when no keyboard controller is
            // available.
            softwareKeyboardController?.hide()
        }

        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxSize()
                // Dismiss keyboard on drag gestures over the list
                .pointerInput(Unit) {
                    // The Unit key keeps one gesture handler across recompositions instead of
                    // restarting it each time.
                    detectDragGestures(
                        // Dismiss keyboard when the user starts dragging.
                        onDragStart = {
                            softwareKeyboardController?.hide()
                        },
                        // Dismiss keyboard when the user is dragging on the screen.
                        onDrag = { change, dragAmount ->
                            softwareKeyboardController?.hide()
                        },
                    )
                },
            verticalArrangement = Arrangement.spacedBy(8.dp),
            state = listState
        ) {
            // The scope is passed both as the receiver and as listScope, and all items are added
            // through listScope.
            addSearchResultItems(
                data = searchResults,
                context = context,
                coroutineScope = coroutineScope,
                wasScrollingUp = isScrollingUp,
                listState = listState,
                listScope = this
            )
        }
    }
}

/**
 * Adds a header, one item per result, and a trailing spacer, so results sit at lazy indices 1 to
 * data.size. For example, 3 results give header 0, results 1 to 3 and spacer 4.
 */
private fun LazyListScope.addSearchResultItems(
    data: List<SearchResult>,
    context: Context,
    coroutineScope: CoroutineScope,
    wasScrollingUp: Boolean,
    listState: LazyListState,
    listScope: LazyListScope,
) {
    // Header is the help text
    listScope.item(
        content = HelpTextItem(
            context = context,
            list = data
        )
    )

    // Keys come from each result's WebServer orgId via searchResultOrgId. Compose needs lazy-list
    // keys to be unique, so two results sharing an orgId would be rejected. The content type comes
    // from searchResultKey, which returns the item itself.
    listScope.items(
        count = data.size,
        key = ListItemMapper(mapper = ::searchResultOrgId, list = data),
        contentType = ResultItemMapper(mapper = ::searchResultKey, list = data),
        itemContent = SearchResultsItems(
            list = data,
            coroutineScope = coroutineScope,
            scrollDisabled = wasScrollingUp,
            context = context,
            listState = listState,
        )
    )

    // The spacer has no height of its own; its 8dp bottom padding, plus the 8dp spacedBy gap
    // before it, leaves 16dp below the last result.
    listScope.item {
        Spacer(
            Modifier
                .padding(bottom = 8.dp)
                .fillMaxWidth()
        )
    }
}

/**
 * Reports whether the last change in scroll position moved toward the top. Example: the first
 * visible index going from 5 to 3 gives true; at the same index, an offset going from 40 to 20
 * gives true and from 20 to 40 gives false.
 */
@Composable
private fun isScrollingUp(listState: LazyListState): Boolean {
    // Keyed on listState, so passing a different state resets the stored position to that state's
    // current one.
    var previousIndex by remember(listState) { mutableIntStateOf(listState.firstVisibleItemIndex) }
    var previousScrollOffset by remember(listState) { mutableIntStateOf(listState.firstVisibleItemScrollOffset) }
    return remember(listState) {
        derivedStateOf {
            // A change of first visible index alone decides the direction; offsets are compared
            // only when the index is unchanged.
            if (previousIndex != listState.firstVisibleItemIndex) {
                previousIndex > listState.firstVisibleItemIndex
            } else {
                // Because of >=, an unchanged position counts as scrolling up, so the first
                // computation, where previous and current match, returns true.
                previousScrollOffset >= listState.firstVisibleItemScrollOffset
            }.also {
                previousIndex = listState.firstVisibleItemIndex
                previousScrollOffset = listState.firstVisibleItemScrollOffset
            }
        }
    }.value
}

/**
 * Throws ClassCastException unless the item is a SearchResult whose resultObject is a WebServer,
 * so every result placed in the list must carry a WebServer.
 */
private fun searchResultOrgId(item: Any?): Any = ((item as SearchResult).resultObject as WebServer).orgId

/**
 * Returns the item unchanged, so the result object itself serves as the content type.
 */
private fun searchResultKey(item: Any?): Any? = item

/**
 * The inner column splits its height 0.25 to 0.75 by weight, so the spinner is centred in the top
 * quarter. On an 800dp-tall area the row is 200dp and the spinner sits about 100dp from the top.
 */
@Composable
private fun LoadingSearchResultsView() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
        content = {
            Column(
                content = {
                    // Progress indicator row
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .weight(0.25f),
                        content = {
                            CircularProgressIndicator(
                                color = Color(
                                    OrgSelectionActivity.sharedHelper.getBrandedColor(
                                        LocalContext.current,
                                        IPETheme.BrandedColor.TINT_COLOR
                                    )
                                )
                            )
                        }
                    )
                    Spacer(modifier = Modifier.weight(0.75f))
                },
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            )
        }
    )
}

/**
 * Shows a grey magnifying glass over a white circle and a centred message that names the search
 * term, or the location label when the term is empty. With TalkBack on in landscape, it adds a
 * spacer that asks to be brought into view.
 */
@OptIn(ExperimentalComposeUiApi::class, ExperimentalFoundationApi::class)
@Composable
private fun NoResultsView() {
    val density = LocalDensity.current
    val context = LocalContext.current
    val fpRequester = remember{ BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    // Starts as portrait and is updated only by the effect below, so isLandscape is false until
    // that collection has run.
    val orientation = remember { mutableIntStateOf(Configuration.ORIENTATION_PORTRAIT) }
    val configuration = LocalConfiguration.current

    // Recompose when there's a configuration change
    LaunchedEffect(configuration) {
        // Keyed on the configuration object, so a new configuration restarts collection; the
        // orientation it emits goes through IntStateCollector into the orientation state.
        snapshotFlow { configuration.orientation }.collect(IntStateCollector(orientation))
    }

    // Portrait and any other orientation value both give false.
    val isLandscape = (orientation.intValue == Configuration.ORIENTATION_LANDSCAPE)

    // verticalScroll comes before padding, so the 32dp padding scrolls with the content. The white
    // circle behind the icon is centred on the 130dp box with radius iconSize / 1.5 in pixels. At
    // density 2.0 that is 260px / 1.5, about 173px, so the circle extends past the icon's box.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxSize(),
                content = {
                    val iconSize = 130.dp
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        content = {
                            Image(
                                painter = painterResource(id = R.drawable.wp_magnifying_glass_grayscale),
                                contentDescription = "",
                                alpha = 0.7f,
                                modifier = Modifier
                                    .height(iconSize)
                                    .width(iconSize)
                                    .semantics {
                                        // Hides the decorative icon from accessibility services,
                                        // leaving the message as the only announced content.
                                        invisibleToUser()
                                    }
                                    .drawBehind {
                                        // Draw a white circle filling the space of the magnifying glass.
                                        drawCircle(
                                            color = Color.White,
                                            radius = with(density) { iconSize.toPx() } / 1.5f
                                        )
                                    },
                            )
                        }
                    )

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        content = {
                            val searchText =
                                OrgSelectionActivity.sharedState.searchTerm.value.run {
                                    // ifEmpty, not a blank check, so a term of only spaces is
                                    // shown as is. An empty term here means appliedLocation is
                                    // set, because OrgSelectionContentView shows the base view
                                    // otherwise.
                                    this.ifEmpty {
                                        OrgSelectionActivity.sharedState.getLocationLabel(context)
                                    }
                                }

                            val textToFormat = context.getString(R.string.wp_org_selection_no_results, """!!$searchText!!""")
                            val annotatedText = MyChartTextSegment.styleSubstringInText(
                                text = textToFormat,
                                substringToStyle = """!!$searchText!!""",
                                textStyle = MyChartTextSegment("", FontRamp.Body),
                                substringStyle = MyChartTextSegment("", FontRamp.Body, listOf(MyChartTextSegmentAttribute.BOLD))
                            ).map {
                                // The term goes into the string resource wrapped in !! markers,
                                // and styleSubstringInText is asked to bold that marked substring.
                                // This map then restores the plain term in any segment whose text
                                // is exactly the marked form: "Dallas" goes in as "!!Dallas!!" and
                                // the bold segment becomes "Dallas". The markers keep the match on
                                // the inserted term rather than on the same word elsewhere in the
                                // template.
                                if (it.text == """!!${searchText}!!""") {
                                    it.copy(text = searchText)
                                } else {
                                    it
                                }
                            }

                            MyChartText(
                                segments = annotatedText,
                                modifier = Modifier
                                    .focusRequester(OrgSelectionActivity.sharedState.mainViewFocusRequester)
                                    .focusable(),
                                textAlign = TextAlign.Center
                            )
                        }
                    )
                    // With TalkBack in landscape, bring this spacer into view once it is positioned
                    if (AccessibilityUtil.isTalkBackEnabled(context) && (isLandscape)) {
                        // onGloballyPositioned runs after each layout pass that positions this
                        // spacer, so while bringIntoViewEnabled stays true a new
                        // BringIntoViewEffect coroutine is launched on each such callback. The
                        // nearby button in BaseStateView sets the flag to false.
                        Spacer(
                            modifier = Modifier.height(16.dp)
                                .fillMaxWidth()
                                .bringIntoViewRequester(fpRequester)
                                .onGloballyPositioned { layoutCoordinates ->
                                    if (OrgSelectionActivity.sharedState.bringIntoViewEnabled.value) {
                                        // The launched block is built from fpRequester, the same
                                        // requester attached to this spacer by
                                        // bringIntoViewRequester above.
                                        coroutineScope.launch(block = BringIntoViewEffect(fpRequester))
                                    }
                                }
                        )
                    }
                }
            )
        }
    )
}

/**
 * Shown when there is neither search text nor an applied location: a decorative globe icon, help
 * text, and a native CoreButton embedded with AndroidView that triggers the nearby-organizations
 * action.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun BaseStateView(nearbyOrgsOnClick: () -> Unit) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
        modifier = Modifier
            .background(color = colorResource(id = R.color.wp_ExtremelyLightGrey))
            .fillMaxSize()
            .padding(8.dp),
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(state = rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                content = {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        content = {
                            Icon(
                                tint = Color.Unspecified,
                                painter = painterResource(id = R.drawable.wp_globe_hospitalbuilding),
                                contentDescription = "",
                                modifier = Modifier
                                    .height(200.dp)
                                    .width(200.dp)
                                    .semantics {
                                        invisibleToUser()
                                    },
                            )
                        }
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                        content = {
                            MyChartText(
                                id = R.string.wp_org_selection_base_state_help_text,
                                fontRamp = FontRamp.Body,
                                textAlign = TextAlign.Center,
                            )
                        }
                    )
                    Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                            content = {
                                AndroidView(
                                    factory = { context ->
                                        CoreButton(context).apply {
                                            // The factory runs when AndroidView creates the view,
                                            // so the click listener keeps the nearbyOrgsOnClick
                                            // passed at that time.
                                            setIcon(R.drawable.wp_locationarrow)
                                            setText(context.getString(R.string.wp_org_selection_nearby_orgs_button_text))
                                            setType(CoreButton.ButtonType.STANDARD)
                                            setPriority(ButtonPriority.TERTIARY)
                                            setTone(ButtonTone.NEUTRAL)
                                            setPutIconAfterText(false)
                                            setOnClickListener {
                                                // Cleared before the callback runs, so the TalkBack
                                                // spacer in NoResultsView stops launching
                                                // bring-into-view requests from then on.
                                                OrgSelectionActivity.sharedState.bringIntoViewEnabled.value = false
                                                nearbyOrgsOnClick()
                                            }
                                        }
                                    }
                                )
                            }
                    )
                }
            )
        }
    )
}

/**
 * True when at least one current result's resultObject is missing from previousResultObjects; an
 * empty list gives false. With previous objects {A, B}, a list [A, C] gives true, while [A, B]
 * gives false, and OrgSelectionContentView then falls through to NoResultsView.
 */
private fun hasNewSearchResults(): Boolean {
    return OrgSelectionActivity.sharedState.organizationSearchResultList.any { result ->
        !OrgSelectionActivity.sharedState.previousResultObjects.contains(result.resultObject)
    }
}
