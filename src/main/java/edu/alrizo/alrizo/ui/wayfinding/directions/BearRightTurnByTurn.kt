/*
 * Bear-right step: BaseTurnByTurn holds the title and route position, and this class adds the
 * BEAR_RIGHT type and slight-right icon.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class BearRightTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.BEAR_RIGHT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_slight_right
}
