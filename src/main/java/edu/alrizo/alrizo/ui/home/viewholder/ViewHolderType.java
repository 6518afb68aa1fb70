/*
 * Enumerates the kinds of row the home list can show, from an empty row to header, alert,
 * appointment, news feed and shortcut sections.
 */
package edu.alrizo.alrizo.ui.home.viewholder;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ViewHolderType {
    EMPTY,
    ANNOUNCEMENT_SECTION,
    HEADER,
    INLINE_ALERTS_SECTION,
    GET_CARE,
    HOME_APPOINTMENTS,
    K_HEALTH,
    NEWSFEED, MAYO_CLINIC_CONNECT, MAYO_CLINIC_STORE,
    SHORTCUT;

    /**
     * Cached once, so getEntries hands back one shared list in declaration order. Ordinals follow
     * that order, so reordering constants changes them.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<ViewHolderType> getEntries() {
        return $ENTRIES;
    }
}
