package edu.alrizo.alrizo.ui.home.viewholder

/**
 * What a tap on a list row asks for, passed with the row's item to the screen's click handler.
 * The value travels as an int where a model keeps an action id (DataStateModel.actionId).
 */
enum class ViewHolderActionTag(val value: Int) {
    UNDEFINED(0),
    EMPTY_LIST_ITEM_REFRESH(1),
    ANNOUNCEMENT_DISMISS_ITEM(2),
    INLINE_ALERT_DISMISS_ITEM(3),
    INLINE_ALERT_NAVIGATE_TO(4);

    companion object {
        /**
         * Null for a value no tag has.
         */
        @JvmStatic
        fun fromInt(value: Int): ViewHolderActionTag? = entries.firstOrNull { it.value == value }
    }
}
