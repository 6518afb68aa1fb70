/*
 * Bundles a peripheral list, header and footer text, and a link-click handler into one value.
 */
package edu.alrizo.alrizo.ui.connecteddevices.devicelist

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Data-class equality includes onLinkClicked, so two copies with different lambda instances
 * compare unequal.
 */
data class SupportedDeviceData(
    val deviceList: List<SupportedPeripheral>,
    val headerText: VarArgResourceString,
    val footerText: String,
    val hyperlinkText: String,
    val onLinkClicked: (SupportedDeviceData) -> Unit
)
