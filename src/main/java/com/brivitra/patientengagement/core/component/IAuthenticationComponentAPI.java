package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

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

    /**
     * A restricted access token saved on the device, e.g. the one that shows the COVID status before login.
     */
    interface IRestrictedAccessToken {
        String getOrgId();

        RestrictedAccessTokenType getTokenType();

        String getUsername();

        /**
         * @return true when the token holds an organization, user and token value
         */
        boolean hasValues();
    }

    /**
     * Told whether a restricted access token was created and saved.
     */
    interface ICreateRestrictedAccessTokenListener {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Told of the session that a login with a restricted access token opened, or of its failure.
     */
    interface IRestrictedAccessTokenLoginListener {
        void onLogin(@NonNull PatientContext patientContext, @NonNull TokenType tokenType);

        void onError(@Nullable String errorMessage);
    }

    /**
     * @return true when a token of that type is saved, for the organization when one is given
     */
    boolean hasRestrictedAccessToken(@NonNull RestrictedAccessTokenType tokenType, @Nullable String orgId);

    @Nullable
    IRestrictedAccessToken getRestrictedAccessToken(@NonNull RestrictedAccessTokenType tokenType);

    /**
     * Asks the server for a token for the user and saves it on the device.
     */
    void createRestrictedAccessToken(@NonNull Context context, @NonNull UserContext userContext, @NonNull RestrictedAccessTokenType tokenType,
                                     @NonNull String username, @NonNull ICreateRestrictedAccessTokenListener listener);

    void removeRestrictedAccessTokenFromDevice(@NonNull RestrictedAccessTokenType tokenType);

    void removeRestrictedAccessTokenFromDeviceAndServer(@NonNull RestrictedAccessTokenType tokenType, @Nullable UserContext userContext);

    /**
     * Opens a restricted session with the saved token of that type.
     */
    void loginWithRestrictedAccessToken(@NonNull Context context, @NonNull RestrictedAccessTokenType tokenType, @Nullable IPEPhonebookEntry phonebookEntry,
                                        @Nullable IPETheme theme, @NonNull IRestrictedAccessTokenLoginListener listener);

    /**
     * @return true while the current session was opened with a restricted access token
     */
    boolean hasCurrentRestrictedAccessSession();
}
