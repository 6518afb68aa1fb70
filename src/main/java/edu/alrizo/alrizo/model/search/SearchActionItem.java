package edu.alrizo.alrizo.model.search;

/**
 * An action offered in the search list beside the terms and results (a SEARCH_ACTION_ITEM cell).
 */
public class SearchActionItem {

	public SearchActionItem() {
	}
}
