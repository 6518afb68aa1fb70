/*
 * Lets callers open, close, focus and prefill the Home search bar.
 */
package com.brivitra.patientengagement.homepage;

public interface HomeSearchView {

    void openSearch();
    void closeSearch();
    void focusSearchBarInput();
    void setSearchBarInputValue(String searchString);
}
