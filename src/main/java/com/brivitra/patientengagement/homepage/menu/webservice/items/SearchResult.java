/*
 * Holds one menu item that matched a search, together with how it matched, the texts to show for
 * it and its icon descriptor. Two results are equal when their wrapped items share an id, and they
 * sort by match rating.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView.MenuRowItem;

/**
 * Wraps the information about a MenuItem if it matches a search from the user
 */
public class SearchResult implements MenuRowItem, Comparable<SearchResult> {

    private IMenuItem _feature;
    private String _matchedDescription;
    private CharSequence _displayText, _subDisplayText;
    private SearchRating _rating;
    private String _iconDescriptor;

    /**
     * Leaves the rating, texts and icon unset; compareTo reads the rating, so only results built
     * with the full constructor can be sorted.
     */
    public SearchResult(IMenuItem item) {
        _feature = item;
    }
    public SearchResult(IMenuItem item, SearchRating rating, CharSequence displayText, CharSequence listDisplay, String iconDescriptor, String matchedDescription) {
        _feature = item;
        _rating = rating;
        _displayText = displayText;
        _iconDescriptor = iconDescriptor;
        _subDisplayText = listDisplay;
        _matchedDescription = matchedDescription;
    }

    @Override
    public CharSequence getDisplayText() {
        return _displayText;
    }

    @Override
    public CharSequence getSubDisplayText() {
        return _subDisplayText;
    }

    @Override
    public IMenuItem getFeature() {
        return _feature;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchResult)) {
            return false;
        }
        SearchResult otherResult = (SearchResult)o;
        // Only the wrapped items' ids are compared, so rating and display text play no part in
        // equality.
        return _feature.getId().equals(otherResult.getFeature().getId());
    }

    @Override
    public String getMatchedDescription()
    {
        return _matchedDescription;
    }

    @Override
    public IImageDataSource getIcon(Context context) {
        return HomeImageUtils.getMenuImage(context, _iconDescriptor);
    }

    /**
     * @return The level of match that this result has
     */
    public SearchRating getRating() {
        return _rating;
    }

    @Override
    public int compareTo(SearchResult other) {
        // Enum compareTo follows declaration order, so START_OF_ITEM sorts before TEXT_IN_SYNONYM,
        // and an ascending sort puts the closest matches first.
        return _rating.compareTo(other.getRating());
    }
}
