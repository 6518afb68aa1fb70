/*
 * Builds a scrollable preferences screen in Compose from a list of sections, drawing each
 * section's visible items as rows chosen by the item's type. Edit-text and phonebook rows keep
 * their own remembered dialog flag and text state. Clicking such a row opens a dialog whose body
 * is produced by PreferencesEditTextContent or PreferencesListContent, and those receive both
 * states. Dismissing the dialog reloads the text from the preference and then closes it. Toggle
 * rows show whatever setFeatureEnabled reports, and in inspection mode every row starts from empty
 * or false defaults instead of reading stored values.
 */
package epic.mychart.android.library.preferences

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.UiUtils
import epic.mychart.android.library.preferences.date.DatePreference
import epic.mychart.android.library.preferences.date.MyChartPreferencesDateTimePicker

@Composable
fun MyChartPreferencesView(
    preferences: List<PreferenceSection>,
    theme: IPETheme,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tracks whether a visible group has been drawn yet, so dividers appear only between
        // visible groups. For sections A (all hidden), B and C, A draws nothing and one divider
        // goes before C, not before B.
        var isFirstVisibleGroup = true
        preferences.forEach { group ->
            if (hasVisibleItems(group)) {
                if (!isFirstVisibleGroup) {
                    // A 1dp light-gray line that serves as the separator between groups.
                    Spacer(
                        modifier = Modifier
                            .height(1.dp)
                            .background(Color.LightGray)
                            .fillMaxWidth()
                    )
                }
                MyChartPreferencesGroupView(group, theme)
                isFirstVisibleGroup = false
            }
        }
    }
}

/**
 * True when at least one item reports visible. An empty items list gives false, so that section,
 * title included, is skipped.
 */
private fun hasVisibleItems(group: PreferenceSection): Boolean {
    return group.items.any { it.isVisible() }
}


