// ConstraintLayout's measurer, scope and measure policy are only published for its inline function
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION")

package epic.mychart.android.library.prelogin.organizationSelection.views

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Renders one selectable organization card: a rounded, bordered card whose tint, border and
 * divider color follow the selection state. It holds the organization details laid out by
 * OrgSearchItemContent, with the location list below them. Selection starts from the shared state,
 * and each change is written back to the shared organizationsToAdd set through setServerSelected.
 */
@Composable
fun OrgSelectionCard(
    modifier: Modifier = Modifier,
    webServer: WebServer,
    searchResult: SearchResult
) {
    val context = LocalContext.current
    val density = LocalDensity.current

    val borderColor = Color(0xFF7ABAE2)
    // remember has no key, so the starting selection is computed once per card instance from the
    // preferred and to-add sets. Later changes to sharedState are not read again; only the tap and
    // toggle handlers below change this value.
    val selected = remember {mutableStateOf(OrgSelectionActivity.sharedState.preferredOrganizations.contains(webServer) || OrgSelectionActivity.sharedState.organizationsToAdd.contains(webServer))}

    // The background tint is the border color at half alpha while selected and transparent
    // otherwise, so an unselected card shows only the elevation shadow.
    val backgroundColor = if (selected.value) {borderColor.copy(alpha = 0.5f)} else Color.Transparent
    val borderWidth = if (selected.value) 1.dp else 1.dp
    val borderColorStroke = if (selected.value) borderColor else Color.Transparent
    val strokeBorder = BorderStroke(borderWidth, borderColorStroke)
    // dividerColor is handed to LocationListView, so the divider between details and locations
    // matches the selected border.
    val dividerColor = if (selected.value) borderColor else colorResource(epic.mychart.android.library.R.color.wp_VeryLightGrey)

    val keyboardController = LocalSoftwareKeyboardController.current
    // minHeight starts at 48.dp and is passed to OrgSearchItemContent as a MutableState, so that
    // content can read or change it.
    val minHeight = remember {mutableStateOf(48.dp)}

    // mergeDescendants makes accessibility services treat the whole details block as one node. The
    // checkbox role added below then covers the name, logo and text together.
    var modifierOrg = modifier.semantics(mergeDescendants = true) { }.padding(start = 8.dp, end = 8.dp)

    // The gesture block is keyed on Unit, so it is installed once and keeps the first
    // composition's context and webServer. It still sees current selection because selected is a
    // State object read at tap time. Taps do nothing while TalkBack is on, which leaves toggleable
    // as the only path in that case.
    modifierOrg = modifierOrg.pointerInput(Unit) {
        detectTapGestures(
            onTap = {
                if (!AccessibilityUtil.isTalkBackEnabled(context)) {
                    // Hides the soft keyboard, for example one left open by a search field, when
                    // the user picks a card.
                    keyboardController?.hide()

                    // Select / Unselect
                    selected.value = !selected.value
                    // The flipped value is pushed to the shared set right after the local state
                    // changes, so both stay in step.
                    setServerSelected(selected.value, webServer)
                }
            }
        )
    }

    // The check runs at composition, so toggleable is attached only if TalkBack is on when this
    // card composes.
    if (AccessibilityUtil.isTalkBackEnabled(context)) {
        // The checkbox role and current value let TalkBack announce the checked state.
        // onValueChange receives the new value, and the MutableState overload writes both the
        // local state and the shared set.
        modifierOrg = modifierOrg.toggleable(
            role = Role.Checkbox,
            value = selected.value,
            onValueChange = {value -> setServerSelected(selected, webServer, value)}
        )
    }

    // Card
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border =  strokeBorder,
        elevation = 2.dp
    ) {
        Column(
            modifier = Modifier
                .background(backgroundColor)
                .padding(
                    start = 0.dp,
                    top = 8.dp,
                    end = 0.dp,
                    bottom = 8.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Organization details in a constraint layout
            ConstraintLayout(modifier = modifierOrg) {
                // OrgSearchItemContent takes the ConstraintLayout scope as its first argument and
                // returns a composable lambda. That lambda is invoked right away, inside the
                // layout, so its children are constrained within this ConstraintLayout.
                OrgSearchItemContent(
                    this,
                    webServer,
                    selected,
                    density,
                    keyboardController,
                    minHeight,
                    context,
                    searchResult
                ).invoke()
            }

            // A null location array becomes empty. LocationListView then shows the divider and a
            // single empty text segment, with no button.
            val locations = webServer.locationArray ?: emptyArray()

            LocationListView(locations, dividerColor)
        }
    }
}

