/*
 * Supplies paired expand and collapse animations for accordion sections. Both run for 300 ms and
 * are anchored at the top edge, so content unfolds downward and folds back up.
 */
package edu.alrizo.alrizo.ui.connecteddevices.util

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment

class AccordionUtils {
    companion object {
        /**
         * fadeIn starts at 0.4 alpha, so content appears 40% visible at once instead of fading in
         * from nothing.
         */
        fun enterTransition(): EnterTransition =
            expandVertically(
                animationSpec = tween(300),
                expandFrom = Alignment.Top
            ) + fadeIn(tween(300), 0.4f)

        /**
         * Unlike the enter transition, this fades all the way to invisible.
         */
        fun exitTransition(): ExitTransition =
            shrinkVertically(
                animationSpec = tween(300),
                shrinkTowards = Alignment.Top
            ) + fadeOut(tween(300))
    }
}
