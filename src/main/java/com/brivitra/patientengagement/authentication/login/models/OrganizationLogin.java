/*
 * Holds one organization's login-screen state, built around an IPEPhonebookEntry: labels, banner
 * texts, logo and background URLs, lists of login features, login methods and support features, a
 * theme, and prelogin feature flags. The constructor seeds the labels and logo from the phonebook
 * unless the instance is self-submitted. After that, loaders fill the object through the setters
 * and add methods, and loadRemoteResources hands the object to OrganizationLoginLoader. Getters
 * fall back to string resources, bundled images or defaults when a configured value is blank. The
 * attempt type stored by setLastAttemptType decides what disableSecondaryLoginMethodForLastAttempt
 * removes from the phonebook.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginLoader;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The list getters return the internal lists, not copies, so changes made by callers change this
 * object.
 */
public class OrganizationLogin {
    /**
     * Records how the last login was tried. Of these values, only Biometric and Passcode make
     * disableSecondaryLoginMethodForLastAttempt do anything.
     */
    public enum LoginAttemptType {
        UsernamePassword,
        Biometric,
        Passcode,
        Passkey,
        Token,
        OAuthToken,
        WithCentralPassword,
        WithCentralPasskey,
        CentralAccessToken,
        Other
    }

    /**
     * Built lazily by getLoginTheme or set through setLoginTheme. Once it is non-null, it is
     * returned as is, whatever context is passed later.
     */
    @Nullable
    private LoginTheme _loginTheme = null;

    @Nullable
    private AvailablePreloginFeatures _availablePreloginFeatures;

    private String _backgroundImageUrl;
    private String _orgLoginLogoUrl;
    private String _shortText;
    private String _longText;
    /**
     * Chooses which deep-link feature name getMoreInfoEpicHttp puts in front of the encoded long
     * text.
     */
    private boolean _longTextHtml;
    private LoginFeature _bannerFeature;
    private BannerType _bannerType;

    private String _usernameText;
    private String _passwordText;

    private final List<LoginFeature> _features = new ArrayList<>();
    private final List<LoginMethod> _loginMethods = new ArrayList<>();
    private final List<LoginFeature> _supportFeatures = new ArrayList<>();

    /**
     * Set only through the setters; this class only reports these flags and never reads them
     * itself.
     */
    private boolean _hasConfigData = false;
    private boolean _hasBrandingData = false;

    /**
     * Locale of the last load started by loadRemoteResources, used to skip a repeat load.
     * Transient fields are left out of serialization.
     */
    private transient String _loadedDataForLanguage = null;
    private final transient IPEPhonebookEntry _phonebook;
    private transient LiveModel _preloginCovidLiveModel;
    private transient OrganizationLogin.LoginAttemptType _lastAttemptType = OrganizationLogin.LoginAttemptType.Other;

    /**
     * When selfSubmitted is false, phonebookEntry must be non-null because it is dereferenced
     * here. When it is true, the labels and logo stay null, so the getters use their
     * resource-string and image fallbacks.
     */
    public OrganizationLogin(IPEPhonebookEntry phonebookEntry, boolean selfSubmitted) {
        _phonebook = phonebookEntry;
        _loadedDataForLanguage = null;
        _lastAttemptType = OrganizationLogin.LoginAttemptType.Other;

        if (!selfSubmitted) {
            setUsernameText(phonebookEntry.getUsernameText());
            setPasswordText(phonebookEntry.getPasswordText());
            setOrgLoginLogo(phonebookEntry.getOrgLoginLogoUrl());
            setBackgroundImageUrl(null);
        }
    }

    /**
     * Builds an instance that skips seeding the labels and logo from the phonebook.
     */
    public static OrganizationLogin getSelfSubmittedInstance(IPEPhonebookEntry phonebookEntry) {
        return new OrganizationLogin(phonebookEntry, true);
    }

