/*
 * Holds the texts, instruction content and toggle callback describing one smart-device
 * notification settings screen; only isChecked is mutable.
 */
package edu.alrizo.alrizo.ui.connecteddevices.smartDeviceSetting

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class SmartDeviceSettingsData(
    val title: VarArgResourceString,
    val subTitle: VarArgResourceString,
    val pushNotificationLabel: VarArgResourceString,
    var isChecked: Boolean = false,
    val instructionData: InstructionData,
    val onToggleClick: (SmartDeviceSettingsData) -> Unit
)
