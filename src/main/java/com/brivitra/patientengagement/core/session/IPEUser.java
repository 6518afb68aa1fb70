package com.brivitra.patientengagement.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Generic interface for users associated with an organization
 */
public interface IPEUser extends IPEPerson {

    /**
     * Set the current token for the user
     * @param token the access token to be used with webservice commands for this user
     */
    void setToken(@NonNull String token, @NonNull TokenType tokenType);

    /**
     * Get the access token for make calls to the server
     * @return The access token
     */
    @NonNull
    String getToken(@NonNull TokenType commandType);

    /**
     * Get the username associated with this IPEUser
     * @return This IPEUser's username
     */
    String getUsername();

    /** Saves whether or not the user is logging in with central.
     * @param isLoginWithCentral Boolean: true if the user logged in working through central, false if the user never logged in through central*/
    void setIsLoginWithCentral(@NonNull Boolean isLoginWithCentral);

    /**
     *
     * @return the patient associated with this user
     */
    @Nullable
    IPEPatient getPatient();

    /**
     * Gets the session affinity cookie to apply to requests to the server.
     * @return SessionAffinityString from auth.
     */
    @Nullable
    String getSessionAffinityCookie();

    /**
     * This method will set the value of the SessionAffinityString.
     * @param sessionAffinityCookie A string value of the value to apply to every API call into the server.
     */
    void setSessionAffinityCookie(@Nullable String sessionAffinityCookie);

    /**
     * Get a value which signifies if the User's session has timed out from the server
     * @return true if the user has timed out, false otherwise
     */
    boolean isTimeout();

    /**
     * Gets the DeviceIDHeader String for use on this Device
     * @return string representation of the device ID
     */
    String getDeviceID();

    /**
     * Gets the string for the locale from the loaded command map
     * @return The server's locale string from the command map
     */
    String getCommandLocaleString();

    /**
     * By default a user is not restricted to proxy subject access. Only implementations that
     * override this report true.
     */
    default boolean isRestrictedToProxySubjectAccess() {
        return false;
    }
}
