/*
 * Draws the home screen's appointment card in Jetpack Compose from a HomeAppointmentsItem, passing
 * one click callback down to every tappable piece. The entry point hands a non-null item to
 * HomeAppointmentsCard, which stacks an optional header, an optional in-progress section and an
 * optional next-appointment section inside one raised, rounded panel. Both appointment sections
 * reuse the same blocks in the same order: a date block, a person row, a link cell, and a check-in
 * cell with an optional addendum. Only the next-appointment section adds a location link. Every
 * click reports the tapped data object with ViewHolderActionTag.UNDEFINED, so the receiver must
 * tell clicks apart by the object itself. Most null inputs drop the affected element or fall back
 * to an empty string.
 */
package edu.alrizo.alrizo.ui.home.appointments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mcSansBodyXsmallBold
import edu.alrizo.alrizo.theme.mcSansButtonSmall
import edu.alrizo.alrizo.theme.mcSansHeadlineLarge
import edu.alrizo.alrizo.theme.mcSerifHeadlineLarge
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.home.appointments.models.ActionButtonCellData
import edu.alrizo.alrizo.ui.home.appointments.models.ActionCellData
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentAction
import edu.alrizo.alrizo.ui.home.appointments.models.AppointmentHeaderData
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhenType
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhereType
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsWhoType
import edu.alrizo.alrizo.ui.home.util.GlideImage
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * Entry point for the card. A null item emits nothing, so the slot takes no space, and
 * onClickWithTag is handed unchanged to every clickable descendant.
 */
@Composable
fun HomeAppointmentsComposable(
    item: HomeAppointmentsItem?,
    onClickWithTag: (clickedItem: Any, viewHolderActionTag: ViewHolderActionTag) -> Unit
){
    item?.let {
        HomeAppointmentsCard(item, onClickWithTag)
    }
}

/**
 * Underlined text link followed by a chevron. The whole row is one click target, so tapping the
 * text, the gap or the icon fires the same callback.
 */
@Composable
fun ActionCell(
    data: ActionCellData?,
    onClickWithTag: (clickedItem: Any, viewHolderActionTag: ViewHolderActionTag) -> Unit
){
    // A null cell draws nothing. This is why the in-progress and next-appointment sections can
    // pass their actionData through without checking it first.
    if(data != null) {
        Row(
            modifier = Modifier
                .clickable {
                    // The ActionCellData object itself is the clicked item, and the tag is always
                    // UNDEFINED. The handler has to work out which action was meant from the data.
                    onClickWithTag(data, ViewHolderActionTag.UNDEFINED)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // formatted returns a nullable string, so the empty-string fallback keeps Text from
            // receiving null.
            Text(
                text = data.actionTitle.formatted(LocalContext.current) ?: "",
                color = MaterialTheme.mds.actionPrimaryDefault,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.mcSansBodySmall
            )
            // The 4dp gap separates the link text from the 14dp chevron. Both are vertically
            // centred by the row.
            Spacer(modifier = Modifier.width(4.dp))
            Image(
                painter = painterResource(id = remember { R.drawable.alrizo_universal_general_icon_chevron_right }),
                contentDescription = stringResource(id = R.string.content_description_chevron_icon_right),
                Modifier.size(14.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
            )
        }
    }
}

/**
 * Check-in block with two independent optional parts: a status line from actionTitle and a
 * full-width button from buttonTitle. Either part, both or neither may appear.
 */
@Composable
fun CheckInActionCell(
    data: ActionButtonCellData?,
    onClickWithTag: (clickedItem: Any, viewHolderActionTag: ViewHolderActionTag) -> Unit
){
    // A null cell emits nothing. The in-progress and next-appointment sections rely on this when
    // they pass checkInData and its addendum without a null check.
    if(data != null) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The status line and its 14dp top spacer appear only when actionTitle is set. Without
            // a title, the button can sit directly at the top.
            data.actionTitle?.let {
                Spacer(modifier = Modifier.height(14.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkmark appears only for a completed step, and its 10dp spacer is
                    // inside the same branch. An incomplete title therefore starts flush at the
                    // left edge.
                    if(data.isComplete) {
                        Image(
                            painter = painterResource(id = IconManager.getResourceIdWithPlaceholder(
                                IconId.SELECTED)),
                            contentDescription = stringResource(id = R.string.content_description_checkmark_icon),
                            Modifier.size(24.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                    }
                    Text(
                        text = data.actionTitle.formatted(LocalContext.current) ?: "",
                        style = MaterialTheme.typography.mcSansBodySmall
                    )
                }
            }

            // The button and its 10dp spacer appear only when buttonTitle is set. Inside this
            // block, it refers to the button title, and its stringId supplies the label.
            data.buttonTitle?.let {
                Spacer(modifier = Modifier.height(10.dp))
                // The button sends the whole ActionButtonCellData with the UNDEFINED tag. It is
                // disabled only when action equals BLOCKED_ACTION, and it then uses the disabled
                // container colour. Any other action value, including one with no handler, leaves
                // the button enabled.
                Button(
                    onClick = { onClickWithTag(data, ViewHolderActionTag.UNDEFINED) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    enabled = data.action != AppointmentAction.BLOCKED_ACTION,
                    colors =
                        ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.mds.actionPrimaryDefault,
                            disabledContainerColor = MaterialTheme.mds.iconInteractiveDisabled
                        )
                ) {
                    Text(
                        text = stringResource(id = it.stringId),
                        color = MaterialTheme.mds.textButtonPrimary,
                        style = MaterialTheme.typography.mcSansButtonSmall
                    )
                }
            }
        }
    }
}

/**
 * Person row: a 32dp circular avatar followed by a column with a bold headline and up to two
 * subtitles. A null type still draws the placeholder avatar and an empty headline.
 */
@Composable
fun HomeAppointmentsAppointmentComponent(
    type: HomeAppointmentsWhoType?
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(10.dp))

        // With no image URL, or no type at all, the physician placeholder icon from IconManager is
        // used. Otherwise the URL is loaded remotely through ImageFromGlide.
        if(type?.imageURL == null) {
            ImageFromRes(resId = IconManager.getResourceIdWithPlaceholder(
                IconId.PERSON_PHYSICIAN))
        } else {
            ImageFromGlide(type?.imageURL)
        }
        Spacer(modifier = Modifier.width(16.dp))
        Column(
            modifier = Modifier
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The headline is always emitted, even as an empty string, so the row keeps a text
            // line next to the avatar.
            Text(
                text = type?.headline ?: "",
                style = MaterialTheme.typography.mcSansBodySmallBold
            )
            // subTitle1 sits directly under the headline with no spacer. subTitle2 below gets a
            // 6dp gap.
            type?.subTitle1?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.mcSansBodySmall
                )
            }
            type?.subTitle2?.let {
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    // subTitle2 holds either a string resource or plain text
                    text = if (it is VarArgResourceString) stringResource(id = it.stringId) else it as String,
                    style = MaterialTheme.typography.mcSansBodySmall
                )
            }
        }
    }
}

