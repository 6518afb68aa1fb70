package com.brivitra.patientengagement.core.search;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * All items which implement this interface can be integrated to patient engagement search functionality.
 */

public interface ISearchable {
    /**
     * Must never return null; return an empty list when the item has no terms to match.
     */
    public @NotNull ArrayList<String> getSearchTerms();
}
