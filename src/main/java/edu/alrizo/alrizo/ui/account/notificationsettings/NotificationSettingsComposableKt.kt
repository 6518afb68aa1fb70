/*
 * Renders a notification settings screen with Jetpack Compose. A stateful entry point observes the
 * view model's LiveData for the account header and the menu options. It passes plain values and a
 * click callback to a stateless overload, which draws the header, a divider and one clickable row
 * per option. A tap on a row sends that option back through the callback to viewModel.onClick. The
 * preview feeds sample data to the stateless overload inside the app theme.
 */
package edu.alrizo.alrizo.ui.account.notificationsettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewFontScale
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

import com.alrizo.patient.R

import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodySmall
import edu.alrizo.alrizo.theme.mcSansBodySmallBold
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.theme.mdsInverse
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity

@Composable
fun NotificationSettingsComposable(viewModel: NotificationSettingsViewModel) {
    Surface {
        // The empty-list initial value lets the first composition, before the LiveData emits, draw
        // no rows instead of handling null.
        val menuOptions by viewModel.secondaryMenuOptions.observeAsState(listOf())
        // The default AccountLabelAndIdentity() gives the header a non-null value before the first
        // emission. Which header lines show at that point depends on that default's fields.
        val accountIdentity by viewModel.accountIdentity.observeAsState(initial = AccountLabelAndIdentity())
        NotificationSettingsComposable(
            accountIdentity = accountIdentity,
            menuOptions = menuOptions,
        ) {
            // Forwards the tapped option to the view model. This is the only path by which a row
            // click leaves the UI.
            viewModel.onClick(it)
        }
    }
}

/**
 * This overload reads no view model state, only its arguments, so the preview can drive it with
 * fixed data.
 */
@Composable
fun NotificationSettingsComposable(
    accountIdentity: AccountLabelAndIdentity,
    menuOptions: List<NotificationSettingsMenuOption>,
    onClick: (NotificationSettingsMenuOption) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier.padding(top = 20.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each header line is drawn only when its value is non-null. The !! asserts what this
            // check has just established.
            if (accountIdentity.screenLabel != null) {
                Text(
                    modifier = Modifier.padding(start = 20.dp),
                    text = accountIdentity.screenLabel!!,
                    style = MaterialTheme.typography.mcSerifHeadlineMedium,
                    color = MaterialTheme.mds.textPrimary
                )
            }
            if (accountIdentity.identity != null) {
                Text(
                    modifier = Modifier.padding(start = 20.dp),
                    text = accountIdentity.identity!!,
                    style = MaterialTheme.typography.mcSansBodySmall,
                    color = MaterialTheme.mds.textPrimary
                )
            }
        }
        // Separates the header from the options. Each row also draws its own divider below itself,
        // so the list ends with a divider too.
        HorizontalDivider(
            modifier = Modifier,
            color = MaterialTheme.mds.layerSecondaryPressed
        )

        // Rows appear in list order, and all of them are composed at once rather than lazily. An
        // empty list leaves only the header and the divider.
        for (menuOption in menuOptions) {
            NotificationSettingsOption(
                option = menuOption,
                onClick = onClick
            )
        }
    }
}

@Composable
fun NotificationSettingsOption(option: NotificationSettingsMenuOption, onClick: (NotificationSettingsMenuOption) -> Unit) {
    // Modifier order matters here. Because clickable comes before padding, the whole row, padded
    // area included, responds to taps. Because background comes before padding, the colour fills
    // the padded area.
    Row(
        modifier = Modifier
            .clickable {
                onClick(option)
            }
            .fillMaxWidth()
            .heightIn(min = 88.dp)
            .background(MaterialTheme.mdsInverse.mcColorActionPrimaryInverseDefault)
            .padding(start = 24.dp, end = 16.dp, top = 16.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = option.title,
            style = MaterialTheme.typography.mcSansBodySmallBold
        )
        // The weighted Spacer takes all the leftover width, which pushes the chevron to the end of
        // the row whatever the title's length.
        Spacer(
            modifier = Modifier.weight(1f)
        )
        Image(
            painter = painterResource(id = R.drawable.alrizo_universal_general_icon_chevron_right),
            contentDescription = stringResource(id = R.string.content_description_chevron_icon_right),
            modifier = Modifier.size(18.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.mds.actionPrimaryDefault)
        )
    }
    // This is emitted after the Row in the caller's Column, so it stacks directly beneath each
    // option.
    HorizontalDivider(
        modifier = Modifier,
        color = MaterialTheme.mds.layerSecondaryPressed
    )
}


/**
 * Together these annotations render the screen at a 375 by 812 size and across font scales, light
 * and dark modes, and several screen sizes.
 */
@Preview(name = "Main", heightDp = 812, widthDp = 375)
@PreviewFontScale
@PreviewLightDark
@PreviewScreenSizes
@Composable
fun NotificationSettingsPreview() {
    // Wraps the content in the app theme so the theme values read through MaterialTheme are
    // supplied during preview.
    MayoTheme {
        Surface {
            NotificationSettingsComposable(
                accountIdentity = AccountLabelAndIdentity(
                    identity = "Pat Example",
                    screenLabel = "Settings"
                ),
                menuOptions = listOf(
                    NotificationSettingsMenuOption("Biometric Verification"),
                ),
                onClick = {}
            )
        }
    }
}
