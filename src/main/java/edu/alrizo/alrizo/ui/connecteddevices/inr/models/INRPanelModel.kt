/*
 * Describes one panel by type and selection index; copy may be null, and settingsText and saveText
 * default to empty.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr.models

data class INRPanelModel(
    val header: String,
    val panelType: PanelType,
    val copy: List<String>?,
    val selectionIndex: Int,
    val offsetIndicator: Boolean,
    val settingsText: String = "",
    val saveText: String = ""
)
