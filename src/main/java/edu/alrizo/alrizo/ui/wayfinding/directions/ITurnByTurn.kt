package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder
import androidx.annotation.DrawableRes

/**
 * Implemented by BaseTurnByTurn subclasses, which supply the position and title; each subclass
 * adds only type and icon.
 */
@Suppress("FunctionName")
internal interface ITurnByTurn {
    /**
     * Returns the maneuver position in a given route.
     *
     * @return the maneuver position.
     */
    fun turnPositionInList(): Int

    /**
     * Returns the turn indoor type.
     *
     * @return the turn indoor type.
     */
    fun turnType(): MayoTurnTypeId

    /**
     * Returns the turn title in a given route.
     *
     * @return the turn title.
     */
    fun turnTitle(): SpannableStringBuilder

    /**
     * To place a icon giving directions based on a [MayoTurnTypeId].
     *
     * @return a drawable resource.
     */
    @DrawableRes fun iconId(): Int
}
