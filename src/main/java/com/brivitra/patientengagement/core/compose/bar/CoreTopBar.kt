package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartActivityTitleText
import com.brivitra.patientengagement.core.compose.image.EpicOrgBarLogo
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addEdgeToEdgePadding

/**
 * Bare bones Top Bar with default content for Title and User Photo
 *
 * @param modifier - modifier optionally supplied by the caller
 * @param title - title to be displayed expanded and collapsed
 * @param canExpand - flag indicating if the bar may show its expanded second row
 * @param expandedAmount - how far the bar is expanded, from 0 (collapsed) to 1 (fully expanded)
 * @param actions - composable controlling what appears in the action progression area
 * @param person - alternate person to render in the top bar
 * @param theme - optional theme to override theme provider
 * @param windowInsets - window insets for padding/spacing
 */
@Composable
private fun BaseCoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    canExpand: Boolean,
    expandedAmount: Float = 1f,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null
) {
    val currentTheme = theme ?: PEThemeProvider.currentTheme
    // Hiding the toolbar through refApi overrides canExpand. A CoreTopBar then renders like the
    // compact bar, and a null refApi leaves canExpand as given.
    val canExpandUpdated = if (refApi?.shouldHideToolBar() == true) {
        false
    } else {
        canExpand
    }

    // The same tint colors both the system bars and the spacer behind them, so the inset strip
    // matches the bar area.
    val statusBarTint = currentTheme.getBrandedColor(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
    SystemBarsUtils.ApplyColorToSystemBars(statusBarTint)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The spacer only takes up status bar space when the content is drawn edge to edge.
        // Otherwise the system already reserves that area and the height is zero.
        val statusBarHeight: Dp = if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            // Top inset from the supplied windowInsets, otherwise from the system gesture insets
            val localDensity = LocalDensity.current
            // Supplied insets take priority so previews and callers can pass explicit values. The
            // px top value is converted with the current density. The library systemGestures
            // insets are used only when none are supplied.
            windowInsets?.getInsets(WindowInsetsCompat.Type.systemGestures())?.let { insets ->
                with(localDensity) { insets.top.toDp() }
            } ?: WindowInsets.systemGestures.asPaddingValues().calculateTopPadding()
        } else {
            0.dp
        }

        Spacer(
            modifier = modifier
                .background(statusBarTint)
                .fillMaxWidth()
                .height(statusBarHeight)
        )
        // All four sides are turned off here. Horizontal edge padding is applied inside row 1's
        // Row instead, so it is not added twice.
        Box(
            modifier = modifier
                .addEdgeToEdgePadding(
                    windowInsets = windowInsets,
                    applyLeft = false,
                    applyTop = false,
                    applyRight = false,
                    applyBottom = false
                )
                .background(Color.Transparent),
            contentAlignment = Alignment.TopStart,
        ) {
            CoreTopBarRow1(
                title = title,
                canExpand = canExpandUpdated,
                expandedAmount = expandedAmount,
                actions = actions,
                forcePerson = person,
                theme = currentTheme,
                windowInsets = windowInsets
            )
            // The second row is left out of composition when it cannot show, instead of being
            // drawn at zero alpha. At 0 it would add nothing visible.
            if (canExpandUpdated && expandedAmount > 0) {
                Layout(
                    content = {
                        CoreTopBarRow2(
                            title = title,
                            expandedAmount = expandedAmount,
                            person = person,
                            theme = currentTheme,
                            windowInsets = windowInsets
                        )
                    },
                    measurePolicy = remember(expandedAmount) {
                        // The policy reads expandedAmount when it places the row, so it is
                        // remembered per expandedAmount. A new value then builds a new policy and
                        // the row is placed again.
                        object : MeasurePolicy {
                            override fun MeasureScope.measure(
                                measurables: List<Measurable>,
                                constraints: Constraints
                            ): MeasureResult {
                                // Content is only CoreTopBarRow2, so exactly one measurable is
                                // present here.
                                val measurable = measurables[0]
                                val placeable = measurable.measure(constraints)
                                // The reported height is the row's full height, but the placement
                                // offset grows with the expanded amount. For example, a 56px row
                                // at 0.5 is placed 28px down. At 1 it sits a full row below, under
                                // row 1, which stays at the top of the Box.
                                return layout(
                                    width = constraints.maxWidth,
                                    height = placeable.height
                                ) {
                                    // Push the second row down by its own height scaled by the expanded amount
                                    placeable.placeRelative(
                                        IntOffset(0, (placeable.height * expandedAmount).toInt())
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}

/**
 * Bare bones Top Bar with default content for Title and User Photo
 *
 * @param modifier - modifier optionally supplied by the caller
 * @param title - title to be displayed expanded and collapsed
 * @param actions - composable controlling what appears in the action progression area
 * @param person - alternate person to render in the top bar
 * @param theme - optional theme to override theme provider
 * @param windowInsets - window insets for padding/spacing
 */
@Composable
fun CompactCoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null
) {
    // A compact bar never expands, so with expandedAmount fixed at 0 it always shows the title row
    // and never the second row.
    BaseCoreTopBar(
        modifier = modifier,
        title = title,
        canExpand = false,
        expandedAmount = 0f,
        actions = actions,
        person = person,
        theme = theme,
        windowInsets = windowInsets
    )
}

/**
 * Bare bones Top Bar with default content for Title and User Photo
 *
 * @param modifier - modifier optionally supplied by the caller
 * @param title - title to be displayed expanded and collapsed
 * @param expandedAmount - how far the bar is expanded, from 0 (collapsed) to 1 (fully expanded)
 * @param actions - composable controlling what appears in the action progression area
 * @param person - alternate person to render in the top bar
 * @param theme - optional theme to override theme provider
 * @param windowInsets - window insets for padding/spacing
 */
@Composable
fun CoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    expandedAmount: Float = 1f,
    actions: @Composable RowScope.() -> Unit,
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null
) {
    // Expansion is allowed here, but BaseCoreTopBar can still turn it off through refApi.
    BaseCoreTopBar(
        modifier = modifier,
        title = title,
        canExpand = true,
        expandedAmount = expandedAmount,
        actions = actions,
        person = person,
        theme = theme,
        windowInsets = windowInsets
    )
}

/**
 * Row 1 is always shown. It holds either the logo or the title with photo, plus the caller's
 * actions.
 */
@Composable
private fun CoreTopBarRow1(
    modifier: Modifier = Modifier,
    title: String?,
    canExpand: Boolean,
    expandedAmount: Float,
    actions: @Composable RowScope.() -> Unit,
    forcePerson: IPEPerson?,
    theme: IPETheme,
    windowInsets: WindowInsetsCompat? = null
) {
    val barTintColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR)
    // The zero start and end padding removes TopAppBar's default horizontal content padding. The
    // weighted children then split the full width.
    val contentPadding = PaddingValues(start = 0.dp, end = 0.dp)
    TopAppBar(
        modifier = modifier,
        backgroundColor = barTintColor,
        contentPadding = contentPadding
    ) {
        // Only left and right insets are applied to the row contents. The top inset is already
        // covered by the status bar spacer above.
        Row(
            modifier = Modifier.addEdgeToEdgePadding(
                windowInsets = windowInsets,
                applyLeft = true,
                applyTop = false,
                applyRight = true,
                applyBottom = false,
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Leading spacer and trailing actions take one part of the width each, the center area two
            Spacer(modifier = Modifier.weight(1f))
            // The logo replaces the title only once the bar is more than 30% expanded. At 0.3 or
            // below, or when the bar cannot expand, the title and photo show instead. The 0.25
            // preview shows this switch.
            if (canExpand && expandedAmount > 0.3f) {
                // The alpha maps the range 0.3 to 1 onto 0 to 1, so the logo fades in from nothing
                // right at the switch point. For example, 0.65 gives (0.65 - 0.3) / 0.7 = 0.5.
                Box(
                    modifier = Modifier
                        .alpha((expandedAmount - 0.3F) / 0.7f)
                        .padding(6.dp)
                        .align(Alignment.CenterVertically)
                        .weight(2f),
                    contentAlignment = Alignment.TopStart
                ) {
                    EpicOrgBarLogo()
                }
            } else {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(2f),
                    contentAlignment = Alignment.TopStart
                ) {
                    TitleWithUserPhoto(
                        modifier = Modifier.align(Alignment.Center),
                        title = title,
                        person = forcePerson,
                        theme = theme
                    )
                }
            }
            // Weights are 1 for the leading spacer, 2 for the center and 1 for the actions. On a
            // 400dp wide bar that gives 100dp, 200dp and 100dp. Actions that need more than their
            // quarter are not given extra room.
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                actions()
            }
        }
    }
}

/**
 * Row 2 is drawn with zero elevation so no shadow line appears between it and row 1.
 */
@Composable
private fun CoreTopBarRow2(
    modifier: Modifier = Modifier,
    title: String?,
    expandedAmount: Float,
    person: IPEPerson?,
    theme: IPETheme,
    windowInsets: WindowInsetsCompat? = null
) {
    // Row 2 fades with the full 0 to 1 expanded amount, while row 1's logo only fades in above
    // 0.3.
    TopAppBar(
        modifier = modifier.alpha(expandedAmount),
        backgroundColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR),
        elevation = 0.dp,
        content = CoreTopBarCoreTopBarRow2Closure(windowInsets, modifier, title, person, theme)
    )
}

@Composable
internal fun TitleWithUserPhoto(
    modifier: Modifier = Modifier,
    title: String?,
    person: IPEPerson?,
    theme: IPETheme
) {
    // The person is chosen in order: the explicit person, then the current patient, then the
    // current user. Any of these may be null when no application context is available.
    val forcePerson = person ?: applicationApi?.currentPatientContext?.patient
        ?: applicationApi?.currentUserContext?.user

    Row(
        modifier = modifier
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonPhoto(
            modifier = Modifier.size(30.dp),
            person = forcePerson
        )
        // The title wins over the nickname. With neither, the text is empty but the photo still
        // renders.
        MyChartActivityTitleText(
            text = title ?: forcePerson?.nickname ?: "",
            theme = theme
        )
    }
}

//region Previews
@Preview(
    showBackground = true,
    heightDp = 300
)
@Composable
private fun CoreTopBarExpandedPreview() {
    CoreTopBar(
        title = "Title",
        expandedAmount = 1.0f,
        actions = {
            skeumorphicIcons.BellNotifications()
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        },
        windowInsets = WindowInsetsCompat.Builder().setInsets(
            WindowInsetsCompat.Type.systemGestures(),
            Insets.of(150, 150, 150, 150)
        ).build()
    )
}

@Preview(
    showBackground = true,
    heightDp = 300
)
@Composable
private fun CoreTopBarLongTitleExpandedPreview() {
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title",
        actions = {
            skeumorphicIcons.BellNotificationsWithBadge { }
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        }
    )
}

@Preview
@Composable
private fun CoreTopBarCollapsedPreview() {
    // At expandedAmount 0 the second row is never composed and row 1 shows the title.
    CoreTopBar(
        title = "Title",
        expandedAmount = 0f,
        actions = {
            skeumorphicIcons.BellNotifications()
        }
    )
}

@Preview
@Composable
private fun CoreTopBarLongTitleCollapsedPreview() {
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title",
        actions = {
            skeumorphicIcons.BellNotifications()
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        }
    )
}

@Preview(
    showBackground = true,
    heightDp = 300
)
@Composable
private fun CoreTopBar50Preview() {
    CoreTopBar(
        title = "Title",
        expandedAmount = 0.5f,
        actions = {
            skeumorphicIcons.BellNotifications()
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        }
    )
}

@Preview(
    showBackground = true,
    heightDp = 300
)
@Composable
private fun CoreTopBarSwitched25Preview() {
    CoreTopBar(
        title = "Title",
        expandedAmount = 0.25f,
        actions = {
            skeumorphicIcons.BellNotifications()
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        }
    )
}

@Preview(
    heightDp = 300
)
@Composable
private fun CoreTopBarPartial75Preview() {
    CoreTopBar(
        title = "Title",
        expandedAmount = 0.75f,
        actions = {
            skeumorphicIcons.BellNotifications()
            skeumorphicIcons.SettingsCog()
            skeumorphicIcons.LogoutRightArrow()
        }
    )
}
//endregion