/**
 * Lays out the card. The outer column adds 10dp padding on the sides and top, plus a 20dp spacer.
 * The inner column is the visible panel: an 8dp shadow, an 8dp rounded background and asymmetric
 * padding of 24dp on the left and 16dp elsewhere.
 */
@Composable
fun HomeAppointmentsCard(
    homeAppointmentsItem: HomeAppointmentsItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit
) {
    Column(
        modifier = Modifier
            .padding(start = 10.dp, end = 10.dp, top = 10.dp, bottom = 0.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(20.dp))
        // offset moves the panel up 50dp when it is drawn, but not when it is measured. Its top
        // therefore lands 20dp above the outer column's top (10dp padding + 20dp spacer − 50dp),
        // overlapping whatever is above. The space reserved below the panel in layout is not
        // reclaimed. The graphicsLayer with clip = false keeps the shifted shadow and content from
        // being cut at this layer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .offset(y = (-50).dp)
                .graphicsLayer { clip = false }
                .wrapContentHeight()
                .shadow(
                    elevation = 8.dp,
                    ambientColor = MaterialTheme.mds.borderPrimaryDefault,
                    spotColor = MaterialTheme.mds.borderPrimaryDefault
                )
                .background(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault
                )
                .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The three sections are independent and appear in a fixed order: header, in progress,
            // next. Each is drawn only when its field on the item is non-null.
            homeAppointmentsItem.appointmentHeader?.let { appointmentHeader ->
                HomeAppointmentsHeaderComponent(appointmentHeader, onClickWithTag)
            }
            homeAppointmentsItem.inProgressAppointment?.let {
                // The whole item is passed rather than the unwrapped inProgressAppointment. The
                // component reads that field again through safe calls.
                HomeAppointmentsInProgressComponent(
                    homeAppointmentsItem,
                    onClickWithTag
                )
            }
            homeAppointmentsItem.nextAppointment?.let {
                HomeAppointmentsNextAppointmentComponent(homeAppointmentsItem, onClickWithTag)
            }
        }
    }
}

/**
 * Two-row date block. The left column holds the short month above the day number, both centred.
 * The right column holds the title above the bold subtitle.
 */
