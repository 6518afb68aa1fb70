package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Interface for the Authentication Component API
 */
public interface IAuthenticationComponentAPI extends IComponentAPI {
    /**
     * How far the features of a person have been loaded after login.
     */
    enum FeatureLoadStatus {
        UNKNOWN,
        LOADING,
        PARTIALLY_LOADED,
        FULLY_LOADED,
        FAILED
    }

    /**
     * The kind of identifier that an account is known by.
     */
    enum IDType {
        UNKNOWN,
        REL_ID
    }

    /**
     * The features that a restricted access token saved on the device gives access to.
     */
    enum RestrictedAccessTokenType {
        PreloginCovidStatus
    }

    /**
     * @return The organization of the current restricted access session, or null when there is none.
     */
    @Nullable
    IPEOrganization getCurrentRestrictedAccessOrganization();

    /**
     * @return The theme of the organization selected before login, or null when none is selected.
     */
    @Nullable
    IPETheme getCurrentPreLoginTheme();

    /**
     * @return The token of the current SAML session, or null when the session did not log in with SAML.
     */
    @Nullable
    String getSamlToken();

    /**
     * Loads the features that a full login gives the current user, for instance after the user
     * linked accounts or changed proxy access on the website.
     * @param onComplete Told whether family access is on once the features are loaded, may be null
     */
    void getFullFeatureAccessInformation(@NonNull Context context, @Nullable Consumer<Boolean> onComplete);

    /**
     * @return true when the current session was logged in without showing the login screen
     */
    boolean isCurrentSessionHeadlessAuth();
}
