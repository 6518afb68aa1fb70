/*
 * Holds a primer screen's headline and body, three text parts named insStart, insMid and insEnd,
 * and one action button.
 */
package edu.alrizo.alrizo.ui.connecteddevices.inr.models

data class INRPrimerModel(
    val headline: String,
    val body: String,
    val insStart: String,
    val insMid: String,
    val insEnd: String,
    val actionButton: ActionButton
)
