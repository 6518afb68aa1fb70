package epic.mychart.android.library.api.user;

import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * WPAPIUserManager provides information about the current user session.
 */
public final class WPAPIUserManager {
    /**
     * Signifies the current authentication status of the current user.
     *
     * <br>NOT_AUTHENTICATED means the user is not currently logged in or has timed out.
     *
     * <br>LIMITED_AUTHENTICATION means the user is logged in without full authentication.
     *
     * <br>FULLY_AUTHENTICATED means the user is logged in with full privileges.
     */
    public enum AuthenticationStatus {
        NOT_AUTHENTICATED,
        LIMITED_AUTHENTICATION,
        FULLY_AUTHENTICATED
    }

    /**
     * @return isLoggedIn return true if someone is logged in; otherwise, false.
     */
    public static boolean isLoggedIn() {
        return TextViewUtil.isLoggedIn();
    }

    /**
     * Return the user of the current session. May return null, and should be checked with
     * isLoggedIn first.
     *
     * @return the user of the current session
     */
    public static IWPUser getUser() {
        return AppConfig.getCurrentUser();
    }

    /**
     * Used to find out if the current user is fully authenticated or not, or if they are entirely
     * un-authenticated.
     *
     * @return The current auth status of the user.
     */
    public static AuthenticationStatus getAuthenticationStatus() {
        // A timed-out session counts as unauthenticated even while a user object still exists.
        if (getUser() == null || IdleTimer.isTimedOut()) {
            return AuthenticationStatus.NOT_AUTHENTICATED;
        } else if (AppConfig.getCurrentUser().isFullyAuthenticated()) {
            return AuthenticationStatus.FULLY_AUTHENTICATED;
        } else {
            // A user who is present and not timed out, but not fully authenticated, falls through
            // to the limited status.
            return AuthenticationStatus.LIMITED_AUTHENTICATION;
        }
    }
}
