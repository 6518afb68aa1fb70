/*
 * Shows a horizontal pager of composable pages with a row of page-indicator dots drawn over it.
 * MyChartPagerView passes the pager's current page to PageIndicator, which reports the page the
 * user asks for through onClick, either by tapping a dot or by tapping the left or right half of
 * the dot area. Moving the pager to that page is left to the caller. When isLocked is set,
 * swiping, dot clicks and half taps are all ignored.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun MyChartPagerView(
    pagerState: PagerState,
    isLocked: Boolean,
    views: List<@Composable () -> Unit>,
    pageCount: Int,
    activeColor: Color,
    inactiveColor: Color,
    indicatorHeight: Dp,
    onClick: (Int) -> Unit,
    labelForAccessibility: String
) {
    // The Box stacks its children, so the indicator is laid over the top indicatorHeight of the
    // pager.
    Box(
        modifier = Modifier
            .fillMaxWidth()
    ) {
        // The pager's page count comes from pagerState, and each page indexes views, so views
        // needs at least that many entries.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.Top,
            userScrollEnabled = !isLocked
        ) { page ->
            views[page].invoke()
        }
        // Reading currentPage here recomposes the dots whenever the pager settles on a new page.
        PageIndicator(pageCount, pagerState.currentPage, activeColor, inactiveColor, indicatorHeight, onClick, isLocked, labelForAccessibility)
    }
}

@Composable
fun PageIndicator(
    numPages: Int,
    currentPage: Int,
    activeColor: Color,
    inactiveColor: Color,
    indicatorHeight: Dp,
    onClick: (Int) -> Unit,
    isLocked: Boolean,
    labelForAccessibility: String
) {
    val dotSize: Dp = 7.dp
    val dotSpacing: Dp = 8.dp
    val touchTargetSize: Dp = 28.dp

    // Converts to pixels so it can be compared with tap offsets. For 3 pages at density 2.0, this
    // is (3·7 + 4·8) · 2 = 106 px, which puts the midpoint at 53 px.
    val totalDotAreaWidth = (numPages * dotSize.value + (numPages + 1) * dotSpacing.value) * LocalDensity.current.density

    // pointerInput(Unit) keeps its gesture coroutine across recompositions, so the tap handler
    // reads these states to see the latest page and lock.
    val selectedPage by rememberUpdatedState(currentPage)
    val locked by rememberUpdatedState(isLocked)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(indicatorHeight)
            .wrapContentHeight(Alignment.Bottom)
    ) {
        Box(
            modifier = Modifier
                .height(touchTargetSize)
                .wrapContentWidth()
                .align(Alignment.Center)
                .pointerInput(Unit) {
                    // Tapping the right half moves to the next page, the left half to the previous one.
                    detectTapGestures { offset ->
                        if (locked) return@detectTapGestures
                        // With 3 pages, page 1 selected and a 106 px width, a tap at x = 60 calls
                        // onClick(2). On the last page, a right-half tap does nothing.
                        if (offset.x >= totalDotAreaWidth / 2 && selectedPage < numPages - 1) {
                            onClick(selectedPage + 1)
                        } else if (offset.x < totalDotAreaWidth / 2 && selectedPage > 0) {
                            onClick(selectedPage - 1)
                        }
                    }
                }
        ) {
            LazyRow(
                modifier = Modifier
                    .align(Alignment.Center)
            ) {
                // Spacing n+1 gaps around n dots matches the width formula used for the tap
                // midpoint.
                items(numPages) { index ->
                    Box(
                        modifier = Modifier
                            // Spacing before every dot and after the last one.
                            .padding(start = dotSpacing, end = if (index == numPages - 1) dotSpacing else 0.dp)
                            .size(dotSize)
                            .clip(CircleShape)
                            .background(if (index == currentPage) activeColor else inactiveColor)
                            .semantics { contentDescription = labelForAccessibility }
                            .clickable(enabled = !locked) { onClick(index) }
                    )
                }
            }
        }
    }
}
