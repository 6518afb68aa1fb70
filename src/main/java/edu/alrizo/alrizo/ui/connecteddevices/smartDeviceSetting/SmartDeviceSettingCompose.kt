/*
 * Renders a smart-device notification settings screen in Jetpack Compose: a toggle section fed by
 * a view model, and an instructions screen that sends the user to system settings.
 * SmartDeviceSettingCompose observes the view model's LiveData, copies the observed checked value
 * into screenData.isChecked, and then builds SmartDeviceSettingContent inside MayoTheme.
 * ToggleViewCompose shows isChecked in a Switch. A tap never sets that flag here; it goes through
 * onToggleClicked to screenData.onToggleClick. SettingsInstructionsCompose lays out two numbered
 * steps above a pinned button that calls launchSettings. Two previews build
 * SmartDeviceSettingsData from resource strings and the view model's mock instruction data.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import edu.alrizo.alrizo.R
import edu.alrizo.alrizo.extension.format
import edu.alrizo.alrizo.theme.MayoTheme
import edu.alrizo.alrizo.theme.mcSansBodyXsmall
import edu.alrizo.alrizo.theme.mcSansCaptionXsmall
import edu.alrizo.alrizo.theme.mcSansHeadlineLarge
import edu.alrizo.alrizo.theme.mcSansHeadlineMedium
import edu.alrizo.alrizo.theme.mcSansNavSmall
import edu.alrizo.alrizo.theme.mcSansNavXsmall
import edu.alrizo.alrizo.theme.mcSerifHeadlineMedium
import edu.alrizo.alrizo.theme.mds
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconManager

/**
 * Entry composable for the screen. It recomposes whenever either observed LiveData changes, and on
 * each pass it writes the latest checked value into screenData before the content is built.
 */
@Composable
fun SmartDeviceSettingCompose(
    viewModel: SmartDeviceSettingViewModel,
) {
    // isChecked is assigned on this object below, so anything else that holds the same screenData
    // sees the change too.
    val screenData: SmartDeviceSettingsData = viewModel.screenData
    // observeAsState keeps a subscription only while this composable is in composition.
    // SmartDeviceSettingContent receives the State object itself, not its unwrapped value.
    val notificationStatus = viewModel.notificationStatus.observeAsState()
    // Holds null until isCheckedState has a value, because observeAsState is given no initial
    // value here.
    val checked = viewModel.isCheckedState.observeAsState().readCheckedState()

    // A null leaves isChecked as it was. For example, if isCheckedState emits true, isChecked
    // becomes true before the content below reads it.
    checked?.let {
        screenData.isChecked = it
    }

    MayoTheme {
        // SmartDeviceSettingContent is made here with the current state and invoked as the
        // Surface's content, so it is rebuilt on each recomposition.
        Surface { SmartDeviceSettingContent(notificationStatus, screenData)() }
    }
}

/**
 * Full-screen guide with two numbered steps that show how the setting looks, plus a bottom button
 * that opens settings through instructionData.launchSettings.
 */
