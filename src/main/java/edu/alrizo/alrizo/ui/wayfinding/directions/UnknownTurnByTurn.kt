/*
 * Step of UNKNOWN type that shows the elevator icon, the same icon FloorChangeTurnByTurn uses;
 * BaseTurnByTurn keeps title and position.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class UnknownTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.UNKNOWN

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_elevator
}