@Composable
fun HomeAppointmentsDateTypeComponent(
    type: HomeAppointmentsWhenType?
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In each row, the weights split the width left after the 6dp spacer in a 0.15 : 0.85
            // ratio. For example, a 300dp row leaves 294dp, giving about 44.1dp for the month or
            // day and 249.9dp for the text. Both rows use the same ratio, so the day sits under
            // the month and the subtitle under the title.
            Box(
                modifier = Modifier
                    .weight(0.15f),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = type?.shortMonth ?: "",
                    modifier = Modifier.fillMaxWidth(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.mcSansBodyXsmallBold
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .weight(0.85f),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = type?.title ?: "",
                    style = MaterialTheme.typography.mcSansBodySmall
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .weight(0.15f),
                contentAlignment = Alignment.TopStart
            ) {
                // The day uses the large headline style, while the month above uses extra-small
                // bold. The day column stays the same 0.15 share, so a wide day string is confined
                // to it rather than widening it.
                Text(
                    text = type?.day ?: "",
                    modifier = Modifier.fillMaxWidth(1f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.mcSansHeadlineLarge
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .weight(0.85f),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = type?.subTitle ?: "",
                    style = MaterialTheme.typography.mcSansBodySmallBold
                )
            }
        }
    }
}

/**
 * Header shown at the top of the panel: a serif headline, an optional link cell and a 1dp
 * full-width divider that closes the header.
 */
@Composable
fun HomeAppointmentsHeaderComponent(
    appointmentHeaderData: AppointmentHeaderData,
    onClickWithTag: (clickedItem: Any, viewHolderActionTag: ViewHolderActionTag) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = appointmentHeaderData.upcomingHeader.formatted(LocalContext.current) ?: "",
            style = MaterialTheme.typography.mcSerifHeadlineLarge
        )

        Spacer(modifier = Modifier.height(16.dp))

        // The 16dp space above and the 14dp space below are emitted even when upcomingActionCell
        // is null, so the divider position depends only on the headline.
        appointmentHeaderData.upcomingActionCell?.let { data ->
            ActionCell(data, onClickWithTag)
        }

        Spacer(modifier = Modifier.height(14.dp))
        // A Spacer with a background serves as the divider. Its 1dp height and full width make it
        // a horizontal rule in the inverse disabled-container colour.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(MaterialTheme.mdsInverse.mcColorIconInteractiveInverseContainerDisabled)
        )
    }
}

/**
 * Section for an appointment already under way. It has a timelapse icon and header line, then a
 * date block, a person row, a link cell and the check-in cell with an optional addendum. The
 * caller only draws it when inProgressAppointment is non-null.
 */
@Composable
fun HomeAppointmentsInProgressComponent(
    homeAppointmentsItem: HomeAppointmentsItem,
    onClickWithTag: (Any, ViewHolderActionTag) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The timelapse icon has a null content description, so accessibility services skip it
            // and read only the header text beside it.
            Image(
                painter = painterResource(id = R.drawable.alrizo_universal_general_icon_timelapse),
                contentDescription = null,
                Modifier.size(18.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = homeAppointmentsItem.inProgressAppointment?.cellHeader.formatted(LocalContext.current) ?: "",
                style = MaterialTheme.typography.mcSansBodySmallBold
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Each sub-block receives a possibly null piece of the appointment. Each handles null
        // itself, by drawing fallbacks or nothing, so no further checks are needed here.
        HomeAppointmentsDateTypeComponent(homeAppointmentsItem.inProgressAppointment?.whenType)

        Spacer(modifier = Modifier.height(16.dp))

        HomeAppointmentsAppointmentComponent(homeAppointmentsItem.inProgressAppointment?.whoType)

        Spacer(modifier = Modifier.height(10.dp))

        ActionCell(homeAppointmentsItem.inProgressAppointment?.actionData, onClickWithTag)

        CheckInActionCell(homeAppointmentsItem.inProgressAppointment?.checkInData, onClickWithTag)

        // The addendum is a second ActionButtonCellData nested inside checkInData. It is drawn
        // with the same check-in cell directly below the main one and reports itself, not its
        // parent, when clicked.
        if (homeAppointmentsItem.inProgressAppointment?.checkInData?.addendumCell != null) {
            CheckInActionCell(homeAppointmentsItem.inProgressAppointment?.checkInData?.addendumCell, onClickWithTag)
        }

    }
}



/**
 * Section for the next scheduled appointment. It matches the in-progress section except that it
 * has no header icon, uses 14dp of top space instead of 16dp, and adds a location link between the
 * person row and the action cells.
 */
@Composable
fun HomeAppointmentsNextAppointmentComponent(
    homeAppointmentsItem: HomeAppointmentsItem,
    onClickWithTag: (clickedItem: Any, viewHolderActionTag: ViewHolderActionTag) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = homeAppointmentsItem.nextAppointment?.cellHeader.formatted(LocalContext.current) ?: "",
            style = MaterialTheme.typography.mcSansBodySmallBold
        )

        Spacer(modifier = Modifier.height(16.dp))

        HomeAppointmentsDateTypeComponent(homeAppointmentsItem.nextAppointment?.whenType)

        Spacer(modifier = Modifier.height(16.dp))

        HomeAppointmentsAppointmentComponent(homeAppointmentsItem.nextAppointment?.whoType)

        Spacer(modifier = Modifier.height(10.dp))

        // The location link and the 20dp gap after it appear together only when whereType is set.
        // Otherwise the link cell follows the person row with just the 10dp space above.
        homeAppointmentsItem.nextAppointment?.whereType?.let {
            HomeAppointmentsWhereZone(it, onClickWithTag)

            Spacer(modifier = Modifier.height(20.dp))
        }

        // The link cell, check-in cell and addendum are each null-safe and are drawn in that fixed
        // order. A missing piece simply closes the gap.
        ActionCell(homeAppointmentsItem.nextAppointment?.actionData, onClickWithTag)

        CheckInActionCell(homeAppointmentsItem.nextAppointment?.checkInData, onClickWithTag)

        if (homeAppointmentsItem.nextAppointment?.checkInData?.addendumCell != null) {
            CheckInActionCell(homeAppointmentsItem.nextAppointment?.checkInData?.addendumCell, onClickWithTag)
        }
    }
}


