package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPUser;
import epic.mychart.android.library.general.ProxyUser;

/**
 * The MyChart public API class for managing a user
 * @Public
 */
@SuppressWarnings("unused")
public final class WPAPIUserManager {

    /**
     * Returns the current authentication status for this user instance
     * @return An enum that represents whether the user is authenticated
     * @Public
     */
    public static WPAPIAuthenticationStatus getAuthenticationStatus() {
        // Delegates to the session's user state.
        return ProxyUser.getAuthenticationStatus();
    }

    /**
     * Returns the current user if any
     * @return The current user or null if there is none
     * @Public
     */
    public static IWPUser getUser() {
        // Null when no user is signed in.
        return ProxyUser.getCurrentUserOrNull();
    }

    private WPAPIUserManager() {
        // only make properties and methods static
    }
}
