/*
 * Contract for running logout and recording when it starts and completes.
 */
package edu.alrizo.alrizo.utility.logoutHelper;

public interface LogoutHelper {

    void onLogout();

    void setLogoutStarted();

    void setLogoutCompleted();

    boolean isLogoutComplete();
}
