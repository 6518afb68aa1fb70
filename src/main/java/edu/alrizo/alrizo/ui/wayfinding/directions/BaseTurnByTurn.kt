package edu.alrizo.alrizo.ui.wayfinding.directions

import android.text.SpannableStringBuilder

/**
 * Holds data necessary for an object that will tell a how to
 * maneuver based off of the main maneuver in a outdoor/indoor route.
 *
 * @param fullTitle the title of the maneuver.
 * @param positionInList the position of where the main maneuver is in a route.
 */
internal abstract class BaseTurnByTurn(val fullTitle: SpannableStringBuilder?,
                                       val positionInList: Int) {
    /**
     * Holds the same builder instance as fullTitle, so edits to one show in the other.
     */
    val turnTitle: SpannableStringBuilder? = fullTitle
    private val turnPosition: Int = positionInList

    fun turnPositionInList() = turnPosition
    /**
     * A blank space rather than an empty string so the title line keeps its height when no title
     * is given.
     */
    fun turnTitle() = turnTitle ?: SpannableStringBuilder(" ")
}