/**
 * Shows the logo for logoUrl, or the organization name as centered body text when there is no URL
 * or the URL is already in the shared failed set.
 */
@Composable
internal fun OrganizationLogo(modifier: Modifier, logoUrl: String?, webServer: WebServer) {
    val context = LocalContext.current
    // Adapter object that exposes logoUrl as the image source expected by ImageLoaderImageView.
    val imageSource = object : ICacheableImageDataSource {
        override val imageURL: String? = logoUrl
    }

    // Once this logo URL is recorded in the shared set of failed logos, the text branch is taken
    // instead of the image, both now and on later cards with the same URL.
    val loaded = remember { mutableStateOf(OrgSelectionActivity.sharedState.failedToLoadImageSet.contains(logoUrl)) }

    val maxHeight = 200.dp;

    // Text or Image
    if (loaded.value || logoUrl == null) {
        Row(
            modifier = modifier.fillMaxWidth().padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val orgName = webServer.organizationName ?: ""
            // A null organization name becomes an empty string, so the text branch always renders
            // something. The 200.dp value named maxHeight is used here as a width.
            MyChartText(orgName, modifier.fillMaxWidth().width(maxHeight), FontRamp.Body, TextAlign.Center)
        }
    } else {
        // 200 / 2.783 is about 71.87, so the image box is roughly 71.9.dp tall and 200.dp wide.
        val imageHeight = (200 / 2.783).dp
        Column(
            modifier = modifier.fillMaxWidth().padding(bottom = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AndroidView(
                factory = {
                    ImageLoaderImageView(context).apply {
                        setImage(imageSource, null, null, null, null)
                        // Whenever the view invokes this listener, the URL is added to the shared
                        // failed set and loaded becomes true. This recomposes into the text
                        // branch, which removes this AndroidView. Later cards with the same URL
                        // then start in the text branch.
                        setLoadingListener {
                            OrgSelectionActivity.sharedState.failedToLoadImageSet.add(logoUrl)
                            loaded.value = true
                        }
                        // FIT_CENTER keeps the logo's aspect ratio inside the fixed
                        // 200-by-about-72 box.
                        setScaleType(ImageView.ScaleType.FIT_CENTER)
                    }
                },
                modifier = Modifier.height(imageHeight).width(maxHeight)
            )
        }
    }
}

/**
 * Shows a divider and the comma-separated location names. The applied location is moved to the
 * front and may be bolded. With more than three names, the list collapses to three plus a
 * show-more/hide button.
 */
@Composable
internal fun LocationListView(locations: Array<String>, dividerColor: Color) {
    // Built once from the first locations array, because remember has no key. Later size checks
    // read locations directly, but the names shown come from this list.
    val locationList = remember { locations.toMutableList().toMutableStateList() }
    val showAllLocations = remember {mutableStateOf(false)}

    // Move the location matching the selected location to the front
    val shared = OrgSelectionActivity.sharedState
    // Runs on every composition. The firstOrNull guard skips the move when the match is already
    // first, so no snapshot write repeats. Only the first name in array order that equals the
    // country or selected state is moved. Example: [A, B, TX] with state TX becomes [TX, A, B].
    val lastServerSelected = shared.appliedLocation.value
    if (lastServerSelected != null) {
        for (location in locations) {
            if (location == lastServerSelected.country || location == lastServerSelected.selectedState) {
                if (locationList.firstOrNull() != location) {
                    locationList.remove(location)
                    locationList.add(0, location)
                }
                break
            }
        }
    }

    val context = LocalContext.current
    // joinToString uses ", " by default, so [TX, A, B] becomes "TX, A, B". This string is split
    // back on ", " below, so a name that itself contains ", " would show as separate pieces.
    var locationsToDisplay = locationList.joinToString { it }

    // Chevron to expand and collapse locations list
    val showMoreDrawable: Drawable?
    if (showAllLocations.value) {
        // Expanded shows the chevron rotated 180 degrees by UiUtil.rotateDrawable; collapsed shows
        // it unrotated.
        showMoreDrawable = UiUtil.rotateDrawable(context, epic.mychart.android.library.R.drawable.chevrondown, 180)
    } else {
        showMoreDrawable = AppCompatResources.getDrawable(context, epic.mychart.android.library.R.drawable.chevrondown)
        // While collapsed keep just 3 items
        if (locations.size > 3) {
            // Example: five names [A, B, C, D, E] collapse to "A, B, C...", and the button then
            // reports 5 - 3 = 2 more.
            locationsToDisplay = firstThreeLocations(locationList)
        }
    }

    // Divider line
    Divider(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 8.dp),
        thickness = 1.dp,
        color = dividerColor
    )

    // Location names
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Splitting the collapsed string gives ["A", "B", "C..."]. The third item keeps its
        // ellipsis, so it never equals the selected state for bolding.
        val locationString = locationsToDisplay.split(", ").toTypedArray()
        val resultSegments = highlightListSegments(locationString, FontRamp.Subtle)

        MyChartText(resultSegments, textAlign = TextAlign.Center)

        // Uses the same threshold as the collapse check, so the button appears only when names can
        // be hidden.
        if (locations.size > 3){
            // factory builds the button once. update runs on recompositions and swaps the text
            // between hide and show more, and sets the current chevron. The click listener flips
            // showAllLocations, which recomposes this function.
            AndroidView(
                factory = {
                    CoreButton(context).apply {
                        setText(context.getString(
                            epic.mychart.android.library.R.string.wp_org_selection_locations_show_more,
                            (locations.size - 3).toString()
                        ))
                        if (showMoreDrawable != null) {
                            setIcon(showMoreDrawable)
                        }
                        setType(CoreButton.ButtonType.LINK)
                        setPutIconAfterText(true)

                        setOnClickListener {
                            showAllLocations.value = !showAllLocations.value
                        }
                    }
                },
                update = { button ->
                    button.setText(if (showAllLocations.value)
                        context.getString(epic.mychart.android.library.R.string.wp_org_selection_locations_hide)
                    else
                        context.getString(
                            epic.mychart.android.library.R.string.wp_org_selection_locations_show_more,
                            (locations.size - 3).toString()
                        ))
                    button.setIcon(showMoreDrawable)
                }
            )

        }
    }
}

