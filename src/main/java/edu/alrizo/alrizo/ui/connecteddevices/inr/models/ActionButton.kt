/*
 * Holds a button label, the view state it targets, and a callback that receives this same button
 * when invoked.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr.models

import edu.alrizo.alrizo.ui.connecteddevices.inr.INRViewModel

data class ActionButton(
    val buttonText: String,
    val actionView: INRViewModel.ViewState,
    val action: (actionButton: ActionButton) -> Unit
)
