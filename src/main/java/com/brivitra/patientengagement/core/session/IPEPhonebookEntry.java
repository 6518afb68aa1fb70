package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig;

import java.util.Collection;
import java.util.List;

/**
 * Interface implemented by anything storing phonebook entry information
 */
public interface IPEPhonebookEntry {

    /**
     * This is non-null, unlike most other strings on this interface.
     */
    @NonNull
    String getOrgId();

    /** This method returns the base url for server selected for this object.
     * @return String for the base url server used.
     */
    String getUrl();

    /** This method returns the Organization Name associated with the server selected for this object.
     * @return String for the Base Organization Name.
     */
    String getOrganizationName();

    /** This method returns true if the server chosen is a demo server, otherwise false.
     * @return boolean demo server will return true
     */
    boolean isDemoServer();

    /** This method returns the organization's MyChart brand name for the server selected for this object.
     * @return String containing the organization's MyChart Brand name.
     */
    @NonNull
    String getMyChartBrandName();

    /**
     * This says whether SAML login is offered as a secondary login method for this entry.
     */
    boolean isSAMLLoginMethodSecondary();

    /** This method returns the Organization's website URL.
     * @return String external website url for the selected organization.
     */
    @Nullable
    String getWebsiteBrandingUrl();

    /** This method returns a string containing the display specific text used
     * to link to the above getWebsiteBrandingUrl.
     * @return String used in text view to display to the user.
     */
    @Nullable
    String getWebsiteName();

    /**
     * The following getters may return null when the entry has no such value, so callers must
     * check.
     */
    @Nullable
    String getDxoId();

    @Nullable
    String getFaqUrl();

    @Nullable
    String getSupportPhoneNumber();

    @Nullable
    String getSupportEmailAddress();

    /**
     * The theme is set from outside rather than read from the entry.
     */
    void setTheme(IPETheme theme);

    @Nullable
    Bitmap getOrgLoginImage();

    @Nullable
    String getOrgLoginLogoUrl();

    @ColorInt
    int getLoginBackgroundColor(Context context);

    @ColorInt
    int getNeutralButtonColor(Context context);

    @ColorInt
    int getLoginActionBarButtonColor(Context context);

    @ColorInt
    int getLoginActionBarColor(Context context);

    @ColorInt
    int getLoginActionBarTextColor(Context context);

    @ColorInt
    int getLoginStatusBarColor(Context context);

    @ColorInt
    int getNeutralButtonTextColor(Context context);

    @Nullable
    String getUsernameText();

    @Nullable
    String getPasswordText();

    boolean isUsernamePasswordLoginAllowed();

    /**
     * This returns the username saved by saveUsername. It is not annotated, so a missing value may
     * come back as null.
     */
    String getSavedUsername();

    /**
     * Whether the user chose to have the username remembered for this entry.
     */
    boolean getRememberUsernameSetting();

    void setRememberUsernameSetting(boolean rememberUsername);

    /**
     * Save the given username permanently
     */
    void saveUsername(String username);

    /**
     * Delete the saved username from permanent storage.
     */
    void deleteSavedUsername();

    @Nullable
    MyChartCentralPreloginConfig getCentralConfig();

    void setCentralConfig(MyChartCentralPreloginConfig config);

    /**
     * This may return null, so callers must check before using the copy.
     */
    @Nullable
    IPEPhonebookEntry copyForCentral();

    @Nullable
    String getCustomLoginUrl();

    boolean isInPreferredList();

    /**
     * This must run before the locale getters below, which are declared non-null.
     */
    void setupLocaleSettingsSource(Context context, PELocale fallbackLocale, List<PELocale> allowedLocales);

    @NonNull
    String getFormatterLocale();
    @NonNull
    PELocale getCurrentLocale();
    @NonNull
    String getDefaultLanguage();
    @NonNull
    String getAllowedLanguages();

    /**
     * These are the hosts the entry allows before login, as a counterpart to
     * IPEOrganization.getOrganizationAllowedHosts after login.
     */
    Collection<? extends String> getPreloginAllowedHosts();

    @Nullable
    MyChartCentralLoginInfo getSavedCentralLoginInfo(@Nullable String organizationNameToSearchFor);

    /**
     * A null organizationName is allowed. It pairs with the nullable search name in
     * getSavedCentralLoginInfo.
     */
    void saveCentralLoginInfo(@Nullable String organizationName, @NonNull MyChartCentralLoginInfo parsedCentralLoginInfo);

    boolean hasPasscodeSetUp();

    boolean hasBiometricsSetUp(Context context);

    void removeSecondaryLogin(Context context);

    void removePasscodeLogin(Context context);

    void removeBiometricLogin(Context context);

    boolean hasPreloginBuild();

    boolean hasSupportOptions();

    @Nullable
    String getLoginConfigFileUrl();

}
