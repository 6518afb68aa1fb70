/*
 * Renders a health record menu screen in two layers: a view-model-bound entry observes LiveData
 * for the menu options and the account identity, then passes their current values to a stateless
 * overload of the same name. The stateless overload draws ScreenHeader, a divider and a list with
 * one HealthRecordSecondaryMenuItem per option. A click on an item travels back up through the
 * onClick lambda to viewModel.onClick. The preview drives the stateless overload with fixed sample
 * data, so it needs no view model.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity
import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption
import edu.alrizo.alrizo.utility.icons.IconManager

@Composable
fun HealthRecordSecondaryComposable(
    viewModel: HealthRecordSecondaryViewModel
) {

    Surface {

        // Until the LiveData emits, the menu is an empty list, so the list below gets zero height
        // and shows no rows.
        val menuState = viewModel.mhrMenu.observeAsState(listOf())

        val mhrMenuList = menuState.value

        // Before the first emission the header renders a default-constructed
        // AccountLabelAndIdentity.
        val identityLabel = viewModel.accountIdentity.observeAsState(AccountLabelAndIdentity())

        val identityLabelVal = identityLabel.value

        // Parameter types select the stateless overload, so reads of the observed state happen
        // here and trigger recomposition when either stream changes.
        HealthRecordSecondaryComposable(
            identityLabelVal
            ,mhrMenuList
            ,{ menuOption ->
               viewModel.onClick(menuOption)
            }

        )
    }
}

@Composable
fun HealthRecordSecondaryComposable(
    identity: AccountLabelAndIdentity,
    mhrMenu: List<MhrMenuOption>,
    onClick: (MhrMenuOption) -> Unit
) {
    // The LazyColumn sits inside a plain Column, so it gets an explicit height of 108 dp per item;
    // with a list of 3 options that is 324 dp. An empty list gives zero height and no rows.
    // Rows taller than that can be scrolled into view within the list.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        ScreenHeader(identity)

        HorizontalDivider(color = MaterialTheme.mds.layerSecondaryPressed)

        // The list is sized for every menu item, and scrolling reaches any rows that run taller
        LazyColumn(
            userScrollEnabled =true,
            contentPadding = PaddingValues(0.dp, 0.dp, 0.dp, 4.dp),
            modifier = Modifier.height(108.dp * mhrMenu.size),
        ) {
            // Rows have no explicit key, so each one is identified by its position in mhrMenu.
            items(mhrMenu) { menuOption ->

                HealthRecordSecondaryMenuItem(
                    menuOption
                ) { clickMenuOption ->
                    onClick(clickMenuOption)
                }
            }
        }
    }
}

@Composable
fun ScreenHeader(identity: AccountLabelAndIdentity) {
    Column(
        modifier = Modifier.padding(top = 20.dp, bottom = 20.dp)
    ) {
        // A null screenLabel drops this line entirely, but the Column keeps its 20 dp top and
        // bottom padding even when both lines are null.
        identity.screenLabel?.let { screenLabel ->
            Text(
                screenLabel,
                modifier = Modifier.padding(start = 20.dp),
                color = MaterialTheme.mds.textPrimary,
                style = MaterialTheme.typography.mcSerifHeadlineMedium
            )
        }

        // The identity line is likewise shown only when non-null, and it always follows the label.
        identity.identity?.let { identityText ->
            Text(
                identityText,
                modifier = Modifier.padding(start = 20.dp),
                color = MaterialTheme.mds.textPrimary,
                style = MaterialTheme.typography.mcSansBodySmall
            )
        }
    }
}

/**
 * The stacked annotations render this preview across several font scales, light and dark modes,
 * and screen sizes.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Composable
fun HealthRecordSecondaryPreview() {
    MayoTheme {
        // With one sample option the list is 108 dp tall, and the click lambda ignores its
        // argument.
        HealthRecordSecondaryComposable(
            AccountLabelAndIdentity("Mayo Mail Banking", null),
            listOf(
                MhrMenuOption("Test Title", IconManager.placeholderResourceId, null),
            ),
            { menuOption ->
              Unit
            }
        )
    }
}
