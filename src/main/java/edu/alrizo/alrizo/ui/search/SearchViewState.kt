/*
 * Names four search display states: no query, results, no results, error.
 */
package edu.alrizo.alrizo.ui.search

sealed class SearchViewState {
    object NoQuery : SearchViewState()
    object QueryWithResults : SearchViewState()
    object QueryWithNoResults : SearchViewState()
    object QueryWithError : SearchViewState()
}
