/*
 * Straight-ahead step reporting STRAIGHT with the straight icon, the same pair
 * ArrivalAtAppointmentTurnByTurn returns; BaseTurnByTurn keeps title and position.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class StraightTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.STRAIGHT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_straight
}
