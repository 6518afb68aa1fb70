/*
 * Renders an error or empty-state list item as a Compose ConstraintLayout: an icon, up to three
 * optional centered text lines and an optional action button, stacked top to bottom. The
 * composable builds its ConstraintSet from the private helpers below. Those helpers link each
 * child, by layout id, to its neighbour above and below, forming a vertical sequence between two
 * guidelines. Texts are resolved through format with the current context. Tapping the action maps
 * the item's actionId to a ViewHolderActionTag before the supplied callback receives the item.
 */
package edu.alrizo.alrizo.ui.home.viewholder

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.ConstraintSetScope
import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.ui.DataStateModel

/**
 * ConstraintLayout view composable.
 * @param item the item to show for the layout.
 */
@Composable
fun ErrorListItemComposableView(
    item: DataStateModel,
    height: Dp,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit
) {
    // The context is read here, in composable scope, so the content lambda can pass it to each
    // format call.
    val currentContext = LocalContext.current
    // Children are matched to this set only by their layoutId strings, so each id in
    // createConstraintSet must equal a layoutId used in assetsComposable.
    val constraintSet = ConstraintSet {
        createConstraintSet()
    }

    // If fromInt returns null for the item's actionId, the tap does nothing. Otherwise the whole
    // model, not just its id, goes to the callback as its Any argument.
    fun onActionClicked(model: DataStateModel, clickWithTag: (Any, ViewHolderActionTag) -> Unit) {
        ViewHolderActionTag.fromInt(model.actionId)?.let {
            clickWithTag.invoke(model, it)
        }
    }

    // The icon is always emitted, falling back to a default drawable when imageResourceId is null.
    // Each text and the action box are emitted only when their field is non-null. Because padding
    // follows size, the 128dp icon keeps its bottom 40dp empty, so the image draws at half opacity
    // within a 128 by 88dp area.
    val assetsComposable: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = item.imageResourceId ?: R.drawable.alrizo_universal_patient_icon_allergies),
            contentDescription = null,
            modifier = Modifier
                .size(128.dp)
                .alpha(0.5f)
                .padding(bottom = 40.dp)
                .layoutId("alertIcon"),
            colorFilter = ColorFilter.tint(color = Color(0xFF0057B8))
        )

        item.titleText?.let { title ->
            Text(
                text = title.format(currentContext),
                modifier = Modifier
                    .layoutId("titleText")
                    .widthIn(max = 300.dp),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
            )
        }

        item.subTitleText?.let { title ->
            Text(
                text = title.format(currentContext),
                modifier = Modifier
                    .layoutId("subTitleText")
                    .widthIn(max = 300.dp),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
        }

        item.messageText?.let { message ->
            Text(
                text = message.format(currentContext),
                modifier = Modifier
                    .layoutId("messageText")
                    .widthIn(max = 300.dp),
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }

        item.actionText?.let {
            // Clip comes before background so the blue fill gets the 10dp rounded corners.
            // Clickable is applied last, on the clipped box.
            Box(
                modifier = Modifier
                    .height(48.dp)
                    .fillMaxWidth()
                    .widthIn(max = 200.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF0057B8))
                    .layoutId("actionView")
                    .clickable { onActionClicked(item, onClickWithTag) },
                contentAlignment = Alignment.Center,
            ) {
                // This reads the same actionText that the outer let already found non-null.
                item.actionText?.let { actionText ->
                    Text(
                        text = actionText.format(currentContext),
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }

    // The caller's height fixes the layout height, and the guideline fractions are taken from it.
    // For example, 400dp puts the top guideline at 100dp and the bottom one at 380dp. The 30dp
    // start and end padding narrows the width the children are centered in.
    val sizeModifier: Modifier = Modifier
        .fillMaxWidth()
        .padding(start = 30.dp, end = 30.dp)
        .height(height)
    ConstraintLayout(
        constraintSet,
        modifier = sizeModifier,
        content = assetsComposable
    )
}

/**
 * Chains the icon, the texts and the action view vertically between a guideline
 * at 25% from the top and one at 5% from the bottom, each centered horizontally.
 */
private fun ConstraintSetScope.createConstraintSet() {
    val alertIcon = createRefFor("alertIcon")
    val titleText = createRefFor("titleText")
    val subTitleText = createRefFor("subTitleText")
    val messageText = createRefFor("messageText")
    val actionView = createRefFor("actionView")
    val topGuideline = createGuidelineFromTop(0.25f)
    val bottomGuideline = createGuidelineFromBottom(0.05f)

    // Each neighbouring pair is linked in both directions, such as icon bottom to title top and
    // title top to icon bottom. This mutual linking keeps the five views in one vertical sequence.
    constrain(alertIcon) {
        constrainAlertIcon(topGuideline, titleText)
    }

    constrain(titleText) {
        constrainTitleText(alertIcon, subTitleText)
    }

    constrain(subTitleText) {
        constrainSubTitleText(titleText, messageText)
    }

    constrain(messageText) {
        constrainMessageText(subTitleText, actionView)
    }

    constrain(actionView) {
        constrainActionView(messageText, bottomGuideline)
    }
}

/**
 * Start and end both link to the parent, which centers the icon horizontally. The same pattern is
 * used for every view below.
 */
private fun ConstrainScope.constrainAlertIcon(
    topGuideline: ConstraintLayoutBaseScope.HorizontalAnchor,
    titleText: ConstrainedLayoutReference
) {
    top.linkTo(topGuideline)
    bottom.linkTo(titleText.top, 30.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

private fun ConstrainScope.constrainTitleText(
    alertIcon: ConstrainedLayoutReference,
    subTitleText: ConstrainedLayoutReference
) {
    // The 30dp margin appears on both sides of the icon and title link.
    top.linkTo(alertIcon.bottom, 30.dp)
    bottom.linkTo(subTitleText.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/**
 * Title and subtitle use a 30dp margin only on the subtitle's top link.
 */
private fun ConstrainScope.constrainSubTitleText(
    titleText: ConstrainedLayoutReference,
    messageText: ConstrainedLayoutReference
) {
    top.linkTo(titleText.bottom, 30.dp)
    bottom.linkTo(messageText.top)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/**
 * Neither link between subtitle and message carries a margin, so these two sit with no gap, unlike
 * the other pairs.
 */
private fun ConstrainScope.constrainMessageText(
    subTitleText: ConstrainedLayoutReference,
    actionView: ConstrainedLayoutReference
) {
    top.linkTo(subTitleText.bottom)
    bottom.linkTo(actionView.top, 30.dp)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}

/**
 * The bottom links to the guideline 5% above the parent's bottom, which ends the sequence the
 * alert icon starts at the 25% guideline.
 */
private fun ConstrainScope.constrainActionView(
    messageText: ConstrainedLayoutReference,
    bottomGuideline: ConstraintLayoutBaseScope.HorizontalAnchor
) {
    top.linkTo(messageText.bottom, 30.dp)
    bottom.linkTo(bottomGuideline)
    start.linkTo(parent.start)
    end.linkTo(parent.end)
}
