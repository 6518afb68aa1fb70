/*
 * Shows the care options held by a view model as a scrolling list and sends each tap back to it.
 * The screen observes the view model's LiveData list and passes it, along with the view model's
 * `onOptionSelect`, to a stateless list composable. That list draws each option as a shadowed card
 * when its `primaryOption` flag is set, and as an underlined text link otherwise. Both row styles
 * call the same callback with their own option. The preview drives the same list with fixed data,
 * so it needs no view model.
 */
package edu.alrizo.alrizo.ui.appointments.getcare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse

@Composable
fun GetCareScreenComposable(viewModel: GetCareScreenViewModel) {
    // Observed options start out as an empty list until the view model publishes a value
    val getCareOptions = viewModel.getCareOptionsObservable.observeAsState(initial = emptyList())

    MayoTheme {
        Surface {
            GetCareOptionsList(getCareOptions.value, viewModel::onOptionSelect)
        }
    }
}

@Composable
fun GetCareOptionsList(options: List<GetCareNavOption>, onClick: (GetCareNavOption) -> Unit) {
    LazyColumn(
        modifier = Modifier.fillMaxHeight(),
        contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp),
        userScrollEnabled = true
    ) {
        // No key is passed, so items are identified by position. An empty list draws nothing. Each
        // item picks its style only from `primaryOption`.
        items(options) {
            if (it.primaryOption) GetCareOptionCard(option = it, onClick = onClick) else GetCareSecondaryOption(option = it, onClick = onClick)
        }
    }
}

@Composable
fun GetCareOptionCard(option: GetCareNavOption, onClick: (GetCareNavOption) -> Unit) {
    // Modifier order matters here. `clickable` comes first, so the whole shadowed area, padding
    // included, takes taps. `padding` comes last, so it insets the text inside the rounded
    // background rather than around it. `heightIn(88.dp)` sets a minimum height only, so a long
    // message makes the card taller.
    Column(
        Modifier
            .clickable { onClick(option) }
            .fillMaxWidth()
            .heightIn(88.dp)
            .shadow(
                elevation = 10.dp,
                ambientColor = MaterialTheme.mdsInverse.mcColorShadow,
                spotColor = MaterialTheme.mdsInverse.mcColorShadow
            )
            .background(
                MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault,
                RoundedCornerShape(8.dp)
            )
            .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = option.title,
                style = MaterialTheme.typography.mcSansHeadlineMedium
            )
            // Keeps a fixed 16dp gap between the title and the chevron, so the icon follows the
            // end of the title instead of sitting at the card's right edge.
            Spacer(Modifier.width(16.dp))
            Image(
                painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
                contentDescription = stringResource(R.string.content_description_chevron_icon_right),
                Modifier.size(18.dp),
                colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = option.message,
                style = MaterialTheme.typography.mcSansBodySmall
            )
        }
    }
    // This spacer is emitted after the Column inside the same list item, so the gap below each
    // card belongs to the card. Secondary links get no such gap.
    Spacer(Modifier.height(18.dp))
}

@Composable
fun GetCareSecondaryOption(
    option: GetCareNavOption,
    onClick: (GetCareNavOption) -> Unit
) {
    Row(
        modifier = Modifier.clickable { onClick(option) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The link label is looked up as a string resource from `optionID`, not taken from
        // `title`. The text is tinted with the same action color as the chevron beside it.
        Text(
            text = stringResource(id = option.optionID),
            color = MaterialTheme.mds.actionPrimaryDefault,
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.mcSansBodySmall
        )
        Spacer(Modifier.width(2.dp))
        Image(
            painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
            contentDescription = stringResource(R.string.content_description_chevron_icon_right),
            Modifier.size(18.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
        )
    }
}

@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
@Preview(name = "Main", heightDp = 812, widthDp = 375)
@Composable
fun GetCareComposablePreview() {
    // Both sample options share their title and message and differ only in the first argument,
    // which selects the card or link style.
    val primaryOption = GetCareNavOption(true, "Nav Option Title", "Nav Option Message", "", null)

    val secondaryOption = GetCareNavOption(false, "Nav Option Title", "Nav Option Message", "", null)

    MayoTheme {
        Surface {
            // Three primary entries followed by one secondary show how the list lays out repeated
            // cards and the secondary style; selection does nothing in the preview.
            GetCareOptionsList(listOf(primaryOption, primaryOption, primaryOption, secondaryOption)) {}
        }
    }
}
