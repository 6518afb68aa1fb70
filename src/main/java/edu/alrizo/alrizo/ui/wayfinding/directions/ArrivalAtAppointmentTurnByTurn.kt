/*
 * Arrival-at-appointment step that reuses the STRAIGHT type and straight icon, so turnType() alone
 * cannot tell it from StraightTurnByTurn.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class ArrivalAtAppointmentTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.STRAIGHT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_straight
}
