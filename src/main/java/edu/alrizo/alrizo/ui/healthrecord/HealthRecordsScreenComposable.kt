/*
 * Shows health-record menu options as a vertical list of tappable cards and passes taps back to a
 * view model. HealthRecordsScreenComposable reads the view model's mhrMenu LiveData as Compose
 * state and gives each new list to HealthRecordScreenComposable. That composable draws one
 * shadowed card per option and calls its onClick callback with the tapped option. Because the list
 * composable takes only a list and a callback, the preview can drive it with a fixed sample list
 * and a handler that does nothing.
 */
package edu.alrizo.alrizo.ui.healthrecord

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import com.alrizo.patient.R
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * The list has a fixed height of 110dp per option plus 30dp, not a wrap-to-content height. For
 * example, 8 options give 910dp and an empty list gives 30dp. A card at its 88dp minimum plus its
 * 16dp spacer takes 104dp, and the content padding adds 24dp in total.
 */
@Composable
fun HealthRecordScreenComposable(mhrMenu: List<MhrMenuOption>, onClick: (MhrMenuOption) -> Unit) {
    // Height grows with the number of menu rows
    LazyColumn(
        modifier = Modifier.height(110.dp * mhrMenu.size + 30.dp),
        contentPadding = PaddingValues(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 4.dp)
    ) {
        // No key is given, so items are identified by position. Each option produces a card row
        // followed by a separate spacer.
        items(mhrMenu) { menuOption ->
            Row(
                modifier = Modifier
                    .clickable { onClick(menuOption) }
                    .fillMaxWidth()
                    .heightIn(88.dp)
                    .shadow(
                        10.dp,
                        ambientColor = MaterialTheme.mdsInverse.mcColorShadow,
                        spotColor = MaterialTheme.mdsInverse.mcColorShadow
                    )
                    .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault, RoundedCornerShape(8.dp))
                    .padding(start = 24.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The leading icon uses the option's own drawable and gets a content description
                // built from its title. The icon shares weighted space with the middle spacer and
                // the chevron.
                Image(
                    modifier = Modifier
                        .size(20.dp)
                        .weight(0.1f),
                    painter = painterResource(id = menuOption.iconResourceId),
                    contentDescription = "icon ${menuOption.title}",
                    colorFilter = ColorFilter.tint(MaterialTheme.mds.textPrimary)
                )
                Spacer(Modifier.width(16.dp))
                // fillParentMaxWidth comes from the lazy item scope and sizes the title to 70% of
                // the list's width, not the row's. The Row measures unweighted children first,
                // then splits the remaining width among the three 0.1f-weighted children.
                Text(text = menuOption.title,
                    style = MaterialTheme.typography.mcSansBodySmallBold,
                    modifier = Modifier.fillParentMaxWidth(0.7f))
                // This weighted spacer takes up the leftover width so the chevron is pushed toward
                // the card's end edge.
                Spacer(modifier = Modifier.weight(0.10f))
                // The trailing chevron is aligned to the end of its weighted slot. It is tinted
                // with the primary action color rather than the text color used for the leading
                // icon.
                Image(
                    modifier = Modifier
                        .size(18.dp)
                        .weight(0.1f),
                    painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
                    contentDescription = stringResource(id = R.string.content_description_chevron_icon_right),
                    alignment = Alignment.CenterEnd,
                    colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
                )
            }
            // This spacer is outside the Row, so it adds a 16dp gap between cards rather than
            // padding inside a card.
            Spacer(Modifier.size(16.dp))
        }
    }
}

/**
 * Each annotation adds more rendered variants of the same preview: light and dark themes, font
 * scales, and screen sizes.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@PreviewLightDark
@PreviewFontScale
@PreviewScreenSizes
@Composable
fun HealthRecordScreenPreview() {
    MayoTheme {
        // Sample menu of eight fixed entries; selecting an option does nothing.
        val menuItems = listOf(
            MhrMenuOption(
                title = "Check Symptoms",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.SYMPTOM_CHECKER),
                path = FeaturePathId.CHECKSYMPTOMS.path
            ),
            MhrMenuOption(
                title = "Test results",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.BEAKER),
                path = FeaturePathId.TESTRESULTS.path
            ),
            MhrMenuOption(
                title = "Clinical notes & documents",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.DOCUMENTS_CHECK),
                path = FeaturePathId.NOTESANDDOCUMENTS.path
            ),
            MhrMenuOption(
                title = "Medications & prescriptions",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.MEDICATION),
                path = FeaturePathId.MEDICATIONS.path
            ),
            MhrMenuOption(
                title = "Health profile",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.MEDICAL_CHART),
                path = FeaturePathId.HEALTHPROFILE.path
            ),
            MhrMenuOption(
                title = "Care plans",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.GIVING_CHARITY),
                path = FeaturePathId.CAREPLANS.path
            ),
            MhrMenuOption(
                title = "Manage health records",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.CLIPBOARD_MEDICAL_CROSS),
                path = FeaturePathId.MANAGEHEALTHRECORDS.path
            ),
            MhrMenuOption(
                title = "Research studies",
                iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.MICROSCOPE),
                path = FeaturePathId.RESEARCHSTUDIES.path
            ),
        )
        // With eight options, the list's fixed height is 110 × 8 + 30 = 910dp, which is taller
        // than the 812dp main preview.
        HealthRecordScreenComposable(
            mhrMenu = menuItems,
            onClick = { })
    }
}

@Composable
fun HealthRecordsScreenComposable(viewModel: HealthRecordScreenViewModel) {
    // Surface supplies the background and content color behind the list.
    Surface {
        // The list starts as an empty list, so it shows no cards and is 30dp tall until the
        // LiveData emits a value. Each new emission causes recomposition with the new menu.
        val mhrMenu = viewModel.mhrMenu.observeAsState(listOf()).value
        // Each tap is passed straight to the view model with the tapped option, and what happens
        // next is up to the view model.
        HealthRecordScreenComposable(mhrMenu) { menuOption ->
            viewModel.onClick(menuOption)
        }
    }
}
