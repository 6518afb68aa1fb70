/*
 * Bundles the values for configuring a SearchView: hint, iconified state, query listener and
 * current query.
 */
package edu.alrizo.alrizo.model.patient

import androidx.appcompat.widget.SearchView

class SearchViewConfiguration(
        var hint: String = "Search",
        var iconifiedByDefault: Boolean = false,
        val listener: SearchView.OnQueryTextListener? = null,
        val currentQuery: CharSequence? = ""
)