/**
 * Precondition: at least three entries. Callers check locations.size > 3, and locationList always
 * has the same size as locations.
 */
private fun firstThreeLocations(locationList: SnapshotStateList<String>): String {
    return "${locationList.get(0)}, ${locationList.get(1)}, ${locationList.get(2)}..."
}

/**
 * Without an applied location, all names are plain. With one, a name is bold when it equals the
 * selected state ignoring case, or every name is bold if that state is null. Only the state is
 * compared here, not the country. Example: state "ohio" with ["Ohio", "Texas"] bolds only "Ohio".
 */
private fun highlightListSegments(locationString: Array<String>, fontRamp: FontRamp): List<MyChartTextSegment> {
    val sharedState = OrgSelectionActivity.sharedState
    if (sharedState.appliedLocation.value == null) {
        val plainSegments = mutableListOf<MyChartTextSegment>()
        locationString.forEachIndexed { index, location ->
            if (index > 0) {
                plainSegments += MyChartTextSegment(text = ", ", fontRamp = fontRamp)
            }
            plainSegments += MyChartTextSegment(text = location, fontRamp = fontRamp)
        }
        return plainSegments
    }

    val selectedState = sharedState.appliedLocation.value?.selectedState
    val segments = mutableListOf<MyChartTextSegment>()

    locationString.forEachIndexed { index, location ->
        if (index > 0) {
            segments += MyChartTextSegment(text = ", ", fontRamp = fontRamp)
        }

        val attributes = mutableListOf<MyChartTextSegmentAttribute>()
        if (selectedState == null || location.equals(selectedState, ignoreCase = true)) {
            attributes.add(MyChartTextSegmentAttribute.BOLD)
        }

        segments += MyChartTextSegment(
            text = location,
            fontRamp = fontRamp,
            attributes = attributes
        )
    }

    return segments
}

/**
 * Whether an organization's mnemonics line is shown for the matched term: when one of the
 * mnemonics shares a word with the term (as MnemonicText lists them) and the term is not simply
 * the brand name.
 */
internal fun shouldShowMnemonics(matchedTerm: String, mnemonics: Array<String>, brandName: String?): Boolean {
    if (StringUtils.isNullOrWhiteSpace(matchedTerm) || matchedTerm.equals(brandName, ignoreCase = true)) {
        return false
    }
    // Words are split on single spaces and compared exactly, with case, unlike the brand check
    // above. Example: "Heart Clinic" against the mnemonic "Clinic North" shares "Clinic" and gives
    // true; "heart clinic" gives false.
    val inputWords = matchedTerm.split(" ")
    return mnemonics.any { type -> type.split(" ").any { it in inputWords } }
}

/**
 * Shows str as a subtle prefix, then each server type that shares an exact word with the mnemonic,
 * separated by commas and highlighted by highlightMatches with matchIndices. It returns without
 * rendering when the mnemonic is blank.
 */
