/*
 * Builds ready-to-run web-service requests for two-factor codes, restricted access tokens,
 * passkeys and two-factor opt-in or exemption, and returns each one unsent as an IWebService for
 * the caller to execute. getInstance lazily creates a single DefaultAuthWebServices and hands it
 * out behind the AuthWebServiceApi interface. Every request method takes the same path: it picks a
 * base URL from the context's user or the global UrlProvider and adds a dated sub-path and an
 * endpoint path. It then sets the user agent, chooses an authorization prefix and token type from
 * the application component API, and attaches user and organization headers. Finally it sets JSON
 * request and response processors and adds named parameters. The UserContext is the only input
 * every method shares; when it, its user or its organization is null, the matching authorization
 * or headers are simply left out.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.ExemptUserFromSecondaryValidationResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Holds the one shared AuthWebServiceApi. DefaultAuthWebServices has a private constructor, so
 * code outside this factory gets the request builders only through getInstance.
 */
public class AuthWebServiceFactory {
    /**
     * Null until the first getInstance call and reused after that; nothing in this class resets
     * it.
     */
    private static AuthWebServiceApi instance;

    /**
     * Creates the implementation on first use and returns that same object on every later call.
     */
    public static AuthWebServiceApi getInstance()
    {
        if(instance == null)
        {
            instance = new DefaultAuthWebServices();
        }

        return instance;
    }

    /**
     * Has no fields, so each method builds a fresh WebService from its arguments and the global
     * providers, and repeated calls never share request state.
     */
    public static class DefaultAuthWebServices implements AuthWebServiceApi {
        /**
         * Private so that getInstance in the enclosing factory is the only place that constructs
         * it.
         */
        private DefaultAuthWebServices() {
        }