@Composable
fun MyChartPreferencesGroupView(group: PreferenceSection, theme: IPETheme) {
    Column(
        modifier = Modifier.padding(start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        MyChartText(
            id = group.titleResId,
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
            fontRamp = FontRamp.H3
        )
        // `return@forEach` works like continue here, so a hidden item is skipped and the loop goes
        // on to the next one.
        group.items.forEach { item ->
            if (!item.isVisible()) {
                return@forEach
            }
            // Picks the row composable by the item's runtime type. An item matching none of these
            // branches draws nothing.
            when (item) {
                is EditablePreference -> MyChartPreferencesEditTextView(item)
                is ActionPreference -> MyChartPreferencesButtonView(item)
                is FeatureTogglePreference -> MyChartPreferencesToggleSwitchView(item, theme)
                is InternalPhonebookPreference -> MyChartPreferencesListView(item, theme)
                is DatePreference -> {
                    MyChartPreferencesDateTimePicker(item)
                }

            }
        }
    }
}

/**
 * Shared title and description block used by the button, edit-text, toggle and list rows. The
 * description line is left out when descriptionResId is null.
 */
@Composable
fun MyChartPreferencesItemDetailsView(item: BasePreference) {
    Column(
        modifier = Modifier.padding(top = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Title
        MyChartText(
            id = item.titleResId,
            fontRamp = FontRamp.Body
        )
        // Description
        item.descriptionResId?.let {
            MyChartText(
                id = it,
                fontRamp = FontRamp.Subtle
            )
        }
    }
}

@Composable
fun MyChartPreferencesButtonView(buttonItem: ActionPreference) {
    // The context is read during composition because the click lambda later runs outside
    // composition, where LocalContext cannot be read.
    val context: Context = LocalContext.current

    Row(
        modifier = Modifier
            .clickable { onButtonClick(buttonItem, context) }
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        MyChartPreferencesItemDetailsView(buttonItem)
    }
}

private fun onButtonClick(buttonItem: ActionPreference, context: Context) {
    buttonItem.onPreferenceClick(context)
}

/**
 * @description EditText item implementation
 */
@Composable
fun MyChartPreferencesEditTextView(editTextItem: EditablePreference) {
    val context = LocalContext.current
    // In a Compose preview the stored value is not read, and the text state starts as "".
    val isPreview = LocalInspectionMode.current
    val isDialogOpen = remember { mutableStateOf(false) }
    // remember keeps this initial value across recompositions, so the stored value is read once on
    // entry. It is read again only when the dialog is dismissed.
    val userInput = remember { mutableStateOf(if (isPreview) "" else editTextItem.getPreferenceValue()) }

    Row(
        modifier = Modifier
            .clickable { setStateTrue(isDialogOpen) }
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        MyChartPreferencesItemDetailsView(editTextItem)
    }

    // The dialog exists in composition only while the flag is true. A row click sets it, and
    // dismissal or the content can clear it.
    if (isDialogOpen(isDialogOpen)) {
        // A back press or outside tap drops any unsaved typing by reloading the stored value
        // before closing.
        Dialog(onDismissRequest = {
            setDialogValue(editTextItem, userInput, isDialogOpen)
        }) {
            Surface(
                shape = RoundedCornerShape(2.dp),
                color = Color.White
            ) {
                // The call returns composable content that is invoked at once. Because it gets the
                // shared text and dialog states, it can update the text and close the dialog
                // itself.
                PreferencesEditTextContent(
                    preference = editTextItem,
                    textState = userInput,
                    context = context,
                    dialogState = isDialogOpen
                )()
            }
        }
    }
}

/**
 * Restores the text before closing, so the next time the dialog opens it shows the stored value
 * rather than leftover input.
 */
private fun setDialogValue(
    editTextItem: EditablePreference,
    userInput: MutableState<String>,
    isDialogOpen: MutableState<Boolean>
) {
    setStringValue(userInput, editTextItem.getPreferenceValue())
    setBooleanStateValue(isDialogOpen, false)
}

/**
 * @description Toggle switch item implementation
 */
@Composable
fun MyChartPreferencesToggleSwitchView(
    toggleSwitchItem: FeatureTogglePreference,
    theme: IPETheme
) {
    val isPreview = LocalInspectionMode.current
    // In preview both flags are false, so the switch is drawn off and disabled.
    val isToggleEnabled = remember { mutableStateOf(if (isPreview) false else toggleSwitchItem.isFeatureEnabled()) }
    val isToggleAvailable = remember { mutableStateOf(if (isPreview) false else toggleSwitchItem.isFeatureAvailable()) }
    val context = LocalContext.current
    // Keyed on the item and context, so the lambda is rebuilt if either changes. The switch takes
    // the value setFeatureEnabled returns, not the requested one: asking for true and getting
    // false back leaves it off.
    val onCheckedChange: (Boolean) -> Unit = remember(toggleSwitchItem, context) {
        { isChecked: Boolean ->
            isToggleEnabled.value = toggleSwitchItem.setFeatureEnabled(context, isChecked)
        }
    }
    Row(
        modifier = Modifier.clickable {
            // Tapping anywhere on the row requests the opposite of the state currently shown.
            onCheckedChange(!isToggleEnabled.value)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text take the remaining width, which pushes the switch to the end of
        // the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MyChartPreferencesItemDetailsView(toggleSwitchItem)
        }
        val switchColors = UiUtils.getSwitchColors(context, theme)
        Switch(
            checked = isToggleEnabled.value,
            onCheckedChange = onCheckedChange,
            enabled = isToggleAvailable.value,
            colors = switchColors
        )
    }
}


/**
 * @description List item implementation
 */
@Composable
fun MyChartPreferencesListView(
    listItem: InternalPhonebookPreference,
    theme: IPETheme
) {
    val context = LocalContext.current
    val isPreview = LocalInspectionMode.current
    val isDialogOpen = remember { mutableStateOf(false) }
    // Same pattern as the edit-text row, but the initial text comes from getPhonebook.
    val userInput = remember { mutableStateOf(if (isPreview) "" else listItem.getPhonebook()) }

    Row(
        modifier = Modifier
            .clickable { openDialog(isDialogOpen) }
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        MyChartPreferencesItemDetailsView(listItem)
    }

    if (isDialogOpen(isDialogOpen)) {
        // Dismissal reloads the phonebook value, dropping any unsaved choice, then closes the
        // dialog.
        Dialog(onDismissRequest = {
            setListValue(listItem, userInput, isDialogOpen)
        }) {
            Surface(
                shape = RoundedCornerShape(2.dp),
                color = Color.White
            ) {
                // As with the edit-text dialog, the returned content is invoked directly. The
                // theme is also passed through for styling.
                PreferencesListContent(
                    phonebookPreference = listItem,
                    context = context,
                    textState = userInput,
                    dialogState = isDialogOpen,
                    theme = theme
                )()
            }
        }
    }
}

/**
 * Same order as setDialogValue: the text is restored first, then the dialog flag is cleared.
 */
private fun setListValue(
    listItem: InternalPhonebookPreference,
    userInput: MutableState<String>,
    isDialogOpen: MutableState<Boolean>
) {
    assignString(userInput, listItem.getPhonebook())
    setBooleanState(isDialogOpen, false)
}

/**
 * These helpers only read or write a MutableState. Each write triggers recomposition of any
 * composable that read that state.
 */
private fun isDialogOpen(isDialogOpen: MutableState<Boolean>): Boolean {
    return isDialogOpen.value
}

private fun setStringValue(userInput: MutableState<String>, value: String) {
    userInput.value = value
}

private fun setStateTrue(isDialogOpen: MutableState<Boolean>) {
    setBooleanState(isDialogOpen, true)
}


private fun openDialog(isDialogOpen: MutableState<Boolean>) {
    setBooleanState(isDialogOpen, true)
}

private fun setBooleanState(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun assignString(target: MutableState<String>, value: String) {
    target.value = value
}

private fun setBooleanStateValue(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}
