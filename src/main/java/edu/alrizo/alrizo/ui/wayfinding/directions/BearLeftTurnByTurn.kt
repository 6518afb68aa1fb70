/*
 * Bear-left step: BaseTurnByTurn holds the title and route position, and this class adds the
 * BEAR_LEFT type and slight-left icon.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class BearLeftTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.BEAR_LEFT

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_slight_left
}
