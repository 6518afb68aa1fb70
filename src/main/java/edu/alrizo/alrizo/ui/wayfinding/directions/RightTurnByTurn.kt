/*
 * Right-turn step: BaseTurnByTurn holds the title and route position, and this class adds the
 * RIGHT type and turn-right icon.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class RightTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.RIGHT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_turn_right
}
