/*
 * Turns text typed into a search field into ranked menu matches. onTextChanged cancels any pending
 * search and schedules a new one on the Handler, at once for blank text and after 200 ms
 * otherwise; when it runs, search normalizes the query, buildResults scores each item of the
 * groups given to setMenuGroups with matchItem, highlightMatch marks the matched text, and the
 * sorted list goes to the listener. Each run also logs an audit event saying whether text was
 * entered, deleted or cleared. Until setMenuGroups is called, search returns null.
 */
package com.brivitra.patientengagement.homepage.menu;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;

import androidx.core.util.Pair;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEvent.MenuActionType;
import com.brivitra.patientengagement.homepage.audit.HomePageMenuAuditEventUtils;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchRating;
import com.brivitra.patientengagement.homepage.menu.webservice.items.SearchResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MenuSearchWatcher implements TextWatcher {

    public interface SearchResultListener {
        void onResults(List results);
    }

    private SearchResultListener listener;
    private List menuGroups;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the watcher, and all searches and listener calls run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The most recently scheduled search, kept so the next change can cancel it.
     */
    private Runnable pendingSearch;
    /**
     * When true, the next run with blank text skips the INPUT_CLEARED audit event; every run
     * resets it to false.
     */
    private boolean clearLogSuppressed = false;
    /**
     * Matches Unicode combining marks, which remain as separate characters after NFD
     * decomposition.
     */
    private Pattern diacriticPattern = Pattern.compile("\\p{M}");

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for blank input or for input that becomes blank after trimming, mark stripping
     * or hyphen replacement; e.g. " - " trims to "-", which becomes " " and gives null. Otherwise
     * the trimmed, mark-stripped query is scored.
     */
    public List search(String searchQuery) {
        if (StringUtils.isNullOrWhiteSpace(searchQuery)) {
            return null;
        }

        searchQuery = stripDiacritics(searchQuery.trim());
        if (StringUtils.isNullOrWhiteSpace(searchQuery)) {
            return null;
        }

        String searchTrimmed = searchQuery.replace("-", " ");
        if (StringUtils.isNullOrWhiteSpace(searchTrimmed)) {
            return null;
        }

        return buildResults(searchQuery);
    }

    /**
     * Returns null until menu groups are set, otherwise a new sorted list of SearchResult objects,
     * which may be empty.
     */
    public List buildResults(String query) {
        if (menuGroups == null) {
            return null;
        }

        ArrayList results = new ArrayList<>();

        for (MenuGroup group : (List<MenuGroup>)menuGroups) {
            for (MenuItem item : group.getMenuItems()) {
                // An item listed in more than one group is scored only once; the check relies on
                // SearchResult equality.
                if (results.contains(new SearchResult(item))) {
                    continue;
                }

                Pair<SearchRating, String> pair = matchItem(item, query);
                SearchRating rating = pair.first;
                String matchingText = pair.second;

                if (rating != SearchRating.NO_MATCH) {
                    CharSequence displayText = highlightMatch(matchingText, query);

                    // The parity of the rating value decides where the highlight appears: odd
                    // ratings show the highlighted text as the main line, even ratings keep the
                    // item's display text and put the highlighted text underneath.
                    if (rating.getValue() % 2 != 0) { // odd - match shown as the display text
                        results.add(new SearchResult(item, rating, displayText, null, item.getIconDescriptor(), matchingText));
                    } else { // even - match shown as the sub text
                        results.add(new SearchResult(item, rating, item.getDisplayText(), displayText, item.getIconDescriptor(), matchingText));
                    }
                }
            }
        }

        // Ordering comes from SearchResult's own comparison.
        Collections.sort(results); // Sort the matched results
        return results;
    }

    public void setMenuGroups(List menuGroups) {
        this.menuGroups = menuGroups;
    }

    /**
     * Lets the caller clear the field without an INPUT_CLEARED audit event; it applies to the next
     * scheduled run only.
     */
    public void suppressClearLog() {
        clearLogSuppressed = true;
    }

    /**
     * Scores one item against the query, treating hyphens as spaces and ignoring case on both
     * sides. Display text is checked first: a hit at position 0 returns START_OF_ITEM at once, a
     * hit after a space gives WORD_IN_ITEM, and any other hit gives TEXT_IN_ITEM only if nothing
     * was found yet. Example: "lab" in "View Lab Results" is found at 5 after a space, so
     * WORD_IN_ITEM with the display text as the match.
     */
    private Pair<SearchRating, String> matchItem(MenuItem item, String query) {
        SearchRating rating = SearchRating.NO_MATCH;

        String searchText = query.replace("-", " ").toLowerCase();
        String lowerCaseString = stripDiacritics(item.getDisplayText()).replace("-", " ").toLowerCase();

        int queryLength = query.length();

        int matchPosition;
        int searchPosition = lowerCaseString.indexOf(searchText);
        String match = "";

        while (searchPosition != -1) {
            matchPosition = searchPosition;
            match = item.getDisplayText();

            if (matchPosition == 0) {
                // Start of item, no need to continue search
                return new Pair<>(SearchRating.START_OF_ITEM, match);
            } else if (lowerCaseString.charAt(matchPosition - 1) == ' ') {
                rating = SearchRating.WORD_IN_ITEM;
            } else if (rating == SearchRating.NO_MATCH) {
                // Matched in middle of word
                rating = SearchRating.TEXT_IN_ITEM;
            }

            // Resumes after the current hit, so overlapping hits are not counted.
            searchPosition = lowerCaseString.indexOf(searchText, searchPosition + queryLength);
        }

        String[] synonyms = item.getSynonyms();
        if (synonyms == null) {
            return new Pair<>(rating, match);
        } else {
            for (String synonym : synonyms) {
                lowerCaseString = stripDiacritics(synonym).replace("-", " ").toLowerCase();
                searchPosition = lowerCaseString.indexOf(searchText);

                while (searchPosition != -1) {
                    matchPosition = searchPosition;

                    // A synonym that starts with the query returns at once, replacing any rating
                    // found in the display text.
                    if (matchPosition == 0) {
                        // Start of synonym, no need to continue search
                        return new Pair<>(SearchRating.START_OF_SYNONYM, synonym);
                    }

                    // WORD_IN_SYNONYM replaces only no match or a rating whose value is larger
                    // than its own, and match then becomes the synonym so it is what gets
                    // highlighted.
                    if (lowerCaseString.charAt(matchPosition - 1) == ' '
                            && (rating == SearchRating.NO_MATCH || rating.getValue() > SearchRating.WORD_IN_SYNONYM.getValue())) {
                        // Match in the word, not as good as being at the start
                        rating = SearchRating.WORD_IN_SYNONYM;
                        match = synonym;
                    } else if (rating == SearchRating.NO_MATCH) {
                        // Match in middle of word
                        rating = SearchRating.TEXT_IN_SYNONYM;
                        match = synonym;
                    }

                    searchPosition = lowerCaseString.indexOf(searchText, searchPosition + queryLength);
                }
            }
        }

        return new Pair<>(rating, match);
    }

    /**
     * NFD splits an accented letter into its base letter plus combining marks, and removing the
     * marks leaves the base, so "é" becomes "e".
     */
    private String stripDiacritics(String string) {
        string = Normalizer.normalize(string, Normalizer.Form.NFD);
        string = diacriticPattern.matcher(string).replaceAll("");
        return string;
    }

    /**
     * Returns an empty string for blank input. Each occurrence of the query in the normalized text
     * gets a yellow background span; positions are found in the normalized string and applied to
     * the original. Example: "Lab Results" with query "lab" spans 0 to 3, then searching from 3
     * finds nothing and the loop ends.
     */
    public CharSequence highlightMatch(String matchingString, String userQuery) {
        if (StringUtils.isNullOrWhiteSpace(matchingString)) {
            return "";
        }

        Spannable spannable = new SpannableString(matchingString);
        String normalizedString = stripDiacritics(matchingString).replace("-", " ").toLowerCase();

        if (!StringUtils.isNullOrWhiteSpace(userQuery)) {
            String lowerCaseQuery = userQuery.replace("-", " ").toLowerCase();
            boolean found = false;
            int index = 0;

            do {
                int matchingCharacter = normalizedString.indexOf(lowerCaseQuery, index);

                if (matchingCharacter != -1) {
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), matchingCharacter,
                            matchingCharacter + userQuery.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = matchingCharacter + userQuery.length();
                    found = true;
                } else {
                    found = false;
                }
            } while (found);
        }

        return spannable;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        // Each change cancels the previous scheduled search, so only the latest text is searched.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        // The runnable captures this change's text and counts, so a debounced run classifies the
        // input by the last edit only.
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (StringUtils.isNullOrWhiteSpace(s)) {
                        if (!clearLogSuppressed) {
                            HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(MenuActionType.INPUT_CLEARED, ""));
                        }
                        listener.onResults(null);
                    } else {
                        List resultsList = search(s.toString());
                        MenuActionType menuActionType;
                        // More characters inserted than removed counts as entered; a deletion or
                        // an equal-length replacement counts as deleted.
                        if (count - before > 0) {
                            menuActionType = MenuActionType.INPUT_ENTERED;
                        } else {
                            menuActionType = MenuActionType.INPUT_DELETED;
                        }
                        HomePageMenuAuditEventUtils.INSTANCE.logEvent(new HomePageMenuAuditEvent(menuActionType, s.toString(), resultsList));
                        listener.onResults(resultsList);
                    }
                }
                // Reset even when no listener is set, so a suppression never carries past one run.
                clearLogSuppressed = false;
            }
        };
        // Cleared input is handled at once; typing is debounced
        if (StringUtils.isNullOrWhiteSpace(s)) {
            handler.post(pendingSearch);
            return;
        }
        // Typing faster than 200 ms per change keeps postponing the search until input pauses.
        handler.postDelayed(pendingSearch, 200L);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
