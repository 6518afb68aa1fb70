package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity;
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class PreloginDeeplinkManager {
    public static String OrgIdParameter = "orgid";
    public static String EpicHttpPrefix = "epichttp://";
    public static String EpicMyChartScheme = "epicmychart";
    public static String LongStringFeature = "longstring";
    public static String LongStringHtmlFeature = "longstringhtml";
    public static String LongStringFeatureParameter = "string";

    public static boolean handleDeeplink(final @NonNull Context context, final @NonNull IDeepLink deeplink) {
        return handleDeeplink(context, null, deeplink.getUrl());
    }

    /**
     * Handles running the deeplink
     *
     * @param context      the context used for actually launching deeplink
     * @param loginData    the loginData with item
     * @param deeplinkUrl  the deeplink url
     * @return true if successful, else false
     */
    public static boolean handleDeeplink(final Context context, final @Nullable OrganizationLogin loginData, final String deeplinkUrl) {
        try {
            Uri uri = Uri.parse(deeplinkUrl);
            if (uri == null) {
                return false;
            }
            String scheme = uri.getScheme();
            if (StringUtils.isNullOrWhiteSpace(scheme)) {
                //Note: we aren't checking the host in this situation.  Since the scheme is null, there will be no other information to give us context, so just fail.
                ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (null == IAuthenticationComponentHostingApplication.getInstance()) {
                return false;
            }
            final Optional<IApplicationComponentAPI> optionalAppAPI = Optional.ofNullable(
                    ComponentAPIProvider.getComponentAPIProvider().get(
                            ComponentAPIKey.Application,
                            IApplicationComponentAPI.class
                    )
            );
            String applicationScheme = optionalAppAPI.map(api -> api.getAppLaunchScheme(context)).orElse(null);

            if (scheme.equalsIgnoreCase("epichttp")
                    || scheme.equalsIgnoreCase(EpicMyChartScheme)
                    || scheme.equalsIgnoreCase(applicationScheme)
            ) {
                return handleEpicHttpDeeplink(context, loginData, uri);
            } else if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")) {
                Intent openBrowserIntent = IntentUtil.getBrowserIntent(deeplinkUrl);

                openBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openBrowserIntent);
                return true;
            }

            ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static void executeOrgSelect(@NonNull Context context, @NonNull String orgId) {
        LoginFragment.launchLoginWorkflow(context, new LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelect.INSTANCE));
    }

    /**
     * Creates the external sso url for our workflows.  Adds scheme, orgId
     *
     * @param context the current Context
     * @param samlUrl the url
     * @return the url
     */
    private static String createExternalSsoUrl(Context context, String samlUrl, OrganizationLogin loginData) {
        String samlUrlWithQueryParameters = samlUrl;

        final Optional<IApplicationComponentAPI> optionalAppAPI = Optional.ofNullable(
                ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI.class
                )
        );
        if (!optionalAppAPI.isPresent()) {
            return null;
        }

        IApplicationComponentAPI appComponentAPI = optionalAppAPI.get();

        String encodedOrgId = Uri.encode(loginData.getOrgId());
        String encodedAppScheme = Uri.encode(appComponentAPI.getAppLaunchScheme(context));

        samlUrlWithQueryParameters = WebUtil.addQueryParamToUrl(samlUrlWithQueryParameters, "orgid", encodedOrgId);
        samlUrlWithQueryParameters = WebUtil.addQueryParamToUrl(samlUrlWithQueryParameters, "scheme", encodedAppScheme);

        return samlUrlWithQueryParameters;
    }

    private static String encodeForDeepLinkUri(String decodedUrl) throws UnsupportedEncodingException {
        return URLEncoder.encode(decodedUrl, String.valueOf(StandardCharsets.UTF_8))
                .replaceAll("%3A", ":")
                .replaceAll("%40", "@")
                .replaceAll("%3F", "?")
                .replaceAll("\\+", "%20")
                .replaceAll("%3D", "=")
                .replaceAll("%26", "&")
                .replaceAll("%2F", "/")
                .replaceAll("%23", "#")
                .replaceAll("%2B", "+");
    }

    /**
     * Tries to get the OrgId from OrgSelect deep link.  If the org id can't be found, an empty Optional is returned.
     *
     * @param uri URI of the orgselect deep link
     * @return Optional containing the org id, if it was discovered. Otherwise, the Optional is empty.
     */
    @NonNull
    private static Optional<String> getOrgIdFromLegacyOrgSelectUri(@NonNull Uri uri) {
        return Optional.ofNullable(uri.getLastPathSegment())
                .map(pathSegment -> pathSegment.split("="))
                .filter(splitPathSegment -> splitPathSegment.length == 2 && splitPathSegment[0].equalsIgnoreCase(OrgIdParameter))
                .map(orgIdParam -> orgIdParam[1]);
    }

    /**
     * Gets the orgselect orgId from the parameter map
     *
     * @param parameters Parameter map, as constructed in getOrgSelectParameters
     * @return OrgId, or null if not found
     */
    @Nullable
    private static String getOrgSelectId(@NonNull Map<String, String> parameters) {
        return parameters.get(OrgIdParameter);
    }

    /**
     * Gets the orgselect parameters from a given uri, which could be one of any formats that this version handles.
     *
     * @param deeplinkUri Uri to construct the parameters from
     * @return Map containing parameters for use by orgselect
     */
    @NonNull
    private static Map<String, String> getOrgSelectParameters(@NonNull Uri deeplinkUri) {
        Map<String, String> queryStringParameters = parseQueryStringParameters(deeplinkUri);
        if (!queryStringParameters.containsKey(OrgIdParameter)) {
            getOrgIdFromLegacyOrgSelectUri(deeplinkUri)
                    .ifPresent(orgId -> queryStringParameters.put(OrgIdParameter, orgId));
        }
        return queryStringParameters;
    }

    /**
     * Dispatches the deep link to the workflow for its feature (the uri's host)
     *
     * @return boolean to indicate if link was able to be successfully launched
     */
    private static boolean handleEpicHttpDeeplink(final Context context, final @Nullable OrganizationLogin loginData, final @NonNull Uri uri) {
        String featureString = uri.getHost();
        final boolean isFeatureStringBlank = StringUtils.isNullOrWhiteSpace(featureString);

        if (isFeatureStringBlank) {
            return false;
        }

        featureString = featureString.toLowerCase();
        if (StringUtils.isNullOrWhiteSpace(featureString)) {
            return false;
        }

        if (featureString.equalsIgnoreCase(DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString())) {
            return handleOrgSelectDeeplink(context, uri.toString());
        }

        final Map<String, String> parameters = parseQueryStringParameters(uri);

        if (featureString.equalsIgnoreCase("saml")) {
            return launchSamlWorkflow(context, loginData, parameters, false);
        } else if (featureString.equalsIgnoreCase("samlexternal")) {
            return launchSamlWorkflow(context, loginData, parameters, true);
        } else if (featureString.equalsIgnoreCase("oidcexternal")) {
            return launchOidcWorkflow(context, loginData, parameters, true);
        } else if (featureString.equalsIgnoreCase("oidcinternal")) {
            return launchOidcWorkflow(context, loginData, parameters, false);
        } else if (featureString.equalsIgnoreCase("internalwebview")) {
            return launchInternalWebView(context, loginData, parameters, false);
        } else if (featureString.equalsIgnoreCase("preloginpage")) {
            final Optional<IApplicationComponentAPI> optionalAppAPI = Optional.ofNullable(
                    ComponentAPIProvider.getComponentAPIProvider().get(
                            ComponentAPIKey.Application,
                            IApplicationComponentAPI.class
                    )
            );
            final boolean isEpicApp = optionalAppAPI.isPresent() ? optionalAppAPI.get().isEpicSubmittedApp() : false;

            return launchInternalWebView(context, loginData, parameters, isEpicApp);
        } else if (featureString.equalsIgnoreCase("externalwebview")) {
            return launchExternalWebView(context, parameters);
        } else if (featureString.equalsIgnoreCase("nativeapp")) {
            return launchApplication(context, parameters);
        } else if (featureString.equalsIgnoreCase(LongStringFeature)) {
            return launchLongString(context, loginData, parameters, false);
        } else if (featureString.equalsIgnoreCase(LongStringHtmlFeature)) {
            return launchLongString(context, loginData, parameters, true);
        } else if (featureString.equalsIgnoreCase(DeepLinkFeatureIdentifier.TOKEN_LOGIN.getFeatureString())) {
            return handleTokenLoginDeepLink(context, uri);
        } else {
            String orgId = "";
            if (loginData != null) {
                orgId = loginData.getOrgId();
            }

            return handlePreloginMyChartDeepLink(context, orgId, uri);
        }
    }

    public static boolean handleOrgSelectDeeplink(final Context context, final String deeplinkUrl) {
        final Uri uri = Uri.parse(deeplinkUrl);
        if (uri == null) {
            return false;
        }
        final Map<String, String> parameters = getOrgSelectParameters(uri);
        // Try and get org id
        final String orgId = getOrgSelectId(parameters);
        if (orgId == null) {
            return false;
        }
        executeOrgSelect(context, orgId);
        return true;
    }

    /**
     * Attempt to handle MyChart deeplink when you have no organization phonebook info
     *
     * @param context context
     * @param orgId orgId of the org the deep link is being executed for
     * @param myChartDeeplinkUri new deep link format
     * @return true if processing as a MyChart link was successful
     */
    public static boolean handlePreloginMyChartDeepLink(Context context, String orgId, Uri myChartDeeplinkUri) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return false;
        }  else {
            IDeepLink deepLink = deepLinkComponentAPI.constructDeepLinkFromUri(myChartDeeplinkUri);
            if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                Map<DeepLinkParam, Serializable> params = deepLink.getParams();
                params.put(DeepLinkParam.OrgId, orgId);
                params.put(DeepLinkParam.Context, DeepLinkContext.PreLoginInternalDeeplink.INSTANCE);
            }
            launchLoginWorkflow(context, new LoginWorkflowData(orgId, LoginWorkflowData.Workflow.PreLoginDeepLink.INSTANCE));
            deepLinkComponentAPI.execute(context, deepLink);
            return true;
        }
    }


    /**
     * Handle deep link for Token login
     *
     * @param context context
     * @param url url
     * @return true if launched OAuth token login workflow
     */
    private static boolean handleTokenLoginDeepLink(Context context, Uri url) {
        final Optional<IApplicationComponentAPI> optionalAppAPI = Optional.ofNullable(
                ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application,
                        IApplicationComponentAPI.class
                )
        );
        boolean isUserLoggedOut = optionalAppAPI.map(IApplicationComponentAPI::isNotAuthenticated).orElse(true);

        if (!isUserLoggedOut) {
            return false;
        }

        String userNameQueryParam = null;
        String authTokenQueryParam = null;
        String oAuthTokenQueryParam = null;
        String orgIdQueryParam = null;
        boolean federatedLogoutValue = true;

        for (String queryParamName: url.getQueryParameterNames()) {
            if (StringUtils.isEqualIgnoreCase(queryParamName, "username")) {
                userNameQueryParam = Uri.decode(url.getQueryParameter(queryParamName));
            } else if (StringUtils.isEqualIgnoreCase(queryParamName,"authtoken")) {
                authTokenQueryParam = Uri.decode(url.getQueryParameter(queryParamName));
            } else if (StringUtils.isEqualIgnoreCase(queryParamName, "oauthtoken")) {
                oAuthTokenQueryParam = Uri.decode(url.getQueryParameter(queryParamName));
            } else if (StringUtils.isEqualIgnoreCase(queryParamName, "orgId")) {
                orgIdQueryParam = Uri.decode(url.getQueryParameter(queryParamName));
            } else if (StringUtils.isEqualIgnoreCase(queryParamName, "federatedlogout")) {
                federatedLogoutValue = Boolean.parseBoolean(url.getQueryParameter(queryParamName));
            }
        }

        if (!federatedLogoutValue) {
            SamlSessionManager.clearJumpLogoutUrl();
        }

        // An org Id must be passed through Deep link in order to use token login
        if (orgIdQueryParam == null) {
            return false;
        }

        if (authTokenQueryParam != null) {
            launchLoginWorkflow(context, new LoginWorkflowData(orgIdQueryParam, new LoginWorkflowData.Workflow.AuthTokenLogin(userNameQueryParam, authTokenQueryParam)));
            return true;
        } else if (oAuthTokenQueryParam != null) {
            launchLoginWorkflow(context, new LoginWorkflowData(orgIdQueryParam, new LoginWorkflowData.Workflow.OAuthTokenLogin(oAuthTokenQueryParam)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Launches a native application
     * - If it cannot identify the application, then it checks if an appstore url exists and launches the store.
     *
     * @param context the context
     * @param parameters the parameters
     * @return returns true if success else false
     */
    private static boolean launchApplication(final Context context, final Map<String, String> parameters) {
        String appUri = null;
        String appStoreUri = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("androidappuri") || parameterName.equalsIgnoreCase("appuri")) {
                appUri = parameters.get(parameterName);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(appUri)) {
            return false;
        }

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("androidappstoreurl")) {
                appStoreUri = parameters.get(parameterName);
            }
        }

        final Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        try {
            context.startActivity(appIntent);
        } catch (Exception e) {
            if (StringUtils.isNullOrWhiteSpace(appStoreUri)) {
                return false;
            }

            final Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUri));
            appStoreIntent.setFlags(
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_NEW_TASK
            );
            context.startActivity(appStoreIntent);
        }
        return true;
    }

    /**
     * launches the external web view
     * - assumes the workflows passes the correct url, no url validation performed here.
     *
     * @param context the context
     * @param parameters the parameters
     * @return returns true if successfully launched else false
     */
    private static boolean launchExternalWebView(final Context context, final Map<String, String> parameters) {
        String url = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("url")) {
                url = parameters.get(parameterName);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return false;
        }

        Intent browserIntent = IntentUtil.getBrowserIntent(url);

        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(browserIntent);
        return true;
    }

    /**
     * launches the internal web view
     *
     * @param context the context of the class
     * @param loginData the login data
     * @param parameters the parameters of the deep link
     * @param showAppStoreButtons whether to append the passcode and biometric login params to the URL and show the App Store buttons
     * @return returns true if the web view was launched, else false
     */
    private static boolean launchInternalWebView(final Context context, final @Nullable OrganizationLogin loginData, final Map<String, String> parameters, boolean showAppStoreButtons) {
        if (loginData == null) {
            return false;
        }
        String url = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("url")) {
                url = parameters.get(parameterName);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(url)) {
            return false;
        }
        // Query parameters to include on webview links that tell the page which quick login methods are set up.
        if (showAppStoreButtons) {
            if (loginData.getPhonebookEntry().hasPasscodeSetUp()) {
                url = WebUtil.addQueryParamToUrl(url, "passcode", "1");
            }
            if (loginData.getPhonebookEntry().hasBiometricsSetUp(context)) {
                url = WebUtil.addQueryParamToUrl(url, "biologin", "1");
            }
        }
        url = WebUtil.addQueryParamToUrl(url, "appversion", "11.5.1");
        url = WebUtil.addLocaleQueryParamToUrl(context, url);

        context.startActivity(PreloginInternalWebViewActivity.getWebViewIntent(context, url, loginData.getPhonebookEntry().getPreloginAllowedHosts().toArray(new String[0]), showAppStoreButtons, loginData.getOrgId(), loginData.getLoginTheme(context)));
        return true;
    }

    /**
     * launches LoginFragment
     * Used for launching LoginFragment from our workflows
     *
     * @param context the context
     * @param loginWorkflowData the login workflow data used to set up
     */
    public static void launchLoginWorkflow(Context context, LoginWorkflowData loginWorkflowData) {
        LoginFragment.launchLoginWorkflow(context, loginWorkflowData);
    }

    /**
     * launches long string (string or html)
     *
     * @param context the context of the launched class
     * @param loginData the loginData containing the item we wish to show (if html or plain text)
     * @param parameters the parameters of the feature
     * @param isHtml true if we want html, else false
     * @return true if we success, else false
     */
    private static boolean launchLongString(final Context context, final @Nullable OrganizationLogin loginData, final Map<String, String> parameters, boolean isHtml) {
        if (loginData == null) {
            return false;
        }
        String longString = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase(LongStringFeatureParameter)) {
                try {
                    longString = URLDecoder.decode(parameters.get(parameterName), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    longString = parameters.get(parameterName);
                }
            }
        }

        if (StringUtils.isNullOrWhiteSpace(longString)) {
            return false;
        }

        FragmentManager fm = null;

        if (context instanceof FragmentActivity) {
            fm = ((FragmentActivity) context).getSupportFragmentManager();
        }

        if (null == fm) {
            return false;
        }

        Collection<? extends String> preloginAllowedHosts = loginData.getPhonebookEntry().getPreloginAllowedHosts();
        String[] preLoginAllowedHostsArray = new String[preloginAllowedHosts.size()];
        int index = 0;
        for (String host : preloginAllowedHosts) {
            preLoginAllowedHostsArray[index] = host;
            index++;
        }

        // if its html launch internal web view
        if (isHtml) {
            context.startActivity(PreloginInternalWebViewActivity.getWebViewContentIntent(context, longString, preLoginAllowedHostsArray, loginData.getOrgId(), loginData.getLoginTheme(context), loginData.getOrgName()));
        } else {
            // is string
            AlertUtil.AlertDialogFragment af = AlertUtil.makeAlertFragment(context, (IPETheme) null, (CharSequence) null, (CharSequence) longString, Boolean.TRUE);
            af.addOKButton(context, null);
            af.show(fm, null);
        }
        return true;
    }

    /**
     * Launches the OIDC workflow
     *
     * @param context the context
     * @param loginData the loginData
     * @param parameters the parameters
     * @param isExternal boolean which indicates if we want external OIDC
     * @return true if the method was able to run
     */
    private static boolean launchOidcWorkflow(final Context context, final @Nullable OrganizationLogin loginData, final Map<String, String> parameters, boolean isExternal) {
        if (loginData == null) {
            return false;
        }
        String oidcUrl = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("oidcurl")) {
                oidcUrl = parameters.get(parameterName);
                break;
            }
        }

        if (StringUtils.isNullOrWhiteSpace(oidcUrl)) {
            return false;
        }

        String oidcUrlWithMobileVersion = WebUtil.addQueryParamToUrl(oidcUrl, "mobileVersion", UserAgentProvider.getInstance().getEpicVersion());

        IPEOrganization organization = null;
        if (loginData.getPhonebookEntry() instanceof IPEOrganization) {
            organization = (IPEOrganization)loginData.getPhonebookEntry();
        }

        if (isExternal) {
            SamlSessionManager.markJumpLogoutExternal(true);

            Intent browserIntent = IntentUtil.getBrowserIntent(createExternalSsoUrl(context, oidcUrlWithMobileVersion, loginData));

            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } else {
            String forceAuthUrl = WebUtil.addQueryParamToUrl(oidcUrlWithMobileVersion, "forceAuthn", "true");

            SamlSessionManager.markJumpLogoutExternal(false);
            context.startActivity(SSOLoginActivity.getIntent(context, forceAuthUrl, organization,loginData.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)));
        }
        return true;
    }

    /**
     * Launches the SamlWorkflow
     *
     * @param context the context
     * @param loginData the loginData
     * @param parameters the parameters
     * @param isExternal boolean to dictate whether to utilize external or internal SAML
     * @return true if the method was able to run
     */
    private static boolean launchSamlWorkflow(final Context context, final @Nullable OrganizationLogin loginData, final Map<String, String> parameters, boolean isExternal) {
        if (loginData == null) {
            return false;
        }
        String samlUrl = null;

        for (String parameterName : parameters.keySet()) {
            if (parameterName.equalsIgnoreCase("samlurl")) {
                samlUrl = parameters.get(parameterName);
                break;
            }
        }
        if (StringUtils.isNullOrWhiteSpace(samlUrl)) {
            return false;
        }

        IPEOrganization organization = null;
        if(loginData.getPhonebookEntry() instanceof IPEOrganization) {
            organization = (IPEOrganization)loginData.getPhonebookEntry();
        }

        // Add necessary items to the url
        String samlUrlWithMobileVersion = WebUtil.addQueryParamToUrl(samlUrl, "mobileVersion", UserAgentProvider.getInstance().getEpicVersion());

        if (isExternal) {
            SamlSessionManager.cacheExternalLogoutUrl(samlUrlWithMobileVersion);
            Intent browserIntent = IntentUtil.getBrowserIntent(createExternalSsoUrl(context, samlUrlWithMobileVersion, loginData));

            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } else {
            String forceAuthUrl = WebUtil.addQueryParamToUrl(samlUrlWithMobileVersion, "forceAuthn", "true");
            SamlSessionManager.clearJumpLogoutUrl();
            context.startActivity(SamlLoginActivity.getSamlIntent(context, forceAuthUrl, organization, loginData.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)));
        }
        return true;
    }

    private static Map<String, String> parseQueryStringParameters(Uri uri) {
        Map<String, String> parameters = new HashMap<>();

        for (String queryParam : uri.getQueryParameterNames()) {
            String queryParamUnencoded = null;
            try {
                queryParamUnencoded = uri.getQueryParameter(queryParam);
                queryParamUnencoded = encodeForDeepLinkUri(queryParamUnencoded);
                parameters.put(queryParam.toLowerCase(), queryParamUnencoded);
            } catch (UnsupportedEncodingException e) {
                parameters.put(queryParam.toLowerCase(), uri.getQueryParameter(queryParam));
            }
        }
        return parameters;
    }
}
