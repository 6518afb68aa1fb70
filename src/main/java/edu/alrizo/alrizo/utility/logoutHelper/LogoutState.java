/*
 * Two states for a logout, in progress and complete, in that declaration order.
 */
package edu.alrizo.alrizo.utility.logoutHelper;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum LogoutState {

    /**
     * Indicates that Logout has started.
     */
    LOGOUT_IN_PROGRESS,

    /**
     * Indicates logout is complete.
     */
    LOGOUT_COMPLETE;

    /**
     * Created once from values(), so getEntries returns one shared list.
     */
    private static final EnumEntries<LogoutState> $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<LogoutState> getEntries() {
        return $ENTRIES;
    }
}