@Composable
internal fun MnemonicText(mnemonic: String, matchIndices: BooleanArray, serverTypes: Array<String>, str: String) {
    if (StringUtils.isNullOrWhiteSpace(mnemonic)) return;

    val segments = mutableListOf<MyChartTextSegment>()
    segments += MyChartTextSegment(text = "$str ", fontRamp = FontRamp.Subtle)

    val inputWords = mnemonic.split(" ")
    for (type in serverTypes) {
        val typeWords = type.split(" ")
        if (typeWords.any { it in inputWords }) {
            // The prefix is always segment zero, so size > 1 means a type was already added and a
            // comma is needed first.
            if (segments.size > 1) {
                segments += MyChartTextSegment(text = ", ", fontRamp = FontRamp.Subtle)
            }
            segments += highlightMatches(type, mnemonic, matchIndices, FontRamp.Subtle)
        }
    }

    MyChartText(segments, textAlign = TextAlign.Center)
}

/**
 * Overload used by toggleable: it stores the new value in the card's state, then updates the
 * shared set from it.
 */
private fun setServerSelected(selected: MutableState<Boolean>, webServer: WebServer, value: Boolean) {
    selected.value = value
    setServerSelected(selected.value, webServer)
}

/**
 * Adds webServer to, or removes it from, the shared organizationsToAdd collection.
 */
internal fun setServerSelected(selected: Boolean, webServer: WebServer) {
    if (selected) {
        OrgSelectionActivity.sharedState.organizationsToAdd.add(webServer)
    } else {
        OrgSelectionActivity.sharedState.organizationsToAdd.remove(webServer)
    }
}

/**
 * Splits textToShow into bold or plain segments. If matchedTerm equals the whole text ignoring
 * case, each character is checked against matchFlags at the same index. Otherwise, a word that
 * equals a query ignoring case is split into characters. Each character uses a flag index counted
 * from that query's offset in matchedTerm.
 */
fun highlightMatches(
    textToShow: String, matchedTerm: String, matchFlags: BooleanArray,
    fontRamp: FontRamp
): List<MyChartTextSegment> {
    val segments = mutableListOf<MyChartTextSegment>()
    val words = textToShow.split(" ")
    val queries = matchedTerm.split(" ")

    if (matchedTerm.equals(textToShow, ignoreCase = true)) {
        var index = 0
        for (char in textToShow) {
            // Flags past the end of matchFlags count as not highlighted, so a shorter array never
            // throws.
            val isHighlight = index < matchFlags.size && matchFlags[index]
            segments += if (isHighlight) {
                MyChartTextSegment(text = char.toString(), fontRamp = fontRamp, attributes = listOf(MyChartTextSegmentAttribute.BOLD))
            } else {
                MyChartTextSegment(text = char.toString(), fontRamp = fontRamp)
            }
            index++
        }
        return segments
    }

    words.forEachIndexed { i, word ->
        if (i > 0) segments += MyChartTextSegment(text = " ", fontRamp = fontRamp)

        var startIndex = 0
        var foundMatch = false

        for (query in queries) {
            if (word.equals(query, ignoreCase = true)) {
                for ((j, char) in word.withIndex()) {
                    val charOffset = startIndex + j
                    val isHighlight = charOffset < matchFlags.size && matchFlags[charOffset]
                    segments += if (isHighlight) {
                        MyChartTextSegment(
                            text = char.toString(),
                            fontRamp = fontRamp,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                        )
                    } else {
                        MyChartTextSegment(text = char.toString(), fontRamp = fontRamp)
                    }
                }
                foundMatch = true
            }
            // startIndex adds each query's length plus one for the space. Example: in "heart
            // care", the query "care" starts at 6, so the word "Care" uses flags 6 to 9.
            startIndex += query.length + 1
        }

        // Words that match no query stay as one plain segment instead of one segment per
        // character.
        if (!foundMatch) {
            segments += MyChartTextSegment(text = word, fontRamp = fontRamp)
        }
    }

    return segments
}

/**
 * Returns false when the location equals the whole search term ignoring case. Otherwise it returns
 * true if any word of any query equals a location word exactly, with case. Example: "New York"
 * against ["New Jersey"] gives true, but against ["york city"] gives false.
 */
internal fun hasMatchingWord(location: String, queries: Array<String>, searchTerm: String): Boolean {
    if (location.equals(searchTerm, ignoreCase = true)) return false
    val locationWords = location.split(" ")
    return queries.any { query ->
        query.split(" ").any { it in locationWords }
    }
}
