package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult
import com.google.gson.annotations.SerializedName

/**
 * This class represents a search item within the home page menu.
 *
 * @property id The unique identifier for the search menu item.
 * @property matchedDescription The portion of the text within the search menu item that matches the search query.
 */
data class HomePageMenuSearchItem(
    @SerializedName("SearchMenuId") val id: String,
    @SerializedName("SearchMenuMatchedDescription") val matchedDescription: String? = ""
) {
    /**
     * The conversion returns null when the feature or its id is missing, or when the id is blank
     * or whitespace; the matched description is copied as it is, null included.
     */
    companion object {
        /**
         * Converts a [SearchResult] to a [HomePageMenuSearchItem].
         *
         * This function transforms the data structure from a search result to a home page menu search item.
         * If the feature ID within the search result is null or whitespace, it returns null.
         *
         * @param result The search result to convert.
         * @return The converted home page menu search item, or null if the feature id is empty or null
         */
        fun getSearchItemFromSearchResult(
            result: SearchResult
        ): HomePageMenuSearchItem? = result.feature?.id
            ?.takeUnless(StringUtils::isNullOrWhiteSpace)
            ?.let { featureId ->
                HomePageMenuSearchItem(
                    id = featureId,
                    matchedDescription = result.matchedDescription
                )
            }
    }
}