/**
 * Location row: an indented 28dp location icon and an underlined, link-styled address. An unset
 * location shows as empty text.
 */
@Composable
fun HomeAppointmentsWhereZone(
    whereType: HomeAppointmentsWhereType,
    onClickWithTag: (Any,ViewHolderActionTag) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(10.dp))
        Image(
            painter = painterResource(id = IconManager.getResourceIdWithPlaceholder(IconId.LOCATION)),
            contentDescription = stringResource(id = R.string.content_desc_location_icon),
            Modifier.size(28.dp),
            contentScale = ContentScale.Inside
        )

        Spacer(modifier = Modifier.width(16.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text is always clickable, but the callback fires only when whereType.action is
            // non-null. Tapping a location without an action does nothing, even though it is
            // styled as a link.
            Text(
                text = whereType.location ?: "",
                modifier = Modifier
                    .clickable {
                        whereType.action?.let {
                            // The whole HomeAppointmentsWhereType is reported, not the action
                            // value, again with the UNDEFINED tag.
                            onClickWithTag(whereType, ViewHolderActionTag.UNDEFINED)
                        }
                    },
                color = MaterialTheme.mds.actionPrimaryDefault,
                textDecoration = TextDecoration.Underline,
                style = MaterialTheme.typography.mcSansBodySmall
            )
        }
    }
}

/**
 * Remote avatar in a 32dp light-grey circle. A null URL leaves just the grey circle.
 */
@Composable
fun ImageFromGlide(
    imageUrl: String?
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The clip comes before the background and the child image. The circle therefore masks
        // both the grey fill and the enlarged image.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color.LightGray),
            contentAlignment = Alignment.Center
        ) {
            imageUrl?.let {
                // The image is scaled to 1.3× and moved 3dp down, so it overfills the circle and
                // the clip crops its edges. The visible part is biased toward the upper portion of
                // the picture.
                GlideImage(
                    url = imageUrl,
                    modifier = Modifier
                        .scale(1.3f)
                        .offset(y = 3.dp),
                    contentDescription = stringResource(id = R.string.content_desc_care_provider_image),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Local avatar drawn in the same 32dp light-grey circle as the remote one, so both kinds line up
 * in the person row.
 */
@Composable
fun ImageFromRes(
    resId: Int
){
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color.LightGray),
            contentAlignment = Alignment.Center
        ) {

            // The 28dp box with ContentScale.Inside never enlarges the drawable. A small icon
            // keeps its size, with a grey ring at least 2dp wide around it. The content
            // description always names a physician icon, whatever resId is passed.
            Image(painter = painterResource(id = resId),
                contentDescription = stringResource(id = R.string.content_desc_physician_icon),
                Modifier.size(28.dp),
                contentScale = ContentScale.Inside)
        }
    }
}

/**
 * The stacked preview annotations render this function across screen sizes, font scales, and light
 * and dark themes. Having no parameters makes it a separate overload of
 * HomeAppointmentsComposable, so it does not clash with the entry point.
 */
@Preview(name = "Home Appointments", widthDp = 375, heightDp = 812)
@PreviewScreenSizes
@PreviewFontScale
@PreviewLightDark
@Composable
fun HomeAppointmentsComposable(){
    MayoTheme {
    }
}
