/*
 * Shows the fun facts picked for the selected person as pages of a pager with dot indicators.
 * FunFactCollectionView picks the list once per view model, then hands each fact to a
 * FunFactItemLambda together with a shared focus requester, a shared expanded state and the
 * paddings. FunFactView lays out one fact: the picture only while expanded, the text with a hint
 * prefix when the fact is a MyChart hint, and a link button that reports its deep link to the view
 * model's factsListener.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.header.webservice.FunFact
import kotlinx.coroutines.launch

/**
 * Reads the shared state, so a fact recomposes when the state changes.
 */
internal fun readBooleanStateWrapper(state: MutableState<Boolean>): Boolean = state.value

/**
 * The fun facts picked for the selected person, one per page of a pager with a dot indicator.
 */
@Composable
internal fun FunFactCollectionView(viewModel: FunFactsViewModel, topPadding: Int, bottomPadding: Int) {
    val context = LocalContext.current
    // Keyed on the view model, so recomposition reuses the picked list and only a new view model
    // instance picks again.
    val facts = remember(viewModel) { viewModel.pickFacts(context) }
    // A single requester is passed to every page, so each page's Column attaches the same
    // requester.
    val focusRequester = remember { FocusRequester() }
    // Starts true so pictures show; the same state object goes to every page, so changing it
    // affects all of them at once.
    val expanded = remember { mutableStateOf(true) }
    // The page count is read from the remembered list; an empty list gives a pager with zero
    // pages.
    val pagerState = rememberPagerState(pageCount = { facts.size })
    // Scrolls launched from a dot tap run in this composition's scope and are cancelled when it
    // leaves the composition.
    val scope = rememberCoroutineScope()
    // Supplies constraints.maxWidth, which is the only bound carried into the text constraints
    // below.
    BoxWithConstraints {
    // The text of each fact is measured against the width the pager gets.
    val textConstraints = Constraints(maxWidth = constraints.maxWidth)
    // Tapping a dot animates the pager to that page; the active dot is white and the others
    // half-transparent white.
    MyChartPagerView(
        pagerState = pagerState,
        isLocked = false,
        views = facts.map { FunFactItemLambda(it, textConstraints, focusRequester, viewModel, topPadding, bottomPadding, expanded) },
        pageCount = facts.size,
        activeColor = Color.White,
        inactiveColor = Color.White.copy(alpha = 0.5f),
        indicatorHeight = 8.dp,
        onClick = { page -> scope.launch { pagerState.animateScrollToPage(page) } },
        labelForAccessibility = stringResource(R.string.wp_epicfun_page)
    )
    }
}

/**
 * One fun fact: its picture, its text (marked as a MyChart hint where it is one) and, for hints,
 * the link that opens the feature.
 */
@Composable
internal fun FunFactView(
    fact: FunFact,
    constraints: Constraints,
    focusRequester: FocusRequester,
    expanded: Boolean,
    viewModel: FunFactsViewModel,
    topPadding: Int,
    bottomPadding: Int,
    availableHeight: Dp
) {
    val text = stringResource(fact.fact)
    // A hint is read with its label in front, separated by a space; a plain fact is read as its
    // text alone.
    val description = if (fact.isMyChartHint) "${stringResource(R.string.wp_epicfun_mychart_hint)} $text" else text
    // The padding arguments are treated as dp; the height cap applies only when availableHeight is
    // above zero, otherwise height is unbounded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topPadding.dp, bottom = bottomPadding.dp, start = 16.dp, end = 16.dp)
            .focusRequester(focusRequester)
            .then(if (availableHeight > 0.dp) Modifier.heightIn(max = availableHeight) else Modifier)
    ) {
        // Collapsing drops only the picture; the text and any link button stay.
        if (expanded) {
            // A fact with no alt text gives the image no content description; its height comes
            // from the view model's estimate against the text constraints.
            Image(
                painter = painterResource(fact.img),
                contentDescription = fact.altText?.let { stringResource(it) },
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(viewModel.estimateImageHeight(fact, constraints))
            )
        }
        Text(text = description, color = Color.White)
        // Copied into locals so the null checks below smart-cast, letting the click lambda use
        // non-null values.
        val buttonText = fact.buttonText
        val deepLink = fact.deepLink
        // A fact flagged as a hint but with no link label or deep link, as several in EpicFunItems
        // are, shows only its text.
        if (fact.isMyChartHint && buttonText != null && deepLink != null) {
            // When factsListener is null the button is still drawn, but tapping it does nothing.
            TextButton(onClick = { viewModel.factsListener?.onSelected(deepLink) }) {
                Text(text = stringResource(buttonText), color = Color.White)
            }
        }
    }
}