        /**
         * Asks the server to deliver a two-factor code by the chosen delivery method, at the
         * '_2015' sub-path under auth/twofactor/sendcode, and parses the reply as
         * DeliverTwoFactorCodeResponse. The DeviceID parameter comes from the caller and is
         * separate from the user's device ID sent in the header. ResendCode tells the server
         * whether this is a first send or a resend.
         */
        @Override
        public IWebService sendTwoFactorCode(UserContext oContext, TwoFactorDeliveryMethod eDestination, String sAppId, String sDeviceId, boolean fIsResend) {
            // The generic type matches the class given to the response processor further down;
            // keep the two in step when changing the response model.
            WebService<DeliverTwoFactorCodeResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            // Stays null unless the context carries a user, in which case that user's own
            // interconnect URL is tried first.
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the global provider's interconnect URL when there is no context, no
            // user, or the user's URL is null or whitespace; a non-blank per-user URL always wins.
            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // The dated sub-path is joined to the base by plain string concatenation, so the base
            // must already end with its separator. A base ending in '/api/' gives '/api/_2015',
            // while one ending in 'api' would give 'api_2015'.
            String sSubPath = "_2015";
            oBuilder.encodedPath(sUrl + sSubPath);
            // appendEncodedPath adds the endpoint as a further path segment without re-encoding
            // it, so the result is the base, then '_2015', then '/auth/twofactor/sendcode'.
            oBuilder.appendEncodedPath("auth/twofactor/sendcode");
            // build().toString() turns the builder into the string the WebService keeps as its
            // target.
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            // Looked up on every call, so whatever application component is registered at build
            // time decides the prefix. A null result keeps the defaults set just below.
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Default token type and prefix, used as-is when no application component is
            // available.
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                // Only the component's prefix decides the token type. An exact match with the
                // default literal, trailing space included, keeps the default type, and any other
                // prefix switches to OAuth2. This step needs getTokenTypeForSessionTicket to
                // return a non-null value whenever the component exists.
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            // No Authorization header is set for a missing context or user. The value is the
            // prefix followed directly by the token; the default prefix already ends in the space
            // that separates them.
            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    // The locale and device-ID headers are added whenever a user exists, even when
                    // their values are null; only the cookie header below is guarded against blank
                    // values.
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    // The session affinity cookie is forwarded as a raw Cookie header only when it
                    // is non-blank, so an empty or whitespace value never produces a Cookie
                    // header.
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The organization is checked separately from the user, so a context without a
                // user can still send the website-name header.
                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            // JSON in both directions. The response class passed on the next line decides which
            // model the caller gets back after the request runs.
            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, oContext));
            // Parameter names are sent exactly as written, so renaming one changes what the server
            // receives. The enum is passed as an object, and its serialized form is left to the
            // JSON request processor.
            oWS.addParameter("Destination", eDestination);
            oWS.addParameter("AppID", sAppId);
            oWS.addParameter("DeviceID", sDeviceId);
            // fIsResend goes out as ResendCode, telling a first send apart from a resend.
            oWS.addParameter("ResendCode", fIsResend);
            // Returned configured but unsent; nothing in this method executes it.
            return oWS;
        }

        /**
         * Send-code request on the '_2019' sub-path under TwoFactorAuthentication/SendCode, with
         * the same DeliverTwoFactorCodeResponse model as sendTwoFactorCode. Unlike that method it
         * sends no caller device ID and adds the workflow enum instead.
         */
        @Override
        public IWebService sendTwoFactorCodeForWorkflow(UserContext oContext, TwoFactorDeliveryMethod eDestination, String sAppId, boolean fIsResend, TwoFactorWorkflow eWorkflow) {
            WebService<DeliverTwoFactorCodeResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // Here '_2019' is concatenated to the base, and the mixed-case endpoint path is
            // appended after it as a slash-separated segment.
            String sSubPath = "_2019";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/SendCode");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, oContext));
            oWS.addParameter("Destination", eDestination);
            oWS.addParameter("AppID", sAppId);
            oWS.addParameter("ResendCode", fIsResend);
            // Workflow takes the place of the DeviceID parameter that sendTwoFactorCode sends.
            oWS.addParameter("Workflow", eWorkflow);
            return oWS;
        }

        /**
         * Submits an entered code to the '_2015' auth/twofactor/validatecode endpoint and parses
         * an AuthenticateTwoFactorCodeResponse. TrustThisDevice and the TrustedDevice object are
         * sent together, and the device is sent whatever the flag's value, even when the device is
         * null.
         */
        @Override
        public IWebService validateTwoFactorCode(UserContext oContext, String sCode, boolean fTrustThisDevice, TrustedDevice oDevice) {
            WebService<AuthenticateTwoFactorCodeResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2015";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("auth/twofactor/validatecode");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, oContext));
            // The code string is sent unchanged; null or blank codes are not rejected here.
            oWS.addParameter("Code", sCode);
            oWS.addParameter("TrustThisDevice", fTrustThisDevice);
            // The whole TrustedDevice object goes in as one parameter and is serialized by the
            // JSON request processor.
            oWS.addParameter("Device", oDevice);
            return oWS;
        }

        /**
         * Validation request on the '_2019' TwoFactorAuthentication/ValidateCode endpoint, with
         * the same response model as validateTwoFactorCode. It adds IsTOTP, which marks whether
         * the code is a time-based one-time password, and IsForReauthentication, sent as given so
         * the same method covers both values.
         */
        @Override
        public IWebService validateTwoFactorCodeForReauthentication(UserContext oContext, String sCode, boolean fIsTOTP, boolean fIsForReauthentication, boolean fTrustThisDevice, TrustedDevice oDevice) {
            WebService<AuthenticateTwoFactorCodeResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // Shares '_2019' with the other TwoFactorAuthentication endpoints, while
            // validateTwoFactorCode uses '_2015' and a lowercase auth/twofactor path.
            String sSubPath = "_2019";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, oContext));
            // Five parameters in total: Code, IsTOTP, IsForReauthentication, TrustThisDevice and
            // Device. The last two match validateTwoFactorCode.
            oWS.addParameter("Code", sCode);
            oWS.addParameter("IsTOTP", fIsTOTP);
            oWS.addParameter("IsForReauthentication", fIsForReauthentication);
            oWS.addParameter("TrustThisDevice", fTrustThisDevice);
            oWS.addParameter("Device", oDevice);
            return oWS;
        }

        /**
         * Fetches two-factor settings from the '_2019' TwoFactorAuthentication/GetInfo endpoint
         * and parses them into TwoFactorInformation. Both the reload flag and the workflow enum
         * are sent on every call, even when the flag is false.
         */
        @Override
        public IWebService getTwoFactorInfo(UserContext oContext, boolean fForWorkflow, TwoFactorWorkflow eWorkflow) {
            WebService<TwoFactorInformation> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // A user whose interconnect URL is whitespace ends up on UrlProvider's URL, just like
            // a null context.
            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2019";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TwoFactorInformation.class, oContext));
            // The Java flag and the wire name differ: fForWorkflow is sent under the name
            // ReloadDuringWorkflow.
            oWS.addParameter("ReloadDuringWorkflow", fForWorkflow);
            oWS.addParameter("Workflow", eWorkflow);
            return oWS;
        }

        /**
         * Sends an email, a phone number and a password to the '_2019'
         * TwoFactorAuthentication/VerifyContactInfo endpoint, with IsForEnrollment taken from the
         * caller, and parses a VerifyTwoFactorContactInfoResponse. Each contact field is added
         * even when null, so the caller decides which ones carry values.
         */
        @Override
        public IWebService verifyTwoFactorContactInfo(UserContext oContext, String sEmail, String sPhoneNumber, String sPassword, boolean fIsForEnrollment) {
            WebService<VerifyTwoFactorContactInfoResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2019";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, VerifyTwoFactorContactInfoResponse.class, oContext));
            oWS.addParameter("Email", sEmail);
            oWS.addParameter("Phone", sPhoneNumber);
            // The password is added as an ordinary named parameter and serialized by the request
            // processor along with the others.
            oWS.addParameter("Password", sPassword);
            oWS.addParameter("IsForEnrollment", fIsForEnrollment);
            return oWS;
        }

        /**
         * Asks the '_2020' auth/getRestrictedAccessToken endpoint for a token tied to a named
         * device and app, and parses a GetRestrictedAccessTokenResponse. Its TokenType parameter
         * is a caller-supplied int, separate from the TokenType enum used to build the
         * Authorization header.
         */
        @Override
        public IWebService getRestrictedAccessToken(UserContext oContext, String sDeviceName, int nTokenType, String sAppId) {
            WebService<GetRestrictedAccessTokenResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // Among these requests, only this one and removeRestrictedAccessTokens use the '_2020'
            // sub-path.
            String sSubPath = "_2020";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("auth/getRestrictedAccessToken");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // A component prefix equal to the default literal keeps the default token type.
                // The same word without the trailing space fails the equals check and selects
                // OAuth2.
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetRestrictedAccessTokenResponse.class, oContext));
            oWS.addParameter("DeviceName", sDeviceName);
            oWS.addParameter("TokenType", nTokenType);
            // The wire name here is AppId, while the send-code requests use AppID; keep each
            // spelling as it is when editing.
            oWS.addParameter("AppId", sAppId);
            return oWS;
        }

        /**
         * Revokes the given tokens for a device at the '_2020' endpoint path '{patient
         * index}/auth/removeRestrictedAccessTokens', and parses a
         * RemoveRestrictedAccessTokensResponse. It is the only request here whose path depends on
         * the patient. The tokens list is sent as a single parameter, and the JSON processor
         * handles its elements.
         */
        @Override
        public IWebService removeRestrictedAccessTokens(UserContext oContext, String sDeviceId, List aTokens, int nTokenType) {
            WebService<RemoveRestrictedAccessTokensResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2020";
            oBuilder.encodedPath(sUrl + sSubPath);
            // Path template whose placeholder is filled in two stages below.
            String sMethodPath = "{PatientIndex}/auth/removeRestrictedAccessTokens";
            // Only a PatientContext whose patient implements IPEPatientIndex supplies a real
            // index. Every other context, including null, leaves the placeholder in place.
            if (oContext != null && oContext instanceof PatientContext) {
                PatientContext oPatientContext = (PatientContext)oContext;
                if (oPatientContext.getPatient() instanceof IPEPatientIndex) {
                    // The index becomes a string by concatenation with an empty string; for index
                    // 3 the template becomes '3/auth/removeRestrictedAccessTokens'.
                    sMethodPath = sMethodPath.replace("{PatientIndex}", "" + ((IPEPatientIndex)oPatientContext.getPatient()).getPatientIndex());
                }
            }

            // Fills any placeholder still left with -1, so a plain UserContext yields
            // '-1/auth/removeRestrictedAccessTokens'. When the patient index was already
            // substituted, this replace changes nothing.
            oBuilder.appendEncodedPath(sMethodPath.replace("{PatientIndex}", "-1"));
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            // Authorization depends only on a user being present; the patient-index lookup above
            // has no effect on it.
            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, RemoveRestrictedAccessTokensResponse.class, oContext));
            // The wire name here is DeviceId, spelled differently from the device-ID header added
            // above.
            oWS.addParameter("DeviceId", sDeviceId);
            oWS.addParameter("Tokens", aTokens);
            oWS.addParameter("TokenType", nTokenType);
            return oWS;
        }

        /**
         * Requests passkey creation parameters from the '_2025'
         * Passkey/GeneratePasskeyCreateParams endpoint and parses a
         * GeneratePasskeyCreateParamsResponse. No parameters are added, so beyond the URL the
         * request carries only the authorization, headers and cookie taken from the context.
         */
        @Override
        public IWebService generatePasskeyCreateParams(UserContext oContext) {
            WebService<GeneratePasskeyCreateParamsResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // '_2025' is shared by all three passkey requests and by
            // exemptUserFromSecondaryValidation.
            String sSubPath = "_2025";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("Passkey/GeneratePasskeyCreateParams");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GeneratePasskeyCreateParamsResponse.class, oContext));
            // Returned with both processors set and no parameters added.
            return oWS;
        }

        /**
         * Sends a caller-built CreatePasskeyRequest to the '_2025' Passkey/CreatePasskey endpoint
         * and parses a CreatePasskeyResponse. The whole object goes in as the single Request
         * parameter, so its fields reach the server only as the JSON request processor serializes
         * them.
         */
        @Override
        public IWebService createPasskey(UserContext oContext, CreatePasskeyRequest oRequest) {
            WebService<CreatePasskeyResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2025";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("Passkey/CreatePasskey");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, CreatePasskeyResponse.class, oContext));
            // Wrapped under one parameter named Request rather than split into separate
            // parameters.
            oWS.addParameter("Request", oRequest);
            return oWS;
        }

        /**
         * Sends a GeneratePasskeyGetParamsRequest to the '_2025' Passkey/GeneratePasskeyGetParams
         * endpoint and parses a GeneratePasskeyGetParamsResponse. It uses the same
         * single-Request-parameter shape as createPasskey.
         */
        @Override
        public IWebService generatePasskeyGetParams(UserContext oContext, GeneratePasskeyGetParamsRequest oRequest) {
            WebService<GeneratePasskeyGetParamsResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2025";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("Passkey/GeneratePasskeyGetParams");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GeneratePasskeyGetParamsResponse.class, oContext));
            oWS.addParameter("Request", oRequest);
            return oWS;
        }

        /**
         * Calls the '_2019' TwoFactorAuthentication/UpdateOptInStatus endpoint and parses an
         * UpdateTwoFactorOptInStatusResponse. No parameters are added, so the only per-user data
         * sent comes from the context's token, headers and cookie.
         */
        @Override
        public IWebService updateTwoFactorOptInStatus(UserContext oContext) {
            WebService<UpdateTwoFactorOptInStatusResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            // Uses '_2019' like the other TwoFactorAuthentication endpoints, except ExemptUser,
            // which is on '_2025'.
            String sSubPath = "_2019";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, UpdateTwoFactorOptInStatusResponse.class, oContext));
            return oWS;
        }

        /**
         * Calls the '_2025' TwoFactorAuthentication/ExemptUser endpoint with no parameters and
         * parses an ExemptUserFromSecondaryValidationResponse.
         */
        @Override
        public IWebService exemptUserFromSecondaryValidation(UserContext oContext) {
            WebService<ExemptUserFromSecondaryValidationResponse> oWS = new WebService<>(false);
            Uri.Builder oBuilder = new Uri.Builder();
            String sBaseUrl = null;
            if (oContext != null) {
                if (StringUtils.isNullOrWhiteSpace((String)null) && oContext.getUser() != null) {
                    sBaseUrl = oContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String sUrl = StringUtils.isNullOrWhiteSpace(sBaseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : sBaseUrl;
            String sSubPath = "_2025";
            oBuilder.encodedPath(sUrl + sSubPath);
            oBuilder.appendEncodedPath("TwoFactorAuthentication/ExemptUser");
            oWS.setUrl(oBuilder.build().toString());
            oWS.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
            IApplicationComponentAPI oAPI = (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType eType = TokenType.MyChartLegacyTicket;
            String sAuthTypePrefix = "MyChart ";
            if (oAPI != null) {
                sAuthTypePrefix = oAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if (!sAuthTypePrefix.equals("MyChart ")) {
                    eType = TokenType.OAuth2;
                }
            }

            if (oContext != null && oContext.getUser() != null) {
                oWS.setAuthorization(sAuthTypePrefix + oContext.getUser().getToken(eType));
            }

            if (oContext != null) {
                if (oContext.getUser() != null) {
                    oWS.addHeader("X-Epic-Locale", oContext.getUser().getCommandLocaleString());
                    oWS.addHeader("X-Epic-DeviceID", oContext.getUser().getDeviceID());
                    if (!StringUtils.isNullOrWhiteSpace(oContext.getUser().getSessionAffinityCookie())) {
                        oWS.addHeader("Cookie", oContext.getUser().getSessionAffinityCookie());
                    }
                }

                if (oContext.getOrganization() != null) {
                    oWS.addHeader("X-Epic-WebsiteName", oContext.getOrganization().getWebsiteName());
                }
            }

            oWS.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            oWS.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExemptUserFromSecondaryValidationResponse.class, oContext));
            // With a null context this still returns a request, aimed at the global URL and built
            // with the default or component prefix, but with no Authorization header and none of
            // the user or organization headers.
            return oWS;
        }
    }
}
