package edu.alrizo.alrizo.ui.healthrecord.secondary

import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption

/**
 * Click action that passes [option] to [onClick].
 */
class OptionClickAction(
    val onClick: (MhrMenuOption) -> Unit,
    val option: MhrMenuOption,
) : Function0<Unit> {
    /**
     * Reads option as captured when remembered; a new instance is created only when onOptionClick
     * or the option changes.
     */
    override fun invoke() {
        onClick(option)
    }
}
