package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

/**
 * The audit log event schema.
 */
data class HomePageMenuAuditEvent(
        val _action: MenuActionType,
        @SerializedName("QueryTerm")
        var _queryTerm: String = "",
) {
    /**
     * Enum representing the type of action triggered by user.
     *
     * @param value: represents the actual event value to be used in the audit log.
     */
    enum class MenuActionType(val value: Int, val didChangeMenuState: Boolean) {
        /**
         * Each value is the number written to CurrentMenuAction; changing one changes the audit
         * record.
         */
        MENU_OPEN(0, true),
        MENU_CLOSED(1, false),
        INPUT_ENTERED(2, true),
        INPUT_DELETED(3, true),
        INPUT_CLEARED(4, true),
        MENU_SCROLLED(5, false),
        MENU_SELECTED(6, false),
    }

    constructor(
        action: MenuActionType,
        queryTerm: String,
        selectedItem: HomePageMenuSearchItem,
    ) : this(action, queryTerm) {
        // Set after the primary constructor, so it overrides the null default below.
        _selectedMenu = selectedItem
    }

    /**
     * Skips any result with no usable feature id, so later valid results are still collected.
     */
    constructor(
        action: MenuActionType,
        queryTerm: String,
        searchResults: List<SearchResult>?,
    ) : this(action, queryTerm) {
        // Skips any result that has no usable feature id
        searchResults?.forEach { result ->
            val searchItem = HomePageMenuSearchItem.getSearchItemFromSearchResult(result) ?: return@forEach
            // Called from a secondary constructor, this runs after the init block has cleared the
            // list, so the added items are kept.
            _matchedItems.add(searchItem)
        }
    }

    /**
     * Stays 0 until logEvent stamps the current patient's index.
     */
    @SerializedName("PatientIndex")
    var _patientIndex: Int = 0

    @SerializedName("MatchedMenus")
    val _matchedItems: ArrayList<HomePageMenuSearchItem> = ArrayList()

    @SerializedName("CurrentMenuAction")
    val _actionValue = _action.value

    @SerializedName("MenuStateChanged")
    val _menuStateChanged = _action.didChangeMenuState

    /**
     * Captured when the event is built, not when the batch is sent.
     */
    @SerializedName("EventTime")
    val _eventTime: Long = System.currentTimeMillis()

    @SerializedName("Locale")
    val _locale = LocaleUtil.currentPELocale().code

    @SerializedName("SelectedMenu")
    var _selectedMenu: HomePageMenuSearchItem? = null

    /**
     * Runs during the primary constructor, before any secondary constructor body.
     */
    init {
        _matchedItems.clear()
        // Query terms are limited to 500 characters
        _queryTerm = _queryTerm.take(500)
    }

    /**
     * Closing the menu or selecting an item ends a menu session, which makes the queued batch send
     * at once.
     */
    fun isTerminatingAction(): Boolean =
        _action == MenuActionType.MENU_CLOSED || _action == MenuActionType.MENU_SELECTED
}
