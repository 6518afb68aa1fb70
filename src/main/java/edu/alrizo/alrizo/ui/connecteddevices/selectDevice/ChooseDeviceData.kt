/*
 * Bundles a device-choice screen's text, accordion sections and click handlers with mutable
 * expansion, title and selection state.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Three of the four handlers take a ChooseDeviceData, so the current mutable state travels back
 * with each click.
 */
data class ChooseDeviceData(


        var isExpanded: Boolean = false,
        var title : String = "",
        var selectedItem: Peripheral? = null,
        var deSelectedItem: Peripheral? = null,

        val screenTitle: VarArgResourceString,
        val description: VarArgResourceString,
        val sectionItemList: List<AccordionSectionItem>,
        val hyperLinkText : String,


        val onFAQClicked: () -> Unit,

        val onListTitleClicked: (ChooseDeviceData) -> Unit,

        val onContinueClicked: (ChooseDeviceData) -> Unit,

        val onItemSelected: (ChooseDeviceData) -> Unit,

)
