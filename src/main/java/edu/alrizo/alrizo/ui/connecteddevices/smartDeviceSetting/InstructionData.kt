/*
 * Holds the content of a two-step instruction view: a title, an icon of any type, step and label
 * pairs, a button label, and the callback the button uses to open the settings.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class InstructionData(
    val title: VarArgResourceString,
    val icon: Any,
    val stepOne: Pair<String, VarArgResourceString>,
    val instructionLabel: Pair<VarArgResourceString, VarArgResourceString>,
    val stepTwo: Pair<String, VarArgResourceString>,
    val buttonLabel: VarArgResourceString,
    val launchSettings: () -> Unit,
)
