package epic.mychart.android.library.accountsettings.accountsettings.defaultperson

import androidx.compose.material.RadioButtonColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

/**
 * Colors of the radio buttons on the default person screen: the branded tint when selected, the
 * other color when not, and the disabled color for a button that cannot be chosen.
 */
internal class PersonRadioButtonColors(
    private val selectedColor: Color,
    private val unselectedColor: Color,
    private val disabledColor: Color
) : RadioButtonColors {

    @Composable
    override fun radioColor(enabled: Boolean, selected: Boolean): State<Color> {
        val color = when {
            !enabled -> disabledColor
            selected -> selectedColor
            else -> unselectedColor
        }
        return rememberUpdatedState(color)
    }
}
