/*
 * Left-turn step: BaseTurnByTurn holds the title and route position, and this class adds the LEFT
 * type and turn-left icon.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class LeftTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.LEFT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_turn_left
}
