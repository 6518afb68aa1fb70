/*
 * Wraps one search-screen entry as a cell. Each payload constructor sets the CellType to match and
 * stores only that payload, so the other two getters return null. The CellType-only constructors
 * set none of the three, so callers pick the getter by cell type.
 */
package edu.alrizo.alrizo.model.cell.search;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.search.SearchResult;
import edu.alrizo.alrizo.model.search.SearchTerm;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.search.SearchActionItem;

public class SearchCell extends BaseCell {
	private SearchTerm term;
	private SearchResult result;
	private SearchActionItem actionItem;

	public SearchCell(CellType cellType) {
		super(cellType);
	}

	public SearchCell(CellType cellType, String title) {
		super(cellType, title);
	}

	public SearchCell(SearchTerm term) {
		super(CellType.SEARCH_TERM);
		this.term = term;
	}

	public SearchCell(SearchResult result) {
		super(CellType.SEARCH_RESULT);
		this.result = result;
	}

	public SearchCell(SearchActionItem actionItem) {
		super(CellType.SEARCH_ACTION_ITEM);
		this.actionItem = actionItem;
	}

	public SearchTerm getTerm() {
		return term;
	}

	public SearchResult getResult() {
		return result;
	}

	public SearchActionItem getActionItem() {
		return actionItem;
	}
}
