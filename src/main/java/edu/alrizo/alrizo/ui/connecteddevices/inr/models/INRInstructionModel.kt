/*
 * Groups an instruction screen's title, header and body text with its panels and a single action
 * button.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr.models

data class INRInstructionModel(
    val title: String,
    val header: String,
    val body: String,
    val panels: List<INRPanelModel>,
    val actionButton: ActionButton
)
