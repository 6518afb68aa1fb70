/*
 * Layout callback that writes each measured height, converted from pixels to Dp, into shared
 * mutable state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

internal class LayoutHeightTracker(private val height: MutableState<Dp>, private val density: Density) :
    ((LayoutCoordinates) -> Unit) {
    override fun invoke(coordinates: LayoutCoordinates) {
        // Pixels are divided by the density's scale, so 96 px at density 2.0 is stored as 48.dp.
        height.value = with(density) { coordinates.size.height.toDp() }
    }
}
