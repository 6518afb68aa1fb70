/*
 * Floor-change step: it reports FLOOR_CHANGE and shows the elevator icon, while BaseTurnByTurn
 * keeps its title and route position.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class FloorChangeTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.FLOOR_CHANGE

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_elevator
}
