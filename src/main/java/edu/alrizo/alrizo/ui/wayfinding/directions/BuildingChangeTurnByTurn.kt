/*
 * Building-change step: it has its own BUILDING_CHANGE type but shows the straight icon;
 * BaseTurnByTurn keeps its title and position.
 */
package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import com.alrizo.patient.R

internal class BuildingChangeTurnByTurn(fullTitle: SpannableStringBuilder?, positionInList: Int)
    : BaseTurnByTurn(fullTitle, positionInList), ITurnByTurn {

    override fun turnType() = MayoTurnTypeId.BUILDING_CHANGE

    override fun iconId() = R.drawable.alrizo_universal_wayfinding_straight
}
