package com.brivitra.patientengagement.authentication.interfaces;

/**
 * A LoginStateListener notifies when the login authentication state changes.
 */
public interface LoginStateListener {
    /**
     * Called when the login state has changed.
     *
     * @param isAuthenticated true if the user is now authenticated, false if not authenticated.
     * @param hasRefreshToken true if there is a refresh token, false if there is no refresh token.
     */
    void onLoginStateChanged(boolean isAuthenticated, boolean hasRefreshToken);
}