@Composable
fun SettingsInstructionsCompose(
    instructionData: InstructionData,
) {
    // Resolves instructionData.icon to a drawable resource id through IconManager for the
    // painterResource call in the title row.
    val icon = IconManager.getResourceIdWithPlaceholder(instructionData.icon)
    // The Scaffold's inner padding is applied first to the content column, so the steps are not
    // drawn under the bottom button bar.
    Scaffold(
        bottomBar = {
            Column(
                modifier = Modifier.fillMaxWidth()
                    .padding(
                        bottom = 32.dp,
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The button's content lambda has a RowScope receiver.
                // SettingsInstructionsButtonContent returns a function that is called here with
                // that scope as this.
                Button(onClick = { instructionData.launchSettings() },
                    modifier = Modifier.fillMaxWidth()
                        .padding(
                            horizontal = 24.dp,
                        ),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.mds.actionPrimaryDefault),
                    content = { SettingsInstructionsButtonContent(instructionData)(this) }
                )
            }
        },
        content = { paddingValue ->
            // instruction info only
            Column(
                modifier = Modifier.padding(paddingValue)
                    .padding(horizontal = 24.dp)
                    .padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.padding(bottom = 16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // A fixed 32dp icon to the left of the title, top-aligned with it.
                    Image(
                        painter = painterResource(icon),
                        contentDescription = "",
                        modifier = Modifier.size(32.dp)
                    )
                    // VarArgResourceString values are resolved through format with the current
                    // context, so they follow the device's locale resources.
                    Text(
                        text = instructionData.title.format(LocalContext.current),
                        style = MaterialTheme.typography.mcSerifHeadlineMedium,
                        color = MaterialTheme.mds.textPrimary
                    )
                }
                // The card behind both steps. The background comes before the bottom padding, so
                // the 16dp gap sits inside the tinted, 16dp-rounded area.
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .background(
                            color = MaterialTheme.mds.borderTertiaryDefault,
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Insets both steps 16dp from the card's left and right edges. The background
                    // boxes inside stay within this inset.
                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // stepOne is a pair: first is the step marker shown as plain text, and
                        // second is the instruction resource, formatted here.
                        StepViewCompose(
                            step = instructionData.stepOne.first,
                            instruction = instructionData.stepOne.second.format(LocalContext.current)
                        )
                        // A mock of the settings entry. instructionLabel.first is the label, and
                        // instructionLabel.second sits beneath it in the primary action color.
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .background(
                                    color = MaterialTheme.mds.backgroundPrimary,
                                    shape = RoundedCornerShape(8.dp)
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = instructionData.instructionLabel.first.format(LocalContext.current),
                                modifier = Modifier.padding(horizontal = 16.dp)
                                    .padding(top = 16.dp),
                                style = MaterialTheme.typography.mcSansNavSmall,
                            )
                            Text(
                                text = instructionData.instructionLabel.second.format(LocalContext.current),
                                modifier = Modifier.padding(horizontal = 16.dp)
                                    .padding(bottom = 16.dp),
                                style = MaterialTheme.typography.mcSansNavXsmall,
                                color = MaterialTheme.mds.actionPrimaryDefault
                            )
                        }
                        // A Spacer has no content of its own, so padding of 8dp on every side
                        // makes it 16dp tall between the two steps.
                        Spacer(modifier = Modifier.padding(8.dp))
                        StepViewCompose(
                            step = instructionData.stepTwo.first,
                            instruction = instructionData.stepTwo.second.format(LocalContext.current)
                        )
                        // A second mock row that repeats the same label beside a switch. The
                        // horizontal padding comes after the background, so it insets the text and
                        // switch inside the rounded box.
                        Row(
                            modifier = Modifier.fillMaxWidth()
                                .background(
                                    color = MaterialTheme.mds.backgroundPrimary,
                                    shape = RoundedCornerShape(8.dp)
                                )
                                .padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) lets the label take all the width left over, which pushes
                            // the switch to the row's end.
                            Text(
                                text = instructionData.instructionLabel.first.format(LocalContext.current),
                                modifier = Modifier.weight(1f)
                                    .padding(vertical = 24.dp),
                                style = MaterialTheme.typography.mcSansNavSmall
                            )
                            // Disabled sample of the toggle as it should look once turned on
                            Switch(
                                checked = true,
                                onCheckedChange = {},
                                enabled = false,
                                colors = SwitchDefaults.colors(
                                    disabledCheckedThumbColor = MaterialTheme.mds.backgroundPrimary,
                                    disabledCheckedTrackColor = MaterialTheme.mds.actionPrimaryDefault)
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Header, subtitle and a push-notification row with a live Switch, followed by a full-width
 * divider under the padded block.
 */
@Composable
fun ToggleViewCompose(screenData: SmartDeviceSettingsData) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = screenData.title.format(LocalContext.current),
                modifier = Modifier.padding(bottom = 12.dp),
                style = MaterialTheme.typography.mcSansHeadlineMedium,
                color = MaterialTheme.mds.textPrimary,
            )
            Text(
                text = screenData.subTitle.format(LocalContext.current), modifier = Modifier.padding(bottom = 12.dp),
                style = MaterialTheme.typography.mcSansBodyXsmall,
                color = MaterialTheme.mds.textPrimary,
            )
            Row(
                modifier = Modifier.fillMaxWidth()
                    .background(
                        color = MaterialTheme.mds.backgroundPrimary,
                        shape = RoundedCornerShape(8.dp)
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = screenData.pushNotificationLabel.format(LocalContext.current),
                    modifier = Modifier.weight(1f).padding(vertical = 24.dp),
                    style = MaterialTheme.typography.mcSansBodyXsmall,
                    color = MaterialTheme.mds.textPrimary,
                )
                // Read once per composition. The Switch keeps no state of its own, so it shows
                // this value until a recomposition reads a new isChecked.
                val checked = screenData.isChecked
                // Off uses the disabled action color for the track, while on uses the primary
                // action color. The thumb is the background color in both states, and thumbContent
                // is empty.
                Switch(checked = checked, onCheckedChange = {
                    onToggleClicked(screenData, it)
                }, thumbContent = {}, colors = SwitchDefaults.colors(
                    checkedThumbColor = MaterialTheme.mds.backgroundPrimary,
                    checkedTrackColor = MaterialTheme.mds.actionPrimaryDefault,
                    uncheckedThumbColor = MaterialTheme.mds.backgroundPrimary,
                    uncheckedTrackColor = MaterialTheme.mds.actionPrimaryDisabled)
                )
            }
        }
        // Placed outside the padded column, so the divider spans the full width.
        HorizontalDivider()
    }
}

/**
 * One numbered step: a large step marker followed by smaller instruction text. Top and bottom
 * padding of 16dp each space consecutive steps 32dp apart.
 */
@Composable
fun StepViewCompose(step: String, instruction: String) {
    Row(
        modifier = Modifier
            .padding(top = 16.dp)
            .padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ){
        Text(text = step, style = MaterialTheme.typography.mcSansHeadlineLarge)
        Text(text = instruction, modifier = Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.mcSansCaptionXsmall)
    }

}

/**
 * Hands the whole screenData object to its onToggleClick callback. Whatever that callback does
 * decides whether isChecked changes and the Switch moves.
 */
fun onToggleClicked(screenData: SmartDeviceSettingsData, checkState: Boolean) {
    screenData.onToggleClick.invoke(screenData)
}

/**
 * Returns the State's current value. A call made during composition therefore subscribes the
 * caller to later changes.
 */
fun State<SmartDeviceSettingViewModel.NotificationStatus?>.readValue(): SmartDeviceSettingViewModel.NotificationStatus? {
    return value
}

/**
 * Same as readValue, but for the checked flag. SmartDeviceSettingCompose uses it to unwrap the
 * observed isCheckedState.
 */
fun State<Boolean?>.readCheckedState(): Boolean? {
    return value
}

/**
 * Preview on a 375 by 812 dp canvas. The full SmartDeviceSettingsData is built here only to take
 * its instructionData, which is the view model's mock.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
fun SettingInstructionPreview() {
    MayoTheme(content = {
        SettingsInstructionsCompose(
            instructionData = SmartDeviceSettingsData(
                title = VarArgResourceString(stringId = R.string.setting),
                pushNotificationLabel = VarArgResourceString(
                    stringId = android.R.string.unknownName
                ),
                subTitle = VarArgResourceString(
                    stringId = R.string.setting_first_step_title
                ),
                instructionData = SmartDeviceSettingViewModel.mockData.instructionData,
                onToggleClick = {}
            ).instructionData
        )
    })
}

/**
 * Previews the toggle row with a no-op onToggleClick, so a tap on the switch leaves the preview as
 * it is. The row label uses the platform string android.R.string.unknownName.
 */
@Preview(name = "Main", widthDp = 375, heightDp = 812)
@Composable
fun ToggleViewPreview() {
    MayoTheme(content = {
        ToggleViewCompose(
            screenData = SmartDeviceSettingsData(
                title = VarArgResourceString(stringId = R.string.setting),
                pushNotificationLabel = VarArgResourceString(
                    stringId = android.R.string.unknownName
                ),
                subTitle = VarArgResourceString(
                    stringId = R.string.setting_first_step_title
                ),
                instructionData = SmartDeviceSettingViewModel.mockData.instructionData,
                onToggleClick = {}
            )
        )
    })
}
