package edu.alrizo.alrizo.ui.healthrecord

/** A click action parameterized with an [MhrMenuOption]. */
class MenuOptionClickAction(
    private val onClick: (MhrMenuOption) -> Unit,
    private val option: MhrMenuOption
) : () -> Unit {
    /**
     * Binds the option here, so each call passes the same option captured at construction and
     * callers need no argument.
     */
    override fun invoke() = onClick(option)
}
