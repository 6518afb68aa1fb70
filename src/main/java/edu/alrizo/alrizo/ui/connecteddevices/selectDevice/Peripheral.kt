/*
 * Describes one device option. The catalogue fields are fixed. The display fields are var with
 * defaults, so callers can restyle an instance in place to change its border, text colour and
 * strip label.
 */
package edu.alrizo.alrizo.ui.connecteddevices.selectDevice

import androidx.compose.ui.graphics.Color

import com.alrizo.patient.R

import edu.alrizo.alrizo.ui.model.VarArgResourceString

data class Peripheral(
    val peripheralID: Int,
    val peripheralType: String,
    val model: String,
    val manufacturer: String,
    val imageUrl: String?,
    val requiresPairing: Boolean,
    var previouslyPaired: Boolean = false,
    var borderColor: Color = Color(0xFF949494),
    var textColor: Color = Color(0xFF080808),
    var stripText: VarArgResourceString = VarArgResourceString(R.string.strip_text_selected)
)
