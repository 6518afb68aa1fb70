package com.brivitra.patientengagement.authentication.login.views

import android.graphics.drawable.BitmapDrawable
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.LoginFeatureModel
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A single row for a 'login feature'.
 */
@Composable
fun ExtraFeatureRow(theme: IPETheme, loginFeature: LoginFeatureModel, touchExplorationEnabled: Boolean, isEnabled: Boolean) {
    val context = LocalContext.current

    // Each row draws its own top divider, so the first row has a divider above it and the last row
    // has none below.
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        HorizontalDivider(thickness = 2.dp, color = colorResource(id = R.color.wp_VeryLightGrey))

        var rowModifier: Modifier = Modifier
        // only relevant if talkback isn't enabled - the whole row becomes a single clickable semantics element containing its child contents
        if (!touchExplorationEnabled) {
            // Clicks are still accepted while disabled but do nothing; the row keeps its button
            // semantics either way.
            rowModifier = rowModifier
                .clickable {
                    if (isEnabled)
                        loginFeature.onSelected(context)
                }
                .semantics(mergeDescendants = true) {
                    contentDescription = loginFeature.name
                    role = Role.Button
                }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(rowModifier)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {

            // icon
            AndroidView(
                // hosts the view-based image loader
                modifier = Modifier
                    .size(36.dp)
                    .clearAndSetSemantics {
                        // screen readers won't be able to provide meaningful info here, but none is necessary: the text has it already!
                    },
                factory = { factoryContext ->
                    val view = ImageLoaderImageView(factoryContext)
                    view.setImage(loginFeature.imageSource, null, null, null, { drawable ->
                        UiUtil.colorifyDrawable(
                            drawable,
                            theme.getBrandedColor(factoryContext, IPETheme.BrandedColor.TINT_COLOR)
                        )
                        drawable
                    })

                    view
                },
                update = { view ->
                    view.setImage(loginFeature.imageSource, null, null, null, { drawable ->
                        UiUtil.colorifyDrawable(
                            drawable,
                            theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
                        )
                        drawable
                    })
                })

            // this modifier is only relevant when talkback IS enabled - the name becomes the single clickable semantics item
            var textModifier: Modifier = Modifier
            // With talkback on, only the name is focusable and actionable, so the clickable and
            // button role live on the text instead of the whole row.
            if (touchExplorationEnabled) {
                textModifier = textModifier
                    .clickable {
                        if (isEnabled)
                            loginFeature.onSelected(context)
                    }
                    .clearAndSetSemantics {
                        contentDescription = loginFeature.name
                        role = Role.Button
                    }
            } else {
                // Clearing here, rather than leaving the modifier empty, keeps the text from
                // merging into the row's semantics and being read twice.
                textModifier = textModifier.clearAndSetSemantics {
                    // by default, the Text composables below will merge semantics with their parent Row above, which has an action -- this
                    // causes an odd double-announcement.  Disable semantics in the Text elements when we don't have talkback active.
                }
            }

            MyChartText(
                text = loginFeature.name,
                modifier = Modifier
                    .weight(1.0f) // without this, the feature's name won't wrap, which will cause weird truncation issues
                    .padding(start = 16.dp) // add a little margin between the icon and text
                    .then(textModifier),
                fontRamp = FontRamp.Body
            )

            // Purely decorative; its semantics are cleared so screen readers never stop on it.
            Image(
                painter = painterResource(id = R.drawable.wp_ic_chevron_end),
                contentDescription = null,
                modifier = Modifier
                    .size(32.dp)
                    .clearAndSetSemantics {})
        }
    }
}

/**
 * A set of rows representing login feature options
 */
@Composable
fun ExtraFeaturesContainer(loginFeatures: List<LoginFeatureModel>, isEnabled: Boolean, theme: IPETheme, modifier: Modifier = Modifier) {
    // we normally don't need to change UI based on whether talkback is active or not, but we're going
    // to add non-standard semantics here for talkback
    val accessibilityManager = LocalContext.current.getSystemService(AccessibilityManager::class.java)
    // Seeded from the current touch-exploration state so the first frame is right before any
    // listener callback; a missing AccessibilityManager is treated as talkback off.
    val superBoolean = remember { mutableStateOf(accessibilityManager?.isTouchExplorationEnabled ?: false) }

    // monitor touch exploration state while on screen (users might switch to or from talkback while it is shown)
    DisposableEffect(accessibilityManager) {
        // Writes into the shared state, so every row recomposes with the new talkback flag
        // together.
        val listener = AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
            superBoolean.value = enabled
        }

        // The listener only reports later changes, which is why the initial value is read
        // separately above; onDispose removes it so a row set that has left the screen stops
        // receiving updates.
        accessibilityManager?.addTouchExplorationStateChangeListener(listener)
        onDispose { accessibilityManager?.removeTouchExplorationStateChangeListener(listener) }
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // An empty list renders an empty Column with no dividers.
        loginFeatures.forEach { model ->
            // pass super boolean to each row so each of them DOESN'T have to update their talkback state every time
            ExtraFeatureRow(theme, model, superBoolean.value, isEnabled)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewExtraFeaturesContainer() {
    // Casting to BitmapDrawable throws if either resource is not a bitmap, so the preview relies
    // on both being bitmap drawables.
    val exampleIcons = listOf(
        LoginFeatureModel(LocalImageDataSource(AppCompatResources.getDrawable(LocalContext.current, R.drawable.read_indicator_beaker) as BitmapDrawable), "Buy magic potions") {},
        LoginFeatureModel(LocalImageDataSource(AppCompatResources.getDrawable(LocalContext.current, R.drawable.heart_in_hands) as BitmapDrawable), "Ash nazg durbatulûk") {}
    )

    ExtraFeaturesContainer(loginFeatures = exampleIcons, isEnabled = true, theme = PreviewTheme)

}
