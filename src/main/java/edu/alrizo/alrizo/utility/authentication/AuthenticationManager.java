/*
 * Contract for reading and setting the current AuthState, plus a check whether reauthentication is
 * required.
 */
package edu.alrizo.alrizo.utility.authentication;

import org.jetbrains.annotations.NotNull;

public interface AuthenticationManager {
    boolean isAuthenticated();

    @NotNull
    AuthState getAuthState();

    void setAuthState(@NotNull AuthState state);

    boolean requiresReauthentication();
}
