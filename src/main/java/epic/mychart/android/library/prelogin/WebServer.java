/*
 * Describes one organization's server as a login target: its identity, service address, login
 * options, branding colors and images, locales, and the usernames saved for it on the device.
 * Instances come from four places: parseXml reading a server entry, getBrandedServer building one
 * from app resources (cached statically), createCustomServer using the custom server preference,
 * or the Parcel constructor. Raw server settings live in the options map. Many getters derive a
 * value from that map on first call and cache it in a field, so options must be complete before
 * those getters run. The static currentServer and brandedServerCache are shared app-wide, and the
 * override setters only change them before a user is authenticated.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.authentication.enums.WebServerTechnology;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2015;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2023;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2025;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.ObjectUtils;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;
import com.brivitra.patientengagement.core.locales.Language;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralPreloginConfig;
import com.brivitra.patientengagement.core.mychartweb.NonNullListBuilder;
import com.brivitra.patientengagement.core.search.ISearchable;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.GeneralTheme;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.theme.BrandedTheme;
import epic.mychart.android.library.locales.PhonebookLocaleSourceReader;
import epic.mychart.android.library.locales.StaticLocaleSourceReader;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.SecondaryLoginUtils;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.WebUrlUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebServer implements IParcelable, IPEOrganization, IPEPhonebookEntry, ISearchable {

    private String loginImageUrl;
    private String passwordRecoveryUrl;
    private String usernameRecoveryUrl;
    private String signupUrl;
    private String orgId;
    private String dxoId;
    private String country;
    private Bitmap actionBarLogo;
    /**
     * Filled lazily by getMnemonics from the pipe-separated MNEMONICS option; null means not yet
     * computed.
     */
    private String[] mnemonics = null;
    private String[] fkMnemonics = null;
    private String organizationName;
    private String websiteName;
    private String myChartBrandName;
    private Bitmap orgLoginImage;
    private String imageHandle;
    private String usernameHint;
    private String passwordHint;
    private String url;
    /**
     * Raw key/value settings, with upper-case keys such as SIGNUPURL or LOGINBGCOLOR; values are
     * Strings, read by casting in the lazy getters below.
     */
    private HashMap options = new HashMap<>();
    private boolean useNewHomepage = false;
    private boolean mobileAppReviewCardOff = false;
    private boolean onboardingSecondaryLoginOff = false;
    private boolean allowSecondaryLogin;
    private String locations;
    /**
     * Null until getDefaultColor first runs; 0 is the cached result when the DEFAULTCOLOR option
     * is absent.
     */
    private Integer defaultColor;
    /**
     * Null means not yet derived from the LOGINBGCOLOR option; the branded and custom builders set
     * it directly.
     */
    private Integer loginBgColor = null;
    private Bitmap loginBanner;
    private String loginConfigFileUrl;
    /**
     * Zero acts as "not computed yet" in getThemeColor, so a theme color of exactly 0 would be
     * re-derived on every call.
     */
    private int themeColor = 0;
    private HashMap extraOptions = null;
    private ArrayList allowedHosts = new ArrayList<>();
    /**
     * Final and filled in place by getSamlLoginCookiesToPersist; an empty list means it has not
     * been filled, or the option is blank.
     */
    private final ArrayList samlLoginCookiesToPersist = new ArrayList<>();
    private String samlLoginDomain;
    private ArrayList preloginAllowedHosts;
    private String faqUrl;
    /**
     * Caches the raw DISABLEUSERNAMEPASSWORDLOGIN option text; it is parsed on every call to
     * isUsernamePasswordLoginDisabled.
     */
    private String disableUsernamePasswordLogin;
    private String samlLoginIsSecondaryMethod;
    private boolean demoServer;
    /**
     * Taken from the MYCHARTCENTRALICBASEURL option in parseXml and used as the url of the copy
     * made by copyForCentral.
     */
    private String customUrlOverride;
    private String customLoginUrl;
    private LocaleSettings localeSettings;
    private PELocale serverPrimaryLocale;
    private PELocale formatterLocaleOverride;
    private boolean suppressHomepage;
    private boolean trackingDisabled;
    private Bitmap headerBackground;
    private String brandLogoUrl;
    private String supportPhoneNumber;
    private String supportEmailAddress;
    private boolean preloginBuild;
    private boolean loadHomepageMenus = true;
    private boolean centralEnabled;
    /**
     * Tri-state cache: null means not yet read from options; after the first
     * isSecondaryLoginEnabled call it holds the parsed result.
     */
    private Boolean disableSecondaryLogin;
    private BrandedTheme theme;
    private String websiteBrandingUrl;
    private MyChartCentralPreloginConfig centralConfig = null;
    private MyChartBrandingConfiguration brandingConfiguration;
    private String sessionToken;

    /**
     * The three overrides below are static and app-wide; their setters clear brandedServerCache so
     * the next getBrandedServer call rebuilds with them.
     */
    private static String brandingUrlOverride;
    private static String orgIdOverride;
    private static String websiteNameOverride;
    /**
     * Holds the last server built by getBrandedServer; it also serves as the second lookup in
     * isWebLogin.
     */
    private static WebServer brandedServerCache;
    public static WebServer currentServer;

    /**
     * Optional.orElse evaluates its argument eagerly, so a new WebServer is constructed on every
     * call. When currentServer is null, callers get that fresh default instance. It is not stored,
     * so changes made to it are lost.
     */
    public static WebServer getCurrent() {
        return Optional.ofNullable(currentServer).orElse(new WebServer());
    }

    /**
     * Falls back to the shared GeneralTheme when there is no current server or it has no theme, so
     * callers always get a non-null theme when GeneralTheme.getInstance returns one.
     */
    public static IPETheme getCurrentTheme() {
        if (currentServer != null && currentServer.getTheme() != null) {
            return currentServer.getTheme();
        } else {
            return GeneralTheme.getInstance();
        }
    }

    /**
     * Ignored once the user is in any state other than NOT_AUTHENTICATED, so an organization
     * cannot be swapped under a live session. Clearing the cache forces getBrandedServer to pick
     * up the new id.
     */
    public static void setOrgIdOverride(final String orgIdOverride) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }

        WebServer.orgIdOverride = orgIdOverride;
        brandedServerCache = null;
    }

	/**
	 * Same rule as setOrgIdOverride: it only applies while not authenticated, and it drops the
	 * branded cache so the override is read on the next build.
	 */
	public static void setWebsiteNameOverride(final String websiteNameOverride) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }

        WebServer.websiteNameOverride = websiteNameOverride;
        brandedServerCache = null;
    }

    /**
     * Every normally constructed server starts with an empty BrandedTheme, so getBrandingTheme and
     * getTheme are non-null unless a theme is replaced with null.
     */
    public WebServer() {
        theme = new BrandedTheme();
    }

    public void setLoginBanner(final Bitmap loginBanner) { this.loginBanner = loginBanner; }

    public void setServerPrimaryLocale(final PELocale serverPrimaryLocale) { this.serverPrimaryLocale = serverPrimaryLocale; }

    /**
     * Chosen by getCustomServerTypeFor from the custom server preference: a URL whose last path
     * segment ends in ".xml" is a phonebook, any other non-blank URL is a single web server.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK,
    }

    /**
     * Search ranking buckets for matching typed text against a server.
     */
    public enum CustomerSearchRank {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

    private void setCountry(String country) { this.country = country; }

    /**
     * Builds a server for the custom server preference. It returns null in branded apps, which use
     * getBrandedServer instead.
     */
    public static WebServer createCustomServer(final Context context, final String organizationName,
                                               final String usernameHint, final String passwordHint) {
        if (MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer customServer = new WebServer();
        customServer.setOrgId("CUSTOMSERVERORGID");

        // The cast assumes the banner drawable is a BitmapDrawable; the same bitmap serves as both
        // login image and banner.
        Bitmap loginImage = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        customServer.setOrgLoginImage(loginImage);
        customServer.setLoginBanner(loginImage);
        customServer.setImageHandle("");

        customServer.setOrganizationName(organizationName);
        customServer.setMyChartBrandName(organizationName);
        customServer.setUsernameHint(usernameHint);
        customServer.setPasswordText(passwordHint);
        // The URL goes through setUrl, so a "./" path would be rebased only for a phonebook custom
        // server.
        customServer.setUrl(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
        customServer.setCountry("US");
        // Locations are set to the server URL, so getLocationArray splits that URL on commas.
        customServer.setLocations(customServer.getUrl());

        HashMap keys = new HashMap<>();
        // Color.parseColor returns an opaque ARGB int. Storing it both in the field and as hex
        // text in options keeps a copy in the map for copies that share options, such as
        // copyForCentral. Integer.toHexString of an opaque color gives eight digits, e.g.
        // 0xffffffff becomes "ffffffff".
        int loginBackground = Color.parseColor("#F5EDEF");
        customServer.loginBgColor = loginBackground;
        keys.put("LOGINBGCOLOR", Integer.toHexString(loginBackground));
        customServer.setOptions(keys);

        return customServer;
    }

    /**
     * Returns the cached branded server when present. Otherwise it returns null outside branded
     * apps, or builds one from branding resources and caches it. Branding settings are written
     * into the same option keys a server XML uses, so the lazy option-based getters behave alike
     * for both sources.
     */
    public static WebServer getBrandedServer(final Context context) {
        if (null != brandedServerCache) {
            return brandedServerCache;
        }

        final Resources resources = context.getResources();
        if (!MyChartManager.isBrandedApp()) {
            return null;
        }

        WebServer brandedServer = new WebServer();

        // Org id priority: a non-blank orgIdOverride, then the resource value, then
        // "self-submitted" when the resource is empty.
        String orgName = context.getString(R.string.Branding_OrganizationID).trim();
        if (!StringUtils.isNullOrWhiteSpace(orgIdOverride)) {
            brandedServer.setOrgId(orgIdOverride);
        } else if (orgName.isEmpty()) {
            brandedServer.setOrgId("self-submitted");
        } else {
            brandedServer.setOrgId(orgName);
        }

        brandedServer.setOrganizationName(context.getString(R.string.Branding_OrganizationName).trim());

        brandedServer.setMyChartBrandName(context.getString(R.string.Branding_MyChartBrandName).trim());

        Bitmap loginImage = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_login_banner)).getBitmap();
        brandedServer.setOrgLoginImage(loginImage);
        brandedServer.setLoginBanner(loginImage);
        brandedServer.setImageHandle("");

        brandedServer.setUsernameHint(context.getString(R.string.Branding_Login_UsernameHint).trim());
        brandedServer.setPasswordText(context.getString(R.string.Branding_Login_PasswordHint).trim());

        // getBrandingUrl applies brandingUrlOverride or the custom web server preference before
        // the branding resource.
        brandedServer.setUrl(getBrandingUrl(context));

        String websiteName = context.getString(R.string.Branding_WebsiteName).trim();
        // Website name priority: a non-blank override, then a non-empty resource. With neither,
        // websiteName stays null.
        if (!StringUtils.isNullOrWhiteSpace(websiteNameOverride)) {
            brandedServer.setWebsiteName(websiteNameOverride);
        } else if (!TextUtil.isEmpty(websiteName)) {
            brandedServer.setWebsiteName(websiteName);
        }

        HashMap keys = new HashMap<>();
        // Kept in the field for getCustomLoginUrl and in options for getLoginUrl and
        // isWebViewAvailable.
        brandedServer.customLoginUrl = context.getString(R.string.Branding_Login_URL).trim();
        keys.put("ANDROIDCUSTOMLOGIN", brandedServer.customLoginUrl);

        // The list is set here directly, so getPreloginAllowedHosts never re-parses it; the
        // comma-joined copy goes into options for servers that share this map.
        String[] preLoginHosts = resources.getStringArray(R.array.Branding_Login_AllowedHosts);
        brandedServer.preloginAllowedHosts = new ArrayList(preLoginHosts.length);
        Collections.addAll(brandedServer.preloginAllowedHosts, preLoginHosts);
        if (brandedServer.preloginAllowedHosts.size() > 0) {
            // Joins the hosts with commas, e.g. two hosts a and b give "a,b"; an empty array
            // leaves the key absent.
            StringBuilder builder = new StringBuilder((String) brandedServer.preloginAllowedHosts.get(0));
            for (int i = 1; i < brandedServer.preloginAllowedHosts.size(); ++i) {
                builder.append(",");
                builder.append((String) brandedServer.preloginAllowedHosts.get(i));
            }
            keys.put("PRELOGINALLOWEDHOSTS", builder.toString());
        }

        // Boolean resources become the literal "true", which isSecondaryLoginEnabled,
        // isUsernamePasswordLoginDisabled and isSAMLLoginMethodSecondary all accept.
        if (context.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)) {
            keys.put("DISABLESECONDARYLOGIN", "true");
        }

        if (context.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login)) {
            keys.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
        }

        if (context.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method)) {
            keys.put("SAMLLOGINISSECONDARYMETHOD", "true");
        }

        // Empty recovery and signup URLs are left out, so the lazy getters fall back to "".
        String signupUrl = context.getString(R.string.Branding_Signup_URL).trim();
        if (signupUrl.length() > 0) {
            keys.put("SIGNUPURL", signupUrl);
        }

        String passwordRecoveryUrl = context.getString(R.string.Branding_Recover_Password_URL).trim();
        if (passwordRecoveryUrl.length() > 0) {
            keys.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
        }

        String usernameRecoveryUrl = context.getString(R.string.Branding_Recover_Username_URL).trim();
        if (usernameRecoveryUrl.length() > 0) {
            keys.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
        }

        // The OR forces full alpha, e.g. 0x00336699 becomes 0xff336699. A missing color resource
        // falls back to opaque white.
        try {
            brandedServer.loginBgColor = resources.getColor(R.color.Branding_LoginBackground);
            brandedServer.loginBgColor |= 0xff000000;
        } catch (final Resources.NotFoundException e) {
            // Set a default value and move on
            brandedServer.loginBgColor = 0xffffffff;
        }

        keys.put("LOGINBGCOLOR", Integer.toHexString(brandedServer.loginBgColor));

        // Same opaque-alpha rule as the login background. Because the result is never 0,
        // getThemeColor will not re-derive it from options.
        try {
            brandedServer.themeColor = resources.getColor(R.color.Branding_ThemeColor);
            brandedServer.themeColor |= 0xff000000;
        } catch (final Resources.NotFoundException e) {
            // Set a default value and move on
            brandedServer.themeColor = 0xffffffff;
        }

        keys.put("THEMECOLOR", Integer.toHexString(brandedServer.themeColor));

        brandedServer.setOptions(keys);

        // getPrimaryLocaleCode falls back to the en-US code when the resource is blank, so a
        // primary locale is always parsed.
        brandedServer.setServerPrimaryLocale(PELocale.fromString(brandedServer.getPrimaryLocaleCode(context)));
        String formatterOverrideCode = brandedServer.getFormatterLocaleOverride(context);
        if (formatterOverrideCode != null) {
            brandedServer.setFormatterLocaleOverride(PELocale.fromString(formatterOverrideCode));
        }

        PELocale defaultLocale = PELocale.fromString(brandedServer.getDefaultLocaleCode(context));
        List<PELocale> allowedLocales = PELocale.fromStringArray(brandedServer.getAllowedLocaleList(context));
        // Locale settings are only set up when the default locale has a non-blank code and at
        // least one allowed locale exists; otherwise localeSettings stays null and the locale
        // getters use their en-US defaults.
        if (!StringUtils.isNullOrWhiteSpace(defaultLocale.getCode()) && !allowedLocales.isEmpty()) {
            brandedServer.setupLocaleSettingsSource(context, defaultLocale, allowedLocales);
        }

        brandedServer.setUseNewHomepage(context.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
        brandedServer.setLoadHomepageMenus(context.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));
        brandedServer.setMobileAppReviewCardOff(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));
        brandedServer.setOnboardingSecondaryLoginOff(context.getResources().getBoolean(R.bool.Branding_Turn_Off_Onboarding_Secondary_Login));

        // This resource is not trimmed, unlike most others; whitespace-only values are still
        // skipped by the blank check.
        String loginConfigUrl = context.getResources().getString(R.string.Branding_Login_Config_File_Url);
        if (!StringUtils.isNullOrWhiteSpace(loginConfigUrl)) {
            brandedServer.setLoginConfigFileUrl(loginConfigUrl);
        }
        brandedServer.setPreloginBuild(context.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));

        String websiteBrandingUrl = context.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
        if (!StringUtils.isNullOrWhiteSpace(websiteBrandingUrl)) {
            brandedServer.setWebsiteBrandingUrl(websiteBrandingUrl);
        }

        String supportPhoneNumber = StringUtils.getBidiStringFromResources(context, R.string.Branding_Support_Phone_Number).trim();
        if (!StringUtils.isNullOrWhiteSpace(supportPhoneNumber)) {
            brandedServer.setSupportPhoneNumber(supportPhoneNumber);
        }

        String supportEmailAddress = context.getResources().getString(R.string.Branding_Support_Email_Address).trim();
        if (!StringUtils.isNullOrWhiteSpace(supportEmailAddress)) {
            brandedServer.setSupportEmailAddress(supportEmailAddress);
        }

        String faqUrl = context.getResources().getString(R.string.Branding_FAQ_URL);
        if (!StringUtils.isNullOrWhiteSpace(faqUrl)) {
            brandedServer.setFaqUrl(faqUrl);
        }

        // The result is cached before return, so later calls skip all resource reads until an
        // override setter clears the cache.
        brandedServerCache = brandedServer;

        return brandedServerCache;
    }

    /**
     * Returns only the cache; it may be null if getBrandedServer has not run or the cache was just
     * cleared.
     */
    public static WebServer getCachedServer() {
        return brandedServerCache;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so both methods must change
     * together. Only these fields cross the parcel; the others keep their declared initial values.
     * Field initializers run first, so allowedHosts already exists for readStringList to fill.
     */
    public WebServer(final Parcel in) {
        orgId = in.readString();
        organizationName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        url = in.readString();
        imageHandle = in.readString();
        usernameHint = in.readString();
        passwordHint = in.readString();
        // Goes through setLocations, so a null string from the parcel becomes "".
        setLocations(in.readString());

        options = (HashMap) in.readSerializable();
        in.readStringList(this.allowedHosts);

        // The array size must equal the seven flags written by writeToParcel, and the index order
        // must match.
        boolean[] booleanValues = new boolean[7];
        in.readBooleanArray(booleanValues);
        useNewHomepage = booleanValues[0];
        mobileAppReviewCardOff = booleanValues[1];
        onboardingSecondaryLoginOff = booleanValues[2];
        allowSecondaryLogin = booleanValues[3];
        centralEnabled = booleanValues[4];
        suppressHomepage = booleanValues[5];
        trackingDisabled = booleanValues[6];

        // The integer is mapped back through WebServerTechnology.getEnum, the inverse of the
        // getValue written on the other side.
        int intValue = in.readInt();
        technology = WebServerTechnology.getEnum(intValue);

        loginConfigFileUrl = in.readString();

        websiteBrandingUrl = in.readString();
        theme = (BrandedTheme) in.readSerializable();
    }

    private void setUsernameHint(final String usernameHint) { this.usernameHint = usernameHint; }

    private void setPasswordText(final String passwordHint) { this.passwordHint = passwordHint; }

    private void setWebsiteName(final String websiteName) { this.websiteName = websiteName; }

    private void setOrganizationName(final String organizationName) { this.organizationName = organizationName; }

    private void setMyChartBrandName(final String brandName) { this.myChartBrandName = brandName; }

    /**
     * Image handles and the URL are passed through resolveUrl on the way in, so a stored value is
     * already rebased for phonebook servers.
     */
    private void setImageHandle(final String imageHandle) { this.imageHandle = resolveUrl(imageHandle); }

    public void setOrgLoginImage(final Bitmap img) { this.orgLoginImage = img; }

    private void setUrl(final String url) { this.url = resolveUrl(url); }

    /**
     * Blank or null input is stored as "", so locations is never null after this setter.
     */
    private void setLocations(final String locations) {
        if (StringUtils.isNullOrWhiteSpace(locations)) {
            this.locations = "";
        } else {
            this.locations = locations;
        }
    }

    private void setPreloginBuild(boolean preloginBuildValue) {
        this.preloginBuild = preloginBuildValue;
    }

    /**
     * Falls back to Unknown when technology was set to null.
     */
    public WebServerTechnology getTechnology() {
        return (WebServerTechnology) ObjectUtils.firstNonNullOrDefault(technology, WebServerTechnology.Unknown);
    }

    public void setTechnology(WebServerTechnology technology) {
        this.technology = technology;
    }

    private WebServerTechnology technology = WebServerTechnology.Unknown;

    public void setOrgId(final String orgId) { this.orgId = orgId; }

    public void setCentralEnabled(boolean isUsed) { this.centralEnabled = isUsed; }

    public void setDxoId(final String dxoId) { this.dxoId = dxoId; }

    /**
     * Walks the children of the tagName element until XmlUtils.shouldContinue reports its end,
     * assigning fields from known child tags and ignoring unknown tags. OrgID and DxoID are
     * checked outside the else-if chain, so each matched tag still reaches the remaining checks,
     * which match none of those names.
     */
    @Override
    public void parseXml(final XmlPullParser parser, final String tagName) throws IOException, XmlPullParserException {
        int eventType = parser.next();
        while (XmlUtils.shouldContinue(parser, eventType, tagName)) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(parser);
                if (name.equalsIgnoreCase("OrgID")) {
                    setOrgId(parser.nextText());
                }

                if (name.equalsIgnoreCase("DxoID")) {
                    setDxoId(parser.nextText());
                }

                // Tag names are compared case-insensitively, so "URL" and "url" both set the
                // address.
                if (name.equalsIgnoreCase("country")) {
                    setCountry(parser.nextText());
                } else if (name.equalsIgnoreCase("name")) {
                    setOrganizationName(parser.nextText());
                } else if (name.equalsIgnoreCase("MyChartBrandName")) {
                    setMyChartBrandName(parser.nextText());
                } else if (name.equalsIgnoreCase("locations")) {
                    setLocations(parser.nextText());
                } else if (name.equalsIgnoreCase("url")) {
                    setUrl(parser.nextText());
                } else if (name.equalsIgnoreCase("imageHandle")) {
                    setImageHandle(parser.nextText());
                } else if (name.equalsIgnoreCase("loginIDlabel")) {
                    setUsernameHint(parser.nextText());
                } else if (name.equalsIgnoreCase("loginPWlabel")) {
                    setPasswordText(parser.nextText());
                } else if (name.equalsIgnoreCase("ArrayOfOptions")) {
                    XmlUtils.parseKeyValues("ArrayOfOptions", "key", "value", parser, options);
                    if (options.containsKey("USENEWHOMEPAGE")) {
                        // Boolean options use Boolean.parseBoolean, so only "true" in any letter
                        // case turns a flag on. A blank value leaves the current setting
                        // untouched.
                        setUseNewHomepageFromText((String) options.get("USENEWHOMEPAGE"));
                    }
                    if (options.containsKey("TURNOFFARCARD")) {
                        setMobileAppReviewCardOffFromText((String) options.get("TURNOFFARCARD"));
                    }
                    if (options.containsKey("TURNOFFONBOARDINGSECONDARYLOGIN")) {
                        if (!StringUtils.isNullOrWhiteSpace((String) options.get("TURNOFFONBOARDINGSECONDARYLOGIN"))) {
                            setOnboardingSecondaryLoginOff(Boolean.parseBoolean((String) options.get("TURNOFFONBOARDINGSECONDARYLOGIN")));
                        }
                    }
                    if (options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhoneNumber((String) options.get("SUPPORTPHONENUMBER"));
                    }
                    if (options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmailAddress((String) options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (options.containsKey("FAQURL")) {
                        setFaqUrl((String) options.get("FAQURL"));
                    }
                    // Only a non-empty value replaces the formatter locale; an empty entry keeps
                    // any earlier override.
                    if (options.containsKey("FORMATTERLOCALEOVERRIDE") &&
                            !TextUtil.isEmpty((CharSequence) options.get("FORMATTERLOCALEOVERRIDE"))) {
                        setFormatterLocaleOverride(PELocale.fromString((String)options.get("FORMATTERLOCALEOVERRIDE")));
                    }
                    if (options.containsKey("MYCHARTCENTRALICBASEURL")) {
                        setCustomUrlOverrideValue((String)options.get("MYCHARTCENTRALICBASEURL"));
                    }
                } else if (name.equalsIgnoreCase("WebsiteName")) {
                    setWebsiteName(parser.nextText());
                } else if (name.equalsIgnoreCase("loginConfigUrl")) {
                    setLoginConfigFileUrl(parser.nextText());
                } else if (name.equalsIgnoreCase("hasPreloginBuild")) {
                    // Any text other than "true", ignoring case, yields false.
                    setPreloginBuild(Boolean.parseBoolean(parser.nextText()));
                } else if (name.equalsIgnoreCase("websiteBrandingUrl")) {
                    setWebsiteBrandingUrl(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    public void setTrackingDisabled(boolean disabled) { trackingDisabled = disabled; }

    /**
     * The session token of the last login to this server.
     */
    public void setSessionToken(String sessionToken) { this.sessionToken = sessionToken; }

    /**
     * Lazily loads and caches the logo. After the first call useDefaultLogo no longer has effect,
     * because the cached bitmap is returned. Branded apps always use the branding drawable, and
     * other apps pick the dark or light default.
     */
    public Bitmap getBrandActionBarLogo(Context context, boolean useDefaultLogo) {
        if (actionBarLogo == null) {
            if (MyChartManager.isBrandedApp()) {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(R.drawable.branding_actionbar_logo)).getBitmap();
            } else {
                actionBarLogo = ((BitmapDrawable) context.getDrawable(useDefaultLogo ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light)).getBitmap();
            }
        }
        return actionBarLogo;
    }

    /**
     * Loads the bundled header drawable once and keeps it for later calls.
     */
    public Bitmap getBrandHeaderBitmap(Context context) {
        if (headerBackground == null) {
            headerBackground = ((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackground;
    }

    /**
     * The first call caches the BRANDLOGOURL option, or "". On every call, when the theme has an
     * image base URL and the current user has a banner logo name, the field is replaced by base
     * URL plus file name. When that condition later fails, the last value stays.
     */
    public String getBrandLogoUrl() {
        if (brandLogoUrl == null) {
            brandLogoUrl = (String) this.getOptions().getOrDefault("BRANDLOGOURL", "");
        }
        // Use the user's banner logo when there is an image base url and a logo file name
        if (!StringUtils.isNullOrWhiteSpace(getBrandingTheme().getImageBaseUrl())
            && ProxyUser.getCurrentUserOrNull() != null
            && !StringUtils.isNullOrWhiteSpace(ProxyUser.getCurrentUserOrNull().getBannerLogoFileName())) {
            brandLogoUrl = getBrandingTheme().getImageBaseUrl() + ProxyUser.getCurrentUserOrNull().getBannerLogoFileName();
        }
        return brandLogoUrl;
    }

    /**
     * Computed once from the option (or "") and rebased by resolveUrl. Since "" is non-null, an
     * absent option is also cached.
     */
    public String getUsernameRecoveryUrl() {
        if (this.usernameRecoveryUrl == null) {
            usernameRecoveryUrl = (String) options.getOrDefault("USERNAMERECOVERYURL","");
            usernameRecoveryUrl = resolveUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }

    public void setSuppressHomepage(boolean suppressHomepage) {
        this.suppressHomepage = suppressHomepage;
    }

    private void setUseNewHomepage(boolean useNewHomepage) {
        this.useNewHomepage = useNewHomepage;
    }

    /**
     * Blank text keeps the current flag instead of forcing it false.
     */
    private void setUseNewHomepageFromText(String text) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return;
        }
        setUseNewHomepage(Boolean.parseBoolean(text));
    }

    /**
     * Saved usernames are keyed per org id, e.g. org "ABC" uses "Preference_UserNameABC"; a null
     * id gives the suffix "null".
     */
    private String getUsernamePrefKey() {
        return "Preference_UserName" + this.getOrgId();
    }

    @Override
    public boolean hasPreloginBuild() {
        return preloginBuild;
    }

    private void setLoginConfigFileUrl(String loginConfigUrl) {
        this.loginConfigFileUrl = loginConfigUrl;
    }

    @Override
    public String getLoginConfigFileUrl() {
        return loginConfigFileUrl;
    }

    /**
     * Uses the cached color unless it is 0; otherwise parses THEMECOLOR through
     * ViewUtil.parseColor or defaults to opaque white, and caches the result.
     */
    public int getThemeColor() {
        if (themeColor == 0) {
            if (getOptions().containsKey("THEMECOLOR")) {
                themeColor =
                        ViewUtil.parseColor((String) getOptions().get("THEMECOLOR"));
            } else {
                themeColor = 0xffffffff;
            }
        }
        return themeColor;
    }

    /**
     * Splits the FKAMNEMONICS option on "|" (escaped because split takes a regex), e.g. "AB|CD"
     * gives ["AB","CD"]. Without the option it yields a one-element array holding "", which
     * getSearchTerms then adds as a term.
     */
    public String[] getFkMnemonics() {
        if (fkMnemonics == null) {
            if (getOptions().containsKey("FKAMNEMONICS")) {
                fkMnemonics = ((String) getOptions().get("FKAMNEMONICS")).split("\\|");
            } else {
                fkMnemonics = new String[]{""};
            }
        }
        return fkMnemonics;
    }

    public void setExtraOptions(final HashMap options) {
        this.extraOptions = options;
    }

    public HashMap getExtraOptions() {
        return extraOptions;
    }

    /**
     * Splits on commas, trims, drops empty pieces and sorts. For example " TX, ,AL" gives
     * ["AL","TX"], and blank locations give an empty array.
     */
    public String[] getLocationArray() {
        if (StringUtils.isNullOrWhiteSpace(locations)) {
            return new String[]{};
        }

        return Arrays.stream(locations.split(","))
                .map(String::trim)
                .filter(str -> str.isEmpty() == false)
                .sorted()
                .toArray(String[]::new);
    }

    /**
     * Returns the live map, so callers that modify it affect every lazy getter that has not yet
     * cached its value.
     */
    public HashMap getOptions() {
        return options;
    }

    private void setOptions(final HashMap options) {
        this.options = options;
    }

    /**
     * Falls back to "US" when no country was parsed or it is blank.
     */
    public String getCountry() {
        if (!StringUtils.isNullOrWhiteSpace(country)) {
            return this.country;
        }
        return "US";
    }

    @Override
    public String getDxoId() {
        return dxoId;
    }

    /**
     * "".split(",") yields one empty string, which the size-1 check catches and replaces with the
     * en-US code. A list like "en-US,es" keeps both entries.
     */
    public List getAllowedLocaleList(Context context) {
        List allowedList = NonNullListBuilder.copyOfNonNull(context.getString(R.string.Branding_AllowedLocales).trim().split(","));
        if (allowedList.size() == 1 && ((String) allowedList.get(0)).isEmpty()) {
            // Fall back to en-US when no allowed locales are configured
            allowedList = ListHelper.listOf(PELocale.getEnglishUS().getCode());
        }
        return allowedList;
    }

    /**
     * Parses LOGINBGCOLOR once; with no such option the result stays null and is retried on the
     * next call.
     */
    public Integer getLoginBgColor() {
        if (loginBgColor == null) {
            if (getOptions().containsKey("LOGINBGCOLOR"))
                loginBgColor =
                        ViewUtil.parseColor((String) getOptions().get("LOGINBGCOLOR"));
        }
        return loginBgColor;
    }

    /**
     * Uses the LOGINIMAGEURL option when present, else the image handle, then rebases it; a null
     * result is recomputed on each call.
     */
    public String getLoginImageUrl() {
        //use the image handle if there is no login image url option
        if(loginImageUrl == null){
            loginImageUrl = getOptions().containsKey("LOGINIMAGEURL") ? (String) getOptions().get("LOGINIMAGEURL") : getImageHandle();
            loginImageUrl = resolveUrl(loginImageUrl);
        }
        return loginImageUrl;
    }

    /**
     * Same lazy pattern as the username recovery URL: option or "", rebased, cached.
     */
    public String getPasswordRecoveryUrl() {
        if (this.passwordRecoveryUrl == null) {
            passwordRecoveryUrl = (String) options.getOrDefault("PASSWORDRECOVERYURL","");
            passwordRecoveryUrl = resolveUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }

    private void setFaqUrl(final String faqUrl) {
        this.faqUrl = faqUrl;
    }

    /**
     * Same lazy pattern: the SIGNUPURL option or "", rebased and cached on first call.
     */
    public String getSignupUrl() {
        if (this.signupUrl == null) {
            signupUrl = (String) options.getOrDefault("SIGNUPURL","");
            signupUrl = resolveUrl(signupUrl);
        }
        return signupUrl;
    }

    private void setSupportPhoneNumber(final String supportPhoneNumber) {
        this.supportPhoneNumber = supportPhoneNumber;
    }

    private void setSupportEmailAddress(final String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    /**
     * Blank text leaves the flag as it was; otherwise only "true", ignoring case, turns the card
     * off.
     */
    public void setMobileAppReviewCardOffFromText(String text) {
        if (StringUtils.isNullOrWhiteSpace(text)) {
            return;
        }
        setMobileAppReviewCardOff(Boolean.parseBoolean(text));
    }

    public void setMobileAppReviewCardOff(boolean off) {
        mobileAppReviewCardOff = off;
    }

    public void setOnboardingSecondaryLoginOff(boolean off) {
        onboardingSecondaryLoginOff = off;
    }

    private void setWebsiteBrandingUrl(String url) {
        this.websiteBrandingUrl = url;
    }

    public void setAllowSecondaryLogin(boolean allowSecondaryLogin) {
        this.allowSecondaryLogin = allowSecondaryLogin;
    }

    public boolean isAppReviewCardOff() {
        return mobileAppReviewCardOff;
    }

    public boolean isOnboardingSecondaryLoginOff() {
        return onboardingSecondaryLoginOff;
    }

    /**
     * Only "true" in any letter case counts; "1" or a missing key give false.
     */
    public boolean isMyChartCentralAuthority() {
        return "true".equalsIgnoreCase((String) options.getOrDefault("ISMYCHARTCENTRALAUTHORITY", "false"));
    }

    /**
     * The branding the signed-in website loaded (or its default when the load failed).
     */
    public MyChartBrandingConfiguration getBrandingConfiguration() {
        return brandingConfiguration;
    }

    public void setBrandingConfiguration(MyChartBrandingConfiguration brandingConfiguration) {
        this.brandingConfiguration = brandingConfiguration;
    }

    public BrandedTheme getBrandingTheme() {
        return theme;
    }

    public String getBrandThemeUrl() {
        return theme.getHeaderBackgroundUrl();
    }

    /**
     * Without force, a theme that reports itself configured is kept and the new one is dropped.
     * When applied, the new theme receives getThemeColor as its base color, which may trigger the
     * lazy theme color derivation.
     */
    public void applyTheme(BrandedTheme brandedTheme, boolean force) {
        // Keep an already loaded theme unless forced
        if (!force && this.theme.isConfigured()) {
            return;
        }
        this.theme = brandedTheme;
        brandedTheme.applyBaseColor(getThemeColor());
    }

    /**
     * Makes a second server with the same identity and branding, whose url is the central override
     * URL or "" when none was parsed. The options map and preloginAllowedHosts list are shared
     * references, so changes through either server show in both. Fields not copied, such as the
     * theme, start fresh.
     */
    @Override
    public WebServer copyForCentral() {
        WebServer centralServer = new WebServer();

        centralServer.url = getCustomUrlOverride();
        centralServer.orgId = this.orgId;
	    centralServer.dxoId = this.dxoId;
        centralServer.organizationName = this.organizationName;
        centralServer.websiteName = this.websiteName;
        centralServer.myChartBrandName = this.myChartBrandName;
        centralServer.orgLoginImage = this.orgLoginImage;
        centralServer.loginConfigFileUrl = this.loginConfigFileUrl;
        centralServer.preloginBuild = this.preloginBuild;
        centralServer.websiteBrandingUrl = this.websiteBrandingUrl;
        centralServer.samlLoginIsSecondaryMethod = this.samlLoginIsSecondaryMethod;
        centralServer.options = this.options;
        centralServer.preloginAllowedHosts = this.preloginAllowedHosts;
        centralServer.faqUrl = this.faqUrl;

        return centralServer;
    }

    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString orgString) {
        // Maps the organization string enum to the local custom string type, then returns the
        // app's configured string.
        CustomStrings.StringType type = CustomStrings.StringType.getStringType(orgString);
        return CustomStrings.getStringValue(context, type);
    }

    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString orgString, Map paramMap) {
        CustomStrings.StringType type = CustomStrings.StringType.getStringType(orgString);
        return CustomStrings.getFormattedString(context, type, paramMap);
    }

    /**
     * Falls back to the standard username label when the server gives a blank hint.
     */
    public String getUsernameHint(final Context context) {
        if (StringUtils.isNullOrWhiteSpace(usernameHint)) {
            return context.getString(R.string.wp_login_username);
        } else {
            return usernameHint;
        }
    }

    public String getPasswordHint(final Context context) {
        if (StringUtils.isNullOrWhiteSpace(passwordHint)) {
            return context.getString(R.string.wp_login_password);
        } else {
            return passwordHint;
        }
    }

    /**
     * Parses DEFAULTCOLOR as a decimal integer once and caches it. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException. A missing key caches 0.
     */
    public Integer getDefaultColor() {
        if (defaultColor == null) {
            if (getOptions().containsKey("DEFAULTCOLOR")) {
                defaultColor = Integer.valueOf((String) getOptions().get("DEFAULTCOLOR"));
            } else {
                defaultColor = 0;
            }
        }

        return defaultColor;
    }

    /**
     * Same parsing as getFkMnemonics but for the MNEMONICS option; a missing key gives a single
     * empty term.
     */
    public String[] getMnemonics() {
        if (mnemonics == null) {
            if (getOptions().containsKey("MNEMONICS")) {
                mnemonics = ((String) getOptions().get("MNEMONICS")).split("\\|");
            } else {
                mnemonics = new String[]{""};
            }
        }

        return mnemonics;
    }

    public String getImageHandle() {
        return imageHandle;
    }

    /**
     * Returns the org login image, not the loginBanner field; getDefaultBanner returns that field.
     */
    public Bitmap getLoginBanner() { return orgLoginImage; }

    /**
     * The banner fetched for this server from its login image URL (or given by the branded or
     * custom server); null until one is set through setLoginBanner.
     */
    public Bitmap getDefaultBanner() { return loginBanner; }

    /**
     * The states (locations) the server lists, or null when it lists none.
     */
    public String[] getStates() {
        String[] states = getLocationArray();
        return states.length == 0 ? null : states;
    }

    /**
     * The organization's web login page from the ANDROIDCUSTOMLOGIN option ("" when it has none),
     * with "./" paths rebased for phonebook servers.
     */
    public String getLoginUrl(Context context) {
        return resolveUrl((String) getOptions().getOrDefault("ANDROIDCUSTOMLOGIN", ""));
    }

    /**
     * Whether the login happens on the organization's web login page: the server has one and the
     * device has a WebView.
     */
    public boolean isWebViewAvailable(Context context) {
        return !StringUtils.isNullOrWhiteSpace(getLoginUrl(context))
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
    }

    /**
     * Whether users sign in only through the organization's SAML identity provider, with username
     * and password login turned off, so no passcode or biometric login is offered.
     */
    public boolean isSaml() {
        return isUsernamePasswordLoginDisabled();
    }

    /**
     * Whether the organization with this id logs in on its web login page. The server is looked up
     * as the current server, the branded server or an entry of the cached phonebook; an unknown
     * organization does not.
     */
    public static boolean isWebLogin(String orgId) {
        // Checks the current server first, then the branded cache, then the first matching
        // WebServer entry in the cached phonebook. Org ids are compared ignoring case. The null
        // context passed below is not read by getLoginUrl.
        WebServer server = null;
        if (currentServer != null && currentServer.getOrgId() != null && currentServer.getOrgId().equalsIgnoreCase(orgId)) {
            server = currentServer;
        } else if (brandedServerCache != null && brandedServerCache.getOrgId() != null && brandedServerCache.getOrgId().equalsIgnoreCase(orgId)) {
            server = brandedServerCache;
        } else {
            ObjectContainer phonebook = PhonebookManager.getCachedPhonebook();
            if (phonebook != null) {
                for (Object entry : phonebook.getObjectList()) {
                    if (entry instanceof WebServer && ((WebServer) entry).getOrgId() != null && ((WebServer) entry).getOrgId().equalsIgnoreCase(orgId)) {
                        server = (WebServer) entry;
                        break;
                    }
                }
            }
        }
        return server != null && !StringUtils.isNullOrWhiteSpace(server.getLoginUrl(null));
    }

    public LocaleSettings getLocaleSettings() { return localeSettings;}

    public PELocale getServerPrimaryLocale() { return this.serverPrimaryLocale; }

    public boolean hasLocaleSettings() { return localeSettings != null; }

    /**
     * Resolution order: a non-blank static override, then the stored custom URL when the custom
     * server is a single web server, then the trimmed branding resource. A phonebook custom server
     * falls through to the resource.
     */
    public static String getBrandingUrl(Context context) {
        if (!StringUtils.isNullOrWhiteSpace(brandingUrlOverride)) {
            return brandingUrlOverride;
        }

        CustomServerType customServerType = getCustomServerType();
        if (customServerType == CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            return AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        }

        return context.getString(R.string.Branding_URL).trim();
    }

    public void setAllowedHosts(final ArrayList list) {
        this.allowedHosts = list;
    }

    /**
     * Never null: an absent central override becomes "".
     */
    private String getCustomUrlOverride() {
        return Optional.ofNullable(customUrlOverride).orElse("");
    }

    private void setCustomUrlOverrideValue(String value) { customUrlOverride = value; }

    /**
     * Central login keys include the client id, so each central client keeps its own saved
     * username and passkey state.
     */
    private String getCentralUsernamePrefKey(String centralClientId) {
        return "Preference_CentralUserName" + centralClientId;
    }

    private String getCentralPasskeyPrefKey(String centralClientId) {
        return "Preference_CentralPasskeyState" + centralClientId;
    }

    /**
     * Returns a new empty list when no locale settings exist, so callers may iterate without a
     * null check.
     */
    public List<PELocale> getAllowedLocales(Context context) {
        if (localeSettings == null) {
            return new ArrayList<>();
        } else {
            return localeSettings.getAllowedLocales(context);
        }
    }

    /**
     * The allowed locale that best fits the device's locales; the default locale without locale
     * settings.
     */
    public PELocale matchDeviceLocales(Context context, List<PELocale> deviceLocales) {
        if (localeSettings == null) {
            return getDefaultLocale();
        }
        return localeSettings.match(context, deviceLocales);
    }

    public PELocale getDefaultLocale() {
        if (localeSettings == null) {
            return PELocale.getEnglishUS();
        }
        return localeSettings.getDefaultLocale();
    }

    public void setLocaleSettings(LocaleSettings localeSettings) {
        this.localeSettings = localeSettings;
    }

    public void refreshLocaleSettings(Context context) {
        if (localeSettings != null) {
            localeSettings.refresh(context);
        }
    }

    /**
     * Unlike matchDeviceLocales, this returns null, not the default, when there are no locale
     * settings.
     */
    public PELocale matchLocale(Context context, List localeList) {
        if (localeSettings == null) {
            return null;
        }
        return localeSettings.match(context, localeList);
    }

    @Override
    public PELocale getCurrentLocale() { return localeSettings == null ? PELocale.getEnglishUS() : localeSettings.getCurrentLocale(); }

    public static String resolveBrandingUrl(final Context context) {
        return getBrandingUrl(context);
    }

    public PELocale getFormatterPELocale() {
        return this.formatterLocaleOverride;
    }

    public void setFormatterLocaleOverride(PELocale formatterPELocale) {
        this.formatterLocaleOverride = formatterPELocale;
    }

    /**
     * Only branded apps read the override resource; an empty value or a non-branded app yields
     * null, which getBrandedServer treats as no override.
     */
    public String getFormatterLocaleOverride(Context context) {
        if (MyChartManager.isBrandedApp()) {
            String formatterOverride = context.getString(R.string.Branding_FormatterLocaleOverride).trim();
            if (!TextUtil.isEmpty(formatterOverride)) {
                return formatterOverride;
            }
        }
        return null;
    }

    /**
     * Both locale code helpers return the trimmed resource or, when it is empty, the en-US code.
     */
    public String getPrimaryLocaleCode(Context context) {
        String primary = context.getString(R.string.Branding_ServerPrimaryLocale).trim();
        if (!TextUtil.isEmpty(primary)) {
            return primary;
        }
        return PELocale.getEnglishUS().getCode();
    }

    public String getDefaultLocaleCode(Context context) {
        String defaultLocale = context.getString(R.string.Branding_DefaultLocale).trim();
        if (!TextUtil.isEmpty(defaultLocale)) {
            return defaultLocale;
        }
        return PELocale.getEnglishUS().getCode();
    }

    @Override
    public String getSupportPhoneNumber() {
        return supportPhoneNumber;
    }

    @Override
    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    @Override
    public String getFaqUrl() { return faqUrl; }

    /**
     * True when at least one of email, phone or FAQ URL is non-blank.
     */
    @Override
    public boolean hasSupportOptions() {
        return (!StringUtils.isNullOrWhiteSpace(getSupportEmailAddress())) ||
                (!StringUtils.isNullOrWhiteSpace(getSupportPhoneNumber())) ||
                (!StringUtils.isNullOrWhiteSpace(getFaqUrl()));
    }

    public boolean isLoadHomepageMenus() {
        return loadHomepageMenus;
    }

    private void setLoadHomepageMenus(boolean loadHomepageMenus) { this.loadHomepageMenus = loadHomepageMenus;}

    public boolean isSuppressHomepage() {
        return suppressHomepage;
    }

    public static boolean isAffiliateOrg(String dxoId) {
        if (currentServer == null) {
            // if the current server is null, then this client is not affiliated
            return false;
        }

        if (TextUtil.isEmpty(dxoId)) {
            // if the given id is empty, then this client assumes they are always affiliated
            return true;
        }

        // otherwise defer to the DXO string comparison performed in the string utils.
        return StringUtils.areAffiliates(currentServer.getOrgId(), dxoId);
    }

    /**
     * Only values starting with "./" are touched, and only for a phonebook custom server. The
     * relative path gets the scheme and authority of the stored custom server URL. Other values,
     * including null, are returned unchanged.
     */
    private String resolveUrl(String loginImageUrl) {
        if (loginImageUrl != null && loginImageUrl.startsWith("./")) {
            if (getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                Uri uri = Uri.parse(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl));
                Uri.Builder builder = Uri.parse(loginImageUrl).buildUpon();
                builder.scheme(uri.getScheme());
                builder.authority(uri.getAuthority());
                loginImageUrl = builder.build().toString();
            }
        }
        return loginImageUrl;
    }

    /**
     * Reports NONE when the manager cannot be obtained (any exception) or custom servers are
     * turned off; otherwise classifies the stored custom URL.
     */
    public static CustomServerType getCustomServerType() {
        MyChartManager myChartManager;
        try {
            myChartManager = MyChartManager.getMyChartManager();
        } catch (Exception e) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        if (!myChartManager.isCustomServerEnabled()) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        String customUrl = AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        return getCustomServerTypeFor(customUrl);
    }

    /**
     * Same guard as the other overrides: ignored while authenticated, and it clears the branded
     * cache so getBrandingUrl's result is used on rebuild.
     */
    public static void setBrandingUrlOverride(String url) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }

        brandingUrlOverride = url;
        brandedServerCache = null;
    }

    /**
     * Blank input is NONE. A last path segment ending in ".xml", compared in lower case, is
     * PHONEBOOK, e.g. a path ending "list.XML". Every other URL, including one with no path, is
     * WEBSERVER.
     */
    public static CustomServerType getCustomServerTypeFor(final String serverUrl) {
        if (StringUtils.isNullOrWhiteSpace(serverUrl)) {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        Uri uri = Uri.parse(serverUrl);
        String lastPathSegment = uri.getLastPathSegment();
        if (!StringUtils.isNullOrWhiteSpace(lastPathSegment) && lastPathSegment.toLowerCase(Locale.US).endsWith(".xml")) {
            return CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        }

        return CustomServerType.CUSTOM_SERVER_WEBSERVER;
    }

    @Override
    public Bitmap getOrgLoginImage() {
        return getLoginBanner();
    }

    /**
     * Without the option, this and the next two getters return the English language code, or the
     * en-US locale code for the formatter.
     */
    @Override
    public String getAllowedLanguages() {
        String allowedLanguages = (String) getOptions().get("ALLOWEDLANGUAGES");
        return (allowedLanguages != null) ? allowedLanguages : Language.getEnglish().getCode();
    }

    @Override
    public String getDefaultLanguage() {
        String defaultLanguage = (String) getOptions().get("DEFAULTLANGUAGE");
        return (defaultLanguage != null) ? defaultLanguage : Language.getEnglish().getCode();
    }

    @Override
    public String getFormatterLocale() {
        String formatterLocale = (String) getOptions().get("FORMATTERLOCALE");
        return (formatterLocale != null) ? formatterLocale : PELocale.getEnglishUS().getCode();
    }

    /**
     * No signed-in user means no licensed features.
     */
    @Override
    public boolean isLicensedFeatureEnabled(String featuredId) {
        MyChartPerson currentUser = ProxyUser.getCurrentUserOrNull();
        if (currentUser == null) {
            return false;
        }
        return currentUser.isLicensedFeatureEnabled(featuredId);
    }

    @Override
    public int getNeutralButtonColor(Context context) {
        return GeneralTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getNeutralButtonTextColor(Context context) {
        return GeneralTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    /**
     * A color set in the branded theme wins; otherwise the color comes from ServerColors, built
     * from this server's settings. The status bar getter follows the same rule.
     */
    @Override
    public int getLoginActionBarColor(final Context context) {
        Integer result = getBrandingTheme().getConfiguredColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        if (result != null) {
            return result;
        } else {
            return new ServerColors(context, this).getActionBarColor();
        }
    }

    @Override
    public int getLoginStatusBarColor(final Context context) {
        Integer result = getBrandingTheme().getConfiguredColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        if (result != null) {
            return result;
        } else {
            return new ServerColors(context, this).getStatusBarColor();
        }
    }

    @Override
    public int getLoginActionBarTextColor(final Context context) {
        return getBrandingTheme().resolveColor(context, IPETheme.BrandedColor.BAR_TEXT_COLOR);
    }

    @Override
    public int getLoginActionBarButtonColor(final Context context) {
        return getBrandingTheme().resolveColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
    }

    /**
     * Requires a non-null context, biometric hardware that BiometricUtils reports available, and
     * the fingerprint setting stored for this org id.
     */
    @Override
    public boolean hasBiometricsSetUp(final Context context) {
        return context != null && BiometricUtils.isBiometricAvailable(context) && ThisDevice.isFingerprintEnabled(this.getOrgId());
    }

    @Override
    public boolean hasPasscodeSetUp() {
        return ThisDevice.hasPasscode(this.getOrgId());
    }

    @Override
    public IPETheme getTheme() {
        return theme;
    }

    @Override
    public int getLoginBackgroundColor(Context context) {
        return new ServerColors(context, this).getLoginBackgroundColor();
    }

    /**
     * Reads DISABLESECONDARYLOGIN once. Numeric text disables only when it equals 1, so "0" or "2"
     * leave secondary login on. Non-numeric text is parsed as a boolean, so "true" disables and
     * "yes" does not. A missing key leaves it enabled.
     */
    public boolean isSecondaryLoginEnabled() {
        if (disableSecondaryLogin == null) {
            String result = (String) this.options.get("DISABLESECONDARYLOGIN");
            if (result != null) {
                try {
                    int resultInt = Integer.parseInt(result);
                    disableSecondaryLogin = (resultInt == 1);
                } catch (NumberFormatException ignored) {
                    disableSecondaryLogin = Boolean.parseBoolean(result);
                }
            } else {
                disableSecondaryLogin = false;
            }
        }
        return !disableSecondaryLogin;
    }

    public boolean isSecondaryLoginDisabled() {
        return !isSecondaryLoginEnabled();
    }

    /**
     * Only self-submitted apps can enable it, and then both the HOME_PAGE feature and the parsed
     * USENEWHOMEPAGE flag are required.
     */
    public boolean isNewHomepageEnabled() {
        if (!MyChartManager.isSelfSubmittedApp()) {
            return false;
        }
        return isFeatureAvailable(SupportedFeature.HOME_PAGE) && useNewHomepage;
    }

    /**
     * Each feature maps to one membership test in the current user's feature set for a given year.
     * Without a signed-in user everything is false, and a feature with no case also falls through
     * to false. Adding a SupportedFeature value therefore needs a case here.
     */
    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        MyChartUser cu = ProxyUser.getCurrentUserOrNull();
        if (cu == null)
        {
            return false;
        }

        switch (feature) {
            case H2G_ACTIONS:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.H2GActions);
            case MYC3_NOTIFICATION_SETTINGS:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.MYC3_NOTIFICATION_SETTINGS);
            case PATIENT_FRIENDLY_NAME:
                return cu.getAvailable2016Features().contains(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME);
            case PATIENT_ENTERED_FLOWSHEETS:
                return cu.getAvailable2014Features().contains(EpicServicesAvailable2014.PatientEnteredFlowsheets);
            case TO_DO:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.TODO);
            case MYC3_PERSONALIZATION:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.MYC3_PERSONALIZATION);
            case MARK_HMTOPIC_COMPLETE:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.MARK_HMTOPIC_COMPLETE);
            case MOBILE_OPTIMIZED_WEB:
                return cu.getAvailable2015Features().contains(EpicServicesAvailable2015.MobileOptimizedWeb);
            case SHARE_EVERYWHERE:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.SHARE_EVERYWHERE);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.MYCVC_TIMEZONE_CUSTOMIZATION);
            // The home page needs the HomePage service plus either the UseHomePage service or this
            // server's own new-homepage flag.
            case HOME_PAGE:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage) &&
                       (cu.getAvailable2019Features().contains(EpicServicesAvailable2019.UseHomePage) || isUseNewHomepage());
            // Search is also gated by a local preference, checked before the server's service
            // list.
            case MYCHART_SEARCH:
                if(!AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyEnableSearch)) {
                    return false;
                }
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_SEARCH);
            case MYCHART_EPIC_FUN_FACTS:
                return cu.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_EPIC_FUN_FACTS);
            case DECLUTTERED_QNR_NAVIGATION_BUTTONS:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.DECLUTTERED_QNR_NAVIGATION_BUTTONS);
            case PROBLEM_LIST:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTER_PROBLEM_LIST);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.ENCOUNTERSPECIFIC_MEDICATIONS);
            case EDUCATION:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.EDUCATION);
            case PROVIDER_PHOTOS:
                return cu.getAvailable2016Features().contains(EpicServicesAvailable2016.PROVIDER_PHOTOS);
            case HAPPY_TOGETHER:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.HAPPY_TOGETHER);
            case HAPPENING_SOON:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.HAPPENING_SOON);
            case TEST_RESULTS:
                return cu.getAvailable2016Features().contains(EpicServicesAvailable2016.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return cu.getAvailable2016Features().contains(EpicServicesAvailable2016.CLINICAL_INFO);
            case TREATMENT_TEAM:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.TREATMENT_TEAM);
            case CARETEAM_SCHEDULING:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.CARETEAM_SCHEDULING);
            case MO_DIRECT_URL:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return cu.getAvailable2018Features().contains(EpicServicesAvailable2018.NPP_MOBILE_OPTIMIZED_JUMP);
            case TWO_FACTOR_OPT_IN:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.TwoFactorOptIn);
            case HM_SCHEDULING:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.HMScheduling);
            case PATIENT_CREATED_TASK:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.PATIENT_CREATED_TASK);
            case TO_DO_PROGRESS:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.TODO_PROGRESS);
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.TREATMENT_TEAM);
            case PANEL_APPOINTMENTS:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.PANEL_APPOINTMENTS);
            case MO_MESSAGES:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_MESSAGES);
            case MO_SHORTCUT_PERSONALIZATION:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_SHORTCUT_PERSONALIZATION);
            case EXPLORE_MORE_AUDITING:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.EXPLORE_MORE_AUDITING);
            case COVID_STATUS:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.COVID_STATUS);
            case MO_TO_DO_CHANGE_DETAILS:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.MO_TO_DO_CHANGE_DETAILS);
            case BRANDING_PATHS_LOOKUP:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.BRANDING_PATHS_LOOKUP);
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                return cu.getAvailable2020Features().contains(EpicServicesAvailable2020.TO_DO_PERSISTENT_QUESTIONNAIRES);
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            case UPCOMING_ORDERS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.UPCOMING_ORDERS);
            case HP_REMOVE_FUN_ICONS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.HP_REMOVE_FUN_ICONS);
            case HOW_TO_VIDEOS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.HOW_TO_VIDEOS);
            case MO_PERSONAL_INFORMATION:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_PERSONAL_INFORMATION);
            // Uses the same HomePage service test as the first half of the HOME_PAGE case.
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.HomePage);
            case MO_TO_DO:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_TO_DO);
            case MO_EDUCATION:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_EDUCATION);
            case MO_EDUCATION_IP:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_EDUCATION_IP);
            case COVID_PDF:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_PDF);
            case MO_IMMUNIZATIONS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.MO_IMMUNIZATIONS);
            case PRELOGIN_COVID_STATUS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.PRELOGIN_COVID_STATUS);
            case EMMI_EDUCATION:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.EMMI_EDUCATION);
            case HOME_PAGE_MENU_AUDIT:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.HOME_PAGE_MENU_AUDIT);
            case COVID_REGISTRY_QUERY:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_REGISTRY_QUERY);
            case COVID_VACCINE_RECONCILIATION:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_VACCINE_RECONCILIATION);
            case COVID_STATUS_ALWAYS_ON:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_STATUS_ALWAYS_ON);
            case COVID_TEST_RESULTS:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_TEST_RESULTS);
            case COVID_CREDENTIALS_HOW_TO_VIDEO:
                return cu.getAvailable2021Features().contains(EpicServicesAvailable2021.COVID_CREDENTIALS_HOW_TO_VIDEO);
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            case H2G_COVID_VACCINE_SYNC:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.H2G_COVID_VACCINE_SYNC);
            case MO_COMMUNICATION_PREFERENCES:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_COMMUNICATION_PREFERENCES);
            case NEW_BDSD_QNR_SECURITY:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.NEW_BDSD_QNR_SECURITY);
            case ACCOUNT_DEACTIVATION:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.ACCOUNT_DEACTIVATION);
            case FEATURE_LIBRARY:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_LIBRARY);
            case ARRIVAL_EVENT_AUDIT:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.ARRIVAL_EVENT_AUDIT);
            case MO_APPOINTMENT_ARRIVAL:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_APPOINTMENT_ARRIVAL);
            case FEATURE_USAGE_LOGGING:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.FEATURE_USAGE_LOGGING);
            case PATIENT_ESTIMATES:
                return cu.getAvailable2017Features().contains(EpicServicesAvailable2017.PATIENT_ESTIMATES);
            case MO_TEST_RESULTS:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_TEST_RESULTS);
            case BDSD_MO_TEST_RESULTS:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.BDSD_MO_TEST_RESULTS);
            case MO_PROVIDER_DETAILS:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.MO_PROVIDER_DETAILS);
            case TWO_FACTOR_INFO_FOR_LOGIN:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.TWO_FACTOR_INFO_FOR_LOGIN);
            case MO_MY_DOCUMENTS:
                return cu.getAvailable2019Features().contains(EpicServicesAvailable2019.MO_MY_DOCUMENTS);
            case SELF_REPORTED_CLINICAL_UPDATES:
                return cu.getAvailable2022Features().contains(EpicServicesAvailable2022.SELF_REPORTED_CLINICAL_UPDATES);
            case MO_APPOINTMENT_TICKET_DECLINE:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_APPOINTMENT_TICKET_DECLINE);
            case MO_PROVIDER_FINDER:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.MO_PROVIDER_FINDER);
            case PERSONAL_NOTES:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.PERSONAL_NOTES);
            case NPP_FDI_LINK:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.NPP_FDI_LINK);
            case MYCHART_CENTRAL:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL);
            case MO_TRACK_MY_HEALTH:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH);
            case MO_PAPERLESS_SETTINGS:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_PAPERLESS_SETTINGS);
            case HEALTH_CONNECT:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.HEALTH_CONNECT);
            case MO_PAST_VISIT_DETAILS:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.PAST_VISIT_DETAILS);
            case EXPANDED_HOMEPAGE_SHORTCUTS:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.EXPANDED_HOMEPAGE_SHORTCUTS);
            case REMOTE_PROXY_ACCESS:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS);
            case PATIENT_ACCESS_UPDATES:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.PATIENT_ACCESS_UPDATES);
            case MO_HEALTH_SUMMARY:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_HEALTH_SUMMARY);
            case GET_MYCHART_URL_WITH_PATIENT_CONTEXT:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.GET_MYCHART_URL_WITH_PATIENT_CONTEXT);
            case OIDC_FEDERATED_LOGOUT:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.OIDC_FEDERATED_LOGOUT);
            case SHOULD_USE_ORG_LOGO_CE:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.SHOULD_USE_ORG_LOGO_CE);
            case MYCHART_CENTRAL_DTC:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_DTC);
            case MO_SHARE_EVERYWHERE:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MO_SHARE_EVERYWHERE);
            case MYCHART_CENTRAL_ON:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_ON);
            case DRIVING_DIRECTIONS_CONSENT_ENABLED:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.DRIVING_DIRECTIONS_CONSENT_ENABLED);
            case DETAILED_PUSH_NOTIFICATIONS:
                return cu.getAvailable2023Features().contains(EpicServicesAvailable2023.DETAILED_PUSH_NOTIFICATIONS);
            case MYCHART_CENTRAL_V1:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.MYCHART_CENTRAL_V1);
            case MYCHART_PREVIEW_FEATURES:
                return cu.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_PREVIEW_FEATURES);
            case MYCHART_CENTRAL_SYNC:
                return cu.getAvailable2025Features().contains(EpicServicesAvailable2025.MYCHART_CENTRAL_SYNC);
            case PASSKEY_LOGIN:
                return cu.getAvailable2024Features().contains(EpicServicesAvailable2024.PASSKEY_LOGIN_ENABLED);
            case APP_HIBERNATION_ONBOARDING:
                return cu.getAvailable2025Features().contains(EpicServicesAvailable2025.APP_HIBERNATION_ONBOARDING);
            case PATIENT_VISIT_GUIDE_2025_SERVICE:
                return cu.getAvailable2025Features().contains(EpicServicesAvailable2025.PATIENT_VISIT_GUIDE_2025_SERVICE);
        }

        return false;
    }

    /**
     * Only BrandedTheme instances are applied, always forced; any other theme type is silently
     * ignored.
     */
    @Override
    public void setTheme(final IPETheme theme) {
        if (theme instanceof BrandedTheme) {
            applyTheme((BrandedTheme) theme, true);
        }
    }

    @Override
    public MyChartCentralPreloginConfig getCentralConfig() {
        return centralConfig;
    }

    @Override
    public void setCentralConfig(MyChartCentralPreloginConfig centralConfig) {
        this.centralConfig = centralConfig;
    }

    /**
     * Does nothing when username saving is disabled app-wide; otherwise it overwrites the per-org
     * entry.
     */
    @Override
    public void saveUsername(String username) {
        if (!MyChartManager.isSaveUsernameDisabled()) {
            AppPreferences.putString(getUsernamePrefKey(), username);
        }
    }

    @Override
    public String getSavedUsername() {
        // Returns "" when nothing was saved for this org id.
        return AppPreferences.getString(getUsernamePrefKey(),"");
    }

    @Override
    public void deleteSavedUsername() {
        AppPreferences.remove(getUsernamePrefKey());
    }

    /**
     * Stored per orgId; defaults to remembering the username.
     */
    @Override
    public boolean getRememberUsernameSetting() {
        return AppPreferences.getBoolean(getRememberUsernamePrefKey(), true);
    }

    @Override
    public void setRememberUsernameSetting(boolean rememberUsername) {
        AppPreferences.putBoolean(getRememberUsernamePrefKey(), rememberUsername);
    }

    private String getRememberUsernamePrefKey() {
        return "Preference_RememberUserName" + this.getOrgId();
    }

    /**
     * A blank client id is a no-op. A blank central username, or saving disabled, clears both
     * central keys. Otherwise both are stored and the org's plain saved username is removed, so
     * only the central one remains.
     */
    @Override
    public void saveCentralLoginInfo(String centralClientId, MyChartCentralLoginInfo centralLoginInfo) {
        if (StringUtils.isNullOrWhiteSpace(centralClientId)) {
            return;
        }

        if (StringUtils.isNullOrWhiteSpace(centralLoginInfo.getCentralUsername()) || MyChartManager.isSaveUsernameDisabled()) {
            AppPreferences.remove(getCentralUsernamePrefKey(centralClientId));
            AppPreferences.remove(getCentralPasskeyPrefKey(centralClientId));
        } else {
            AppPreferences.putString(getCentralUsernamePrefKey(centralClientId), centralLoginInfo.getCentralUsername());
            AppPreferences.putString(getCentralPasskeyPrefKey(centralClientId), String.valueOf(centralLoginInfo.getPasskeyState()));
            deleteSavedUsername();
        }
    }

    /**
     * Null for a blank client id. Otherwise builds the info from stored values, with "" and NONE
     * as defaults. valueOf throws if the stored text is not an exact PasskeyState constant name.
     */
    @Override
    public MyChartCentralLoginInfo getSavedCentralLoginInfo(String centralClientId) {
        MyChartCentralLoginInfo centralLoginInfo = null;
        if (!StringUtils.isNullOrWhiteSpace(centralClientId)) {
            String savedUsername = AppPreferences.getString(getCentralUsernamePrefKey(centralClientId), "");
            MyChartCentralLoginInfo.PasskeyState state = MyChartCentralLoginInfo.PasskeyState.valueOf(AppPreferences.getString(getCentralPasskeyPrefKey(centralClientId), "NONE"));
            centralLoginInfo = new MyChartCentralLoginInfo(savedUsername, state, this);
        }
        return centralLoginInfo;
    }

    @Override
    public String getIdentifier() {
        return this.orgId;
    }

    @Override
    public String getOrgId() {
        return this.orgId;
    }

    @Override
    public String getOrganizationName() {
        return this.organizationName;
    }

    /**
     * Never null: a missing brand name becomes "".
     */
    @Override
    public String getMyChartBrandName() {
        return Optional.ofNullable(myChartBrandName).orElse("");
    }

    /**
     * App review mode replaces the website name and URL with fixed values, ahead of anything the
     * server supplied.
     */
    @Override
    public String getWebsiteName() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "MOBILECUR";
        }
        return websiteName;
    }

    @Override
    public String getUsernameText() {
        return usernameHint;
    }

    @Override
    public String getPasswordText() {
        return passwordHint;
    }

    @Override
    public String getUrl() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return "https://mobilepreview.vendor.example/Interconnect-mobilecur/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";
        }

        // A blank stored URL gives ""; otherwise WebUrlUtil turns the stored base address into the
        // REST service URL.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return "";
        }

        return WebUrlUtil.toMyChartRestUrl(url);
    }

    @Override
    public ArrayList getOrganizationAllowedHosts() {
        return this.allowedHosts;
    }

    /**
     * Parsed once from the comma-separated PRELOGINALLOWEDHOSTS option, skipping blank entries and
     * trimming the rest. A "." entry on a phonebook custom server becomes the custom server's
     * host. The branded builder pre-fills the field, so there the option is not read.
     */
    @Override
    public Collection getPreloginAllowedHosts() {
        if (preloginAllowedHosts == null) {
            preloginAllowedHosts = new ArrayList(0);

            String allowedHostList = (String) getOptions().getOrDefault("PRELOGINALLOWEDHOSTS", "");
            if (!StringUtils.isNullOrWhiteSpace(allowedHostList)) {
                final String[] tmpPreloginArray = allowedHostList.split(",");
                preloginAllowedHosts.ensureCapacity(tmpPreloginArray.length);
                for (final String tmpPrelogin : tmpPreloginArray) {
                    if (!StringUtils.isNullOrWhiteSpace(tmpPrelogin)) {
                        String host = tmpPrelogin.trim();
                        if (host.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                            host = Uri.parse(AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl)).getHost().trim();
                        }
                        preloginAllowedHosts.add(host);
                    }
                }
            }
        }

        return preloginAllowedHosts;
    }

    @Override
    public String getCustomLoginUrl() {
        return customLoginUrl;
    }

    @Override
    public boolean isDemoServer() { return demoServer; }

    public void setDemoServer() { demoServer = true; }

    @Override
    public boolean isUsernamePasswordLoginAllowed() {
        return !isUsernamePasswordLoginDisabled();
    }

    @Override
    public boolean isSAMLLoginMethodSecondary() {
        // Caches the option text (default "false"). "1", or "true", "android" or "both" in any
        // letter case, mean SAML is the secondary method; anything else does not.
        if (samlLoginIsSecondaryMethod == null) {
            samlLoginIsSecondaryMethod = (String) options.getOrDefault("SAMLLOGINISSECONDARYMETHOD","false");
        }
        return samlLoginIsSecondaryMethod != null &&
                (samlLoginIsSecondaryMethod.equals("1") ||
                samlLoginIsSecondaryMethod.equalsIgnoreCase("true") ||
                samlLoginIsSecondaryMethod.equalsIgnoreCase("android") ||
                samlLoginIsSecondaryMethod.equalsIgnoreCase("both"));
    }

    public boolean isCentralEnabled() {
        return centralEnabled;
    }

    /**
     * App review mode always allows username and password, and is checked before the option is
     * read or cached. Otherwise the same four accepted values as isSAMLLoginMethodSecondary mean
     * disabled.
     */
    public boolean isUsernamePasswordLoginDisabled() {
        if (MyChartManager.isAppReviewModeEnabled()) {
            return false;
        }
        if (disableUsernamePasswordLogin == null) {
            disableUsernamePasswordLogin = (String) options.getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN","false");
        }
        return disableUsernamePasswordLogin != null &&
                (disableUsernamePasswordLogin.equals("1") ||
                disableUsernamePasswordLogin.equalsIgnoreCase("true") ||
                disableUsernamePasswordLogin.equalsIgnoreCase("android") ||
                disableUsernamePasswordLogin.equalsIgnoreCase("both"));
    }

    /**
     * Servers offering the central feature always suppress onboarding. Otherwise only
     * self-submitted apps can suppress it, through a branding boolean.
     */
    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        if (isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)) {
            return true;
        }

        if (!MyChartManager.isSelfSubmittedApp()) {
            return false;
        } else {
            return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
        }
    }

    /**
     * When the allow-all-locales preference is on, the given list is replaced by the translated
     * debug locales plus Russian. Any exception while doing so keeps the given list. A non-null
     * locale with a non-empty list reads locales statically; otherwise they are read from this
     * server's phonebook data. The result replaces localeSettings.
     */
    @Override
    public void setupLocaleSettingsSource(Context context, PELocale locale, List list) {
        try {
            if (AppPreferences.getDefaultBoolean(MyChartManager.sPrefKeyAllowAllLocales)) {
                List<PELocale> translatedLocalesForDebug = PELocale.getTranslatedLocalesForDebug();
                translatedLocalesForDebug.add(PELocale.getRussian());
                list = translatedLocalesForDebug;
            }
        } catch (Exception ignored) {
            // Keep the given locales
        }
        ServerLocaleSourceReader reader = locale != null && !list.isEmpty()
                ? new StaticLocaleSourceReader(locale, list)
                : new PhonebookLocaleSourceReader(this);
        AndroidDeviceLocaleSettings deviceSettings = new AndroidDeviceLocaleSettings();
        setLocaleSettings(new LocaleSettings(context, reader, deviceSettings));
    }

    /**
     * Each remove method clears a different scope of stored login state for this org id through
     * SecondaryLoginUtils.
     */
    @Override
    public void removeBiometricLogin(Context context) {
        SecondaryLoginUtils.clearOrganizationSession(context, getOrgId());
    }

    @Override
    public void removePasscodeLogin(Context context) {
        SecondaryLoginUtils.clearOrganizationSecondaryLogin(context, getOrgId());
    }

    @Override
    public void removeSecondaryLogin(Context context) {
        SecondaryLoginUtils.clearAllOrganizationLoginState(context, getOrgId());
    }

    @Override
    public boolean getHasAcordexLicense() {
        BrandedTheme brandedTheme = getBrandingTheme();
        if (brandedTheme == null) {
            return false;
        }
        return brandedTheme.isAcordexLicensed();
    }

    /**
     * Membership is by org id in the preferred servers list.
     */
    @Override
    public boolean isInPreferredList() {
        return WebServerPreferences.getWebServers().contains(this.getOrgId());
    }

    /**
     * Returns the base path for branding images
     */
    @Override
    public String getBaseImageUrlPath() {
        return getBrandingTheme().getImageBaseUrl();
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return websiteBrandingUrl;
    }

    @Override
    public String getOrgLoginLogoUrl() {
        return getLoginImageUrl();
    }

    /**
     * With no header URL in the theme, the bundled header bitmap goes to the listener at once with
     * a null second argument; otherwise ImageLoader fetches the URL.
     */
    @Override
    public void getBrandHeader(Context context, IImageLoaderListener listener) {
        if (StringUtils.isNullOrWhiteSpace(getBrandThemeUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getBrandHeaderBitmap(context)), null);
        } else {
            // The URL is copied to a local so the lambda captures a fixed value.
            String brandHeaderUrl = getBrandThemeUrl();
            ImageLoader.loadImage(context, () -> brandHeaderUrl, listener);
        }
    }

    /**
     * Same pattern as getBrandHeader. getBrandLogoUrl is called twice and may update the cached
     * logo URL each time.
     */
    @Override
    public void getBrandLogo(Context context, IImageLoaderListener listener, boolean useDefaultLogo) {
        if (StringUtils.isNullOrWhiteSpace(getBrandLogoUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getBrandActionBarLogo(context, useDefaultLogo)), null);
        } else {
            String brandLogoUrl = getBrandLogoUrl();
            ImageLoader.loadImage(context, () -> brandLogoUrl, listener);
        }
    }

    /**
     * Splits SAMLLOGINCOOKIESTOPERSIST on commas and trims each name, e.g. "a, b" gives ["a","b"].
     * Empty pieces are kept as "". A blank option leaves the list empty, so it is re-read on the
     * next call.
     */
    @Override
    public ArrayList getSamlLoginCookiesToPersist() {
        if (samlLoginCookiesToPersist.isEmpty()) {
            String cookieList = (String) options.getOrDefault("SAMLLOGINCOOKIESTOPERSIST", "");
            if (!StringUtils.isNullOrWhiteSpace(cookieList)) {
                ArrayList<String> cookieArrayList = new ArrayList<>(Arrays.asList(cookieList.split(",")));
                for (String cookie : cookieArrayList) {
                    samlLoginCookiesToPersist.add(cookie.trim());
                }
            }
        }
        return samlLoginCookiesToPersist;
    }

    /**
     * Cached on first call; "" when the option is absent.
     */
    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        if (samlLoginDomain == null) {
            samlLoginDomain = (String) options.getOrDefault("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST", "");
        }
        return samlLoginDomain;
    }

    /**
     * Search terms are the org name, the brand name unless it matches the standard app name
     * ignoring case, and every mnemonic and fk mnemonic, including their "" placeholders. It reads
     * the static application context, so that must be set first.
     */
    @Override
    public ArrayList getSearchTerms() {
        ArrayList serverTerms = new ArrayList();
        serverTerms.add(getOrganizationName());
        String standardAppName = MyChartManager.applicationContext.getString(R.string.wp_standard_app_name_name);
        if (!standardAppName.equalsIgnoreCase(getMyChartBrandName())) {
            serverTerms.add(getMyChartBrandName());
        }
        serverTerms.addAll(Arrays.asList(getMnemonics()));
        serverTerms.addAll(Arrays.asList(getFkMnemonics()));
        return serverTerms;
    }

    public boolean isAllowSecondaryLogin() {
        return allowSecondaryLogin;
    }

    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    /**
     * Android's parcel entry point; it delegates to the Parcel constructor, whose read order
     * mirrors writeToParcel.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {

        @Override
        public WebServer createFromParcel(final Parcel in) {
            return new WebServer(in);
        }

        @Override
        public WebServer[] newArray(final int query) {
            return new WebServer[query];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor, so add or move fields in
     * both places together. The boolean array must keep seven entries in this order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        dest.writeString(orgId);
        dest.writeString(organizationName);
        dest.writeString(websiteName);
        dest.writeString(myChartBrandName);
        dest.writeString(url);
        dest.writeString(imageHandle);
        dest.writeString(usernameHint);
        dest.writeString(passwordHint);
        dest.writeString(this.locations);

        dest.writeSerializable(this.options);
        dest.writeStringList(this.allowedHosts);
        dest.writeBooleanArray(new boolean[] {
                useNewHomepage,
                mobileAppReviewCardOff,
                onboardingSecondaryLoginOff,
                allowSecondaryLogin,
                centralEnabled,
                suppressHomepage,
                trackingDisabled
        });

        // Writes the enum's integer value; reading maps it back with WebServerTechnology.getEnum.
        dest.writeInt(this.technology.getValue());
        dest.writeString(loginConfigFileUrl);
        dest.writeString(websiteBrandingUrl);
        dest.writeSerializable(theme);
    }

    /**
     * Two servers are equal when they are the same class and their org ids are equal, compared
     * case-sensitively with null equal to null. No other field is compared.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        WebServer other = (WebServer) object;
        if (this.getOrgId() == null) {
            if (other.getOrgId() != null) {
                return false;
            }
        } else if (!this.getOrgId().equals(other.getOrgId())) {
            return false;
        }
        return true;
    }

    /**
     * Uses only orgId, matching equals. A null id hashes to 31, and an id with hash h to 31 + h.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.orgId == null) ? 0 : this.orgId.hashCode());
        return result;
    }
}
