package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.io.Serializable;
import java.util.List;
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
        PreloginCovidStatus(1);

        private final int _value;

        RestrictedAccessTokenType(int value) {
            _value = value;
        }

        /**
         * The number naming this type in the token's storage keys.
         */
        public int getValue() {
            return _value;
        }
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
     * @return The organizations the user marked as favorites, in the user's order
     */
    @NonNull
    List<IPEPhonebookEntry> getFavoritedOrgs();

    /**
     * Opens the login screen, for instance to log in to a linked organization.
     * @param bedrockSource The feature that asked for the login, may be null
     */
    void launchLoginWorkflow(@NonNull Context context, @Nullable String bedrockSource);

    /**
     * Opens the sign-up screen of an organization the user has no account with yet.
     * @param bedrockSource The feature that asked for the sign-up
     */
    void launchSignUpWorkflow(@NonNull Context context, @NonNull String bedrockSource);

    /**
     * How creating a passkey for the user ended.
     */
    enum PasskeyCreationResult {
        SUCCESS,
        FAILURE,
        AUTH_EXPIRATION
    }

    /**
     * A restricted access token saved on the device for an organization's user.
     */
    interface IRestrictedAccessToken {
        String getOrgId();

        RestrictedAccessTokenType getTokenType();

        String getUsername();

        boolean hasValues();
    }

    /**
     * The two-factor settings of an organization and its user.
     */
    interface ITwoFactorInformation {
        boolean isSMSDeliveryConfigured();

        boolean isEmailDeliveryConfigured();

        /**
         * @return Whether the organization requires two-factor authentication of every user.
         */
        boolean isTwoFactorRequired();

        /**
         * @return How the code by text message or email shows in the account settings, or null when the server does not say.
         */
        @Nullable
        TwoFactorAccountSettingInfo getSmsEmailAccountSettingsInfo();

        /**
         * @return How the code from an authenticator app shows in the account settings, or null when the server does not say.
         */
        @Nullable
        TwoFactorAccountSettingInfo getTotpAccountSettingsInfo();
    }

    /**
     * How one two-factor method shows in the account settings of the user, as the server sends it.
     */
    class TwoFactorAccountSettingInfo implements Serializable {
        /** Whether the setting is shown: the organization has configured the method. */
        public final boolean ShowOption;
        /** Whether the user has the method turned on: the setting is selected. */
        public final boolean UserEnabled;
        /** Whether the user may turn the method on or off: the setting is enabled. */
        public final boolean AllowToggle;

        /**
         * @param isEnabled Whether the setting can be toggled ({@link #AllowToggle})
         * @param isConfigured Whether the method is configured and so shown ({@link #ShowOption})
         * @param isSelected Whether the user has the method turned on ({@link #UserEnabled})
         */
        public TwoFactorAccountSettingInfo(boolean isEnabled, boolean isConfigured, boolean isSelected) {
            AllowToggle = isEnabled;
            ShowOption = isConfigured;
            UserEnabled = isSelected;
        }
    }

    /**
     * Loads the two-factor settings of the organization and the user.
     */
    void loadTwoFactorInformation(@NonNull UserContext userContext, @NonNull OnWebServiceCompleteListener<ITwoFactorInformation> onComplete,
                                  @NonNull OnWebServiceErrorListener onError);

    /**
     * @return The screen that explains two-factor authentication to a logged-in user, or null when there is none.
     */
    @Nullable
    Fragment getFragmentForTwoFactorOnboarding(@NonNull UserContext userContext, @Nullable ITwoFactorInformation twoFactorInformation);

    /**
     * @return The first screen of turning two-factor authentication by text message or email on or off, or null when
     * there is none.
     */
    @Nullable
    Fragment getFragmentForTwoFactorOptIn(@NonNull UserContext userContext, @Nullable ITwoFactorInformation twoFactorInformation);

    /**
     * @return The screen that enrolls the user in two-factor authentication while logging in. It tells the login
     * that it ended through a local broadcast.
     */
    @NonNull
    Intent getIntentForTwoFactorEnrollment(@NonNull Context context, @NonNull UserContext userContext,
                                           @Nullable ITwoFactorInformation twoFactorInformation);

    /**
     * @return The screen that sends the user a two-factor code while logging in and checks it. It tells the login
     * that it ended through a local broadcast.
     * @param deliveryMethods The values of the methods the code can be sent by
     * @param isOptional Whether the user may skip two-factor authentication
     * @param phoneNumber The masked phone number a code by text message goes to
     * @param emailAddress The masked email address a code by email goes to
     */
    @NonNull
    Intent getIntentForTwoFactorAuthentication(@NonNull Context context, @NonNull UserContext userContext,
                                               @NonNull String[] deliveryMethods, boolean isOptional,
                                               @Nullable String phoneNumber, @Nullable String emailAddress);

    /**
     * A request to log in to an organization's server.
     */
    class LoginRequest {
        /**
         * What the auth value of the request is.
         */
        public enum AuthType {
            PASSWORD,
            PASSKEY,
            DEVICE_TOKEN,
            TOKEN,
            OAUTH_TOKEN,
            CENTRAL_ACCESS_TOKEN
        }

        @NonNull
        private final IPEPhonebookEntry phonebookEntry;
        @NonNull
        private final String username;
        @NonNull
        private final String authValue;
        @NonNull
        private final AuthType authType;
        private final boolean autoLogin;
        private final boolean rememberLogin;
        @Nullable
        private final IDeepLink deepLink;
        private final boolean isAlternateLogin;
        private final boolean isRetry;
        @Nullable
        private final MyChartCentralLoginInfo centralLoginRequestInfo;

        public LoginRequest(@NonNull IPEPhonebookEntry phonebookEntry, @NonNull String username, @NonNull String authValue,
                            @NonNull AuthType authType, boolean autoLogin, boolean rememberLogin, @Nullable IDeepLink deepLink,
                            boolean isAlternateLogin) {
            this(phonebookEntry, username, authValue, authType, autoLogin, rememberLogin, deepLink, isAlternateLogin, false, null);
        }

        /**
         * @param autoLogin Whether the app logs in by itself (with a token it was handed) rather than on the user's request.
         * @param rememberLogin Whether the login is remembered on the device.
         * @param deepLink The deep link to open once logged in.
         * @param isAlternateLogin Whether the login uses something other than the user's password.
         * @param isRetry Whether the request repeats one that failed.
         * @param centralLoginRequestInfo The MyChart Central login the request is made with, if any.
         */
        public LoginRequest(@NonNull IPEPhonebookEntry phonebookEntry, @NonNull String username, @NonNull String authValue,
                            @NonNull AuthType authType, boolean autoLogin, boolean rememberLogin, @Nullable IDeepLink deepLink,
                            boolean isAlternateLogin, boolean isRetry, @Nullable MyChartCentralLoginInfo centralLoginRequestInfo) {
            this.phonebookEntry = phonebookEntry;
            this.username = username;
            this.authValue = authValue;
            this.authType = authType;
            this.autoLogin = autoLogin;
            this.rememberLogin = rememberLogin;
            this.deepLink = deepLink;
            this.isAlternateLogin = isAlternateLogin;
            this.isRetry = isRetry;
            this.centralLoginRequestInfo = centralLoginRequestInfo;
        }

        @NonNull
        public IPEPhonebookEntry getPhonebookEntry() {
            return phonebookEntry;
        }

        @NonNull
        public String getUsername() {
            return username;
        }

        @NonNull
        public String getAuthValue() {
            return authValue;
        }

        @NonNull
        public AuthType getAuthType() {
            return authType;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }

        public boolean isRememberLogin() {
            return rememberLogin;
        }

        @Nullable
        public IDeepLink getDeepLink() {
            return deepLink;
        }

        public boolean isAlternateLogin() {
            return isAlternateLogin;
        }

        public boolean isRetry() {
            return isRetry;
        }

        @Nullable
        public MyChartCentralLoginInfo getCentralLoginRequestInfo() {
            return centralLoginRequestInfo;
        }

        /**
         * The auth value is sent as the user entered it.
         */
        public boolean isAuthValueEncrypted() {
            return false;
        }

        /**
         * Whether the session is kept with the legacy MyChart ticket rather than an OAuth token, as the application
         * chooses.
         */
        public boolean getUseLegacyAuthentication() {
            IApplicationComponentAPI applicationApi = ComponentAPIProvider.Companion.get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            return applicationApi == null || applicationApi.getTokenTypeForSessionTicket() == TokenType.MyChartLegacyTicket;
        }

        /**
         * Whether the login is made with the user's MyChart Central account.
         */
        public boolean isWithCentral() {
            return centralLoginRequestInfo != null;
        }
    }

    /**
     * Shows the organization an org-select deep link picked on the login screen.
     */
    void executeOrgSelectDeeplink(@NonNull Context context, @Nullable String orgId);

    /**
     * @return Whether the org selection step of onboarding can be left out.
     */
    boolean shouldSkipOnboardingOrgSelectionStep(@NonNull Context context);

    /**
     * @return Whether passkeys can be used to log in.
     */
    boolean isPasskeyLoginAvailable();

    /**
     * @return Whether the device can log in with biometrics.
     */
    boolean isBiometricAvailable(@NonNull Context context);

    /**
     * @return Whether the user can opt in to or out of two-factor authentication.
     */
    boolean supportsTwoFactorOptIn(@Nullable UserContext userContext);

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