    public void addLoginFeature(LoginFeature feature) {
        _features.add(feature);
    }
    public void addLoginMethod(LoginMethod method) {
        _loginMethods.add(method);
    }
    public void addSupportFeature(LoginFeature feature) {
        _supportFeatures.add(feature);
    }
    /**
     * True if at least one login method is not hidden by
     * SamlLoginActivity.shouldHideSamlLoginMethod. An empty method list gives false.
     */
    public boolean areCustomLoginMethodsAvailable() {
        return getLoginMethods().stream().anyMatch(loginMethod -> !SamlLoginActivity.shouldHideSamlLoginMethod(loginMethod));
    }
    /**
     * The secondary check runs first; if it is true, the custom-method scan is skipped.
     */
    public boolean areOtherLoginMethodsAvailable(Context context) {
        return areSecondaryLoginMethodsAvailable(context) || areCustomLoginMethodsAvailable();
    }
    /**
     * Calls getPhonebookEntry without a null check, so a null phonebook throws here.
     */
    public boolean areSecondaryLoginMethodsAvailable(Context context) {
        return getPhonebookEntry().hasBiometricsSetUp(context) || getPhonebookEntry().hasPasscodeSetUp();
    }
    /**
     * Leaves _bannerType and _longTextHtml as they are, so a banner set later keeps the old type
     * unless setBannerType is called.
     */
    public void clearInfoBanner() {
        _shortText = null;
        _longText = null;
        _bannerFeature = null;
    }
    public void clearLoginFeatures() {
        _features.clear();
    }
    public void clearLoginMethods() {
        _loginMethods.clear();
    }
    /**
     * Resets only the banner and the three lists. Labels, logo, background, theme, prelogin
     * features and the data flags are kept.
     */
    public void clearOutAllInfo() {
        clearInfoBanner();
        clearLoginFeatures();
        clearLoginMethods();
        clearSupportFeatures();
    }
    public void clearSupportFeatures() {
        _supportFeatures.clear();
    }

    /**
     * Disables the most recently used secondary login method for this org
     * @return True if a secondary login method was disabled; false otherwise
     */
    public boolean disableSecondaryLoginMethodForLastAttempt(Context context) {
        if (_phonebook == null) {
            return false;
        }

        // _lastAttemptType is not reset after a removal, so calling this again repeats the same
        // removal.
        switch (_lastAttemptType) {
            case Biometric:
                _phonebook.removeBiometricLogin(context);
                return true;
            case Passcode:
                _phonebook.removePasscodeLogin(context);
                return true;
            default:
                return false;
        }
    }

    /**
     * Instances of OrganizationLogin are considered equal if they reference the same org ID
     * @param obj an object
     * @return True if obj is of type OrganizationLogin and obj has the same org ID value; False otherwise
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        // Equality rests only on org ID. getOrgId dereferences _phonebook, so this throws if
        // either instance has a null phonebook. hashCode is derived from the same org ID.
        return obj instanceof OrganizationLogin && ((OrganizationLogin)obj).getOrgId().equals(getOrgId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getOrgId());
    }

    /**
     * The returned source reads _backgroundImageUrl each time it is asked, so it sees any later
     * change to the field. A null or whitespace URL gives null instead of a source.
     */
    public @Nullable ICacheableImageDataSource getBackgroundImage() {
        if (StringUtils.isNullOrWhiteSpace(_backgroundImageUrl)) {
            return null;
        }

        return () -> _backgroundImageUrl;
    }
    public String getInfoBannerText(Context context) {
        // Text longer than 100 characters is cut to its first 100 and formatted into the ellipsize
        // string. A 150-character text passes characters 0 to 99, while a text of exactly 100 is
        // returned whole.
        if (_shortText != null && _shortText.length() > 100) {
            return context.getResources().getString(R.string.wp_ellipsize_long_banner, _shortText.substring(0,100));
        }

        return _shortText;
    }
    public LoginAttemptType getLastAttemptType() {
        return _lastAttemptType;
    }
    public List<LoginFeature> getLoginFeatures() {
        return _features;
    }
    /**
     * Returns the first login method, in list order, whose decoded, lower-cased URI contains the
     * decoded, lower-cased url.
     */
    public @Nullable
    LoginMethod getLoginMethodMatch(String url) {
        if (url == null) {
            return null;
        }

        try {
            String decodedUrl = URLDecoder.decode(url, "UTF-8").toLowerCase();
            for (LoginMethod loginMethod : getLoginMethods()) {
                String method = loginMethod.getUri();
                if (method != null && URLDecoder.decode(method, "UTF-8").toLowerCase().contains(decodedUrl)) {
                    return loginMethod;
                }
            }
        } catch (UnsupportedEncodingException ignored) {
        }

        return null;
    }

    public List<LoginMethod> getLoginMethods() {
        return _loginMethods;
    }
    public @NonNull LoginTheme getLoginTheme(@Nullable Context context) {
        if (_loginTheme != null) {
            // Use the theme that has already been created
            return _loginTheme;
        }

        // A phonebook-based theme needs both the phonebook and a context. Otherwise the default
        // theme is cached instead.
        if (_phonebook != null && context != null) {
            // Create a LoginTheme based on the phonebook entry
            _loginTheme = new LoginTheme(context, _phonebook);
        } else {
            // Use theme defaults
            _loginTheme = new LoginTheme();
        }

        return _loginTheme;
    }
    /**
     * Order of choice: a non-blank banner feature URI, then a deep link built from the long text,
     * then an empty string.
     */
    public String getMoreInfoEpicHttp() {
        if (_bannerFeature != null && !StringUtils.isNullOrWhiteSpace(_bannerFeature.getUri())) {
            return _bannerFeature.getUri();
        } else if (!StringUtils.isNullOrWhiteSpace(_longText)) {
            try {
                // Form encoding turns spaces into '+', so a long text of "a b" ends the link with
                // "=a+b".
                String encodedLongText = URLEncoder.encode(_longText, "UTF-8");
                String feature = _longTextHtml ? PreloginDeeplinkManager.LongStringHtmlFeature : PreloginDeeplinkManager.LongStringFeature;

                return PreloginDeeplinkManager.EpicHttpPrefix + feature + "?" + PreloginDeeplinkManager.LongStringFeatureParameter + "=" + encodedLongText;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Get MyChart Central's passkey state
     * @return MyChart Central's passkey state
     */
    public MyChartCentralLoginInfo.PasskeyState getMyChartCentralPasskeyState() {
        MyChartCentralLoginInfo centralLoginInfo;
        // The central-org check runs first and takes precedence over the live-on-central check.
        if (isMyChartCentral()) {
            // A central org looks up saved login info under its own id, while a live-on-central
            // org uses the central id from its prelogin config.
            centralLoginInfo = getPhonebookEntry().getSavedCentralLoginInfo(getPhonebookEntry().getDxoId());
        } else if (isLiveOnMyChartCentral()) {
            MyChartCentralPreloginConfig config = getPhonebookEntry().getCentralConfig();
            if (config == null) {
                return MyChartCentralLoginInfo.PasskeyState.NONE;
            }
            centralLoginInfo = getPhonebookEntry().getSavedCentralLoginInfo(config.getMyChartCentralDxoId());
        } else {
            return MyChartCentralLoginInfo.PasskeyState.NONE;
        }

        // A passkey state is reported only when saved login info exists with a non-empty central
        // username. In every other case the result is NONE.
        if (centralLoginInfo != null && centralLoginInfo.getCentralUsername() != null && !centralLoginInfo.getCentralUsername().isEmpty()) {
            return centralLoginInfo.getPasskeyState();
        }

        return MyChartCentralLoginInfo.PasskeyState.NONE;
    }

    /**
     * Throws NullPointerException when the phonebook is null; equals and hashCode depend on this.
     */
    public String getOrgId() {
        return _phonebook.getOrgId();
    }
    public IImageDataSource getOrgLogo(Context context) {
        IApplicationComponentAPI appComponentApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // First branch: a branded app running for this very org with no logo URL configured uses
        // the bundled banner drawable.
        if (appComponentApi != null &&
                appComponentApi.isBrandedApp() &&
                getOrgId().equals(appComponentApi.getBrandedAppOrgId(context)) &&
                StringUtils.isNullOrWhiteSpace(_orgLoginLogoUrl)) {

            return new LocalImageDataSource(context, R.drawable.branding_login_banner);
        } else if (_phonebook != null && StringUtils.isNullOrWhiteSpace(_orgLoginLogoUrl) && _phonebook.getOrgLoginImage() != null) {
            return new LocalImageDataSource(new BitmapDrawable(_phonebook.getOrgLoginImage()));
        } else {
            // Otherwise a cacheable source is returned that supplies _orgLoginLogoUrl when asked,
            // even if that URL is blank.
            return (ICacheableImageDataSource) () -> _orgLoginLogoUrl;
        }
    }
    public String getOrgName() {
        return _phonebook.getOrganizationName();
    }

    /**
     * A blank custom label falls back to the default password string resource.
     */
    public String getPasswordText(Context context) {
        if (StringUtils.isNullOrWhiteSpace(_passwordText)) {
            return context.getResources().getString(R.string.wp_login_password);
        }

        return _passwordText;
    }
    public IPEPhonebookEntry getPhonebookEntry() {
        return _phonebook;
    }
    public LiveModel getPreloginCovidLiveModel() {
        return _preloginCovidLiveModel;
    }
    public @Nullable
    AvailablePreloginFeatures getPreloginFeatures() {
        return _availablePreloginFeatures;
    }
    public List<LoginFeature> getSupportFeatures() {
        return _supportFeatures;
    }
    /**
     * A blank custom label falls back to the default username string resource.
     */
    public String getUsernameText(Context context) {
        if (StringUtils.isNullOrWhiteSpace(_usernameText)) {
            return context.getResources().getString(R.string.wp_login_username);
        }

        return _usernameText;
    }
    public boolean hasBrandingData() {
        return _hasBrandingData;
    }
    public boolean hasConfigData() {
        return _hasConfigData;
    }
    public boolean hasCustomPasswordLabel() {
        return !StringUtils.isNullOrWhiteSpace(_passwordText);
    }
    public boolean hasCustomUsernameLabel() {
        return !StringUtils.isNullOrWhiteSpace(_usernameText);
    }
    /**
     * True when there is non-blank long text or a banner feature, matching the first two choices
     * in getMoreInfoEpicHttp.
     */
    public boolean hasMoreInfo() {
        return !StringUtils.isNullOrWhiteSpace(_longText) || _bannerFeature != null;
    }
    /**
     * Org-specific support features count, as do support options on the phonebook entry itself.
     */
    public boolean hasSupportOptions() {
        return getSupportFeatures().size() > 0 || getPhonebookEntry().hasSupportOptions();
    }
    public boolean isBannerWarning() {
        return _bannerType == BannerType.WARNING;
    }

    /**
     * Checks MyChart Central prelogin features for whether it is live on MyChart Central.
     *
     * @return True if prelogin features include MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON
     *              and app is not self-submitted
     */
    public boolean isLiveOnMyChartCentral() {
        // Without the application component API, the org is treated as not live on central.
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentAPI == null) {
            return false;
        }

        // Prelogin features stay null until setPreloginFeatures is called, so before that this
        // returns false.
        return getPreloginFeatures() != null &&
                getPreloginFeatures().isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON) &&
                !appComponentAPI.isSelfSubmittedApp();
    }

    /**
     * Checks MyChart Central prelogin features for whether it is MyChart Central.
     *
     * @return True if prelogin features include MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL
     *              and is not branded app
     */
    public boolean isMyChartCentral() {
        // Same lookup as isLiveOnMyChartCentral, but it checks the other flag and excludes branded
        // apps rather than self-submitted apps.
        IApplicationComponentAPI appComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appComponentAPI == null) {
            return false;
        }

        return getPreloginFeatures() != null &&
                getPreloginFeatures().isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) &&
                !appComponentAPI.isBrandedApp();
    }

    /**
     * Loads any remote resources or data needed by this OrganizationLogin object
     * @param context A context
     * @param locale Locale
     * @param listener An update listener that will be notified of updates to this OrganizationLogin
     */
    public void loadRemoteResources(Context context, String locale, IOrganizationUpdateListener listener) {
        if (context == null || OrganizationLoginHelper.Companion.getFavoriteOrder(context, this) == -1) {
            // This org is not a favorite, so don't load remote resources
            return;
        }

        // The locale is recorded before the loader runs, so a second call with the same locale
        // does not start another load. A null locale never equals the stored value, so every call
        // with null triggers a load.
        if (_loadedDataForLanguage == null || !_loadedDataForLanguage.equals(locale)) {
            _loadedDataForLanguage = locale;
            OrganizationLoginLoader.Companion.loadOrgData(context, this, locale, listener);
        }
    }

    public void setBackgroundImageUrl(@Nullable String backgroundImageUrl) {
        _backgroundImageUrl = backgroundImageUrl;
    }
    public void setBannerType(BannerType bannerType) {
        _bannerType = bannerType;
    }
    public void setHasBrandingData(boolean hasBrandingData) {
        _hasBrandingData = hasBrandingData;
    }
    public void setHasConfigData(boolean hasConfigData) {
        _hasConfigData = hasConfigData;
    }
    public void setInfoBannerFeature(LoginFeature loginFeature) {
        _bannerFeature = loginFeature;
    }
    /**
     * The text and its HTML flag are set together so that getMoreInfoEpicHttp picks the matching
     * feature.
     */
    public void setInfoBannerLongText(String longText, boolean isHtml) {
        _longText = longText;
        _longTextHtml = isHtml;
    }
    public void setInfoBannerShortText(String shortText) {
        _shortText = shortText;
    }
    public void setLastAttemptType(LoginAttemptType lastAttemptType) {
        _lastAttemptType = lastAttemptType;
    }
    public void setLoginTheme(LoginTheme loginTheme) {
        _loginTheme = loginTheme;
    }

    public void setOrgLoginLogo(String logoUrl) {
        _orgLoginLogoUrl = logoUrl;
    }
    public void setPasswordText(String passwordText) {
        _passwordText = passwordText;
    }
    public void setPreloginCovidLiveModel(LiveModel model) {
        _preloginCovidLiveModel = model;
    }
    public void setPreloginFeatures(AvailablePreloginFeatures preloginFeatures) {
        this._availablePreloginFeatures = preloginFeatures;
    }
    public void setUsernameText(String usernameText) {
        _usernameText = usernameText;
    }
}
