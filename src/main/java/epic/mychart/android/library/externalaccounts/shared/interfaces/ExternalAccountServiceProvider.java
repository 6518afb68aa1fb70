/*
 * Assembles the JSON web service requests that link, unlink and look up an external account, and
 * hands out one shared service object created on first use. Each of the three builders runs the
 * same steps in the same order. It chooses an Interconnect base URL from the patient, the user or
 * the app-wide provider, then adds the "_2017" suffix and an operation path with the patient index
 * filled in. It then sets the user agent, the authorization token, session headers, JSON
 * processors and the body parameters. The builders only configure the request; running it is left
 * to the caller.
 */
package epic.mychart.android.library.externalaccounts.shared.interfaces;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;

/**
 * A class for supplying the singleton instance of the external account service.
 */
public class ExternalAccountServiceProvider {

    // The service instance for the provider
    private static ExternalAccountService instance;

    // Returns the singleton instance, creating the default implementation on first use.
    public static ExternalAccountService getInstance() {
        // The first call creates the default implementation; every later call returns that same
        // object, because nothing in this class resets the field.
        if (instance == null) {
            instance = new DefaultExternalAccountService();
        }

        return instance;
    }

    /**
     * The default implementation of the ExternalAccountService, building the external account
     * web service requests.
     */
    public static class DefaultExternalAccountService implements ExternalAccountService {

        /**
         * Private, so code outside ExternalAccountServiceProvider can reach this implementation
         * only through getInstance.
         */
        private DefaultExternalAccountService() {}

        @Override
        public IWebService<LinkExternalAccountResponse> createLinkRequest(PatientContext context, LinkedDevice device) {
            IWebService<LinkExternalAccountResponse> webService = new WebService<>(false);

            // Create the URL for the webservice.
            Uri.Builder uriBuilder = new Uri.Builder();

            // Set the base URL.
            String baseUrl = null;
            // Base URL lookup order: the patient's Interconnect URL, then the user's when the
            // patient gave null or blank, then the app-wide UrlProvider value when both are null
            // or blank. For example, with no patient and a user URL of U, U is used; with a null
            // context the provider value is used.
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            baseUrl = StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl;
            // The suffix is joined straight onto the base with no separator, so a base B becomes
            // B_2017; encodedPath takes the string as already encoded, so nothing in it is escaped
            // again.
            uriBuilder.encodedPath(baseUrl + "_2017");

            // Append the URI to the service.
            String linkExternalAccountUriPart = "{PatientIndex}/Flowsheets/ExternalAccount/Link";
            String content;
            // The {PatientIndex} placeholder is replaced only when the patient implements
            // IPEPatientIndex; with index 3 the path becomes 3/Flowsheets/ExternalAccount/Link.
            // Any other patient, or a null context, leaves the literal placeholder in the path.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patientIndex = (IPEPatientIndex) context.getPatient();
                content = linkExternalAccountUriPart.replace("{PatientIndex}", "" + patientIndex.getPatientIndex());
            } else {
                content = linkExternalAccountUriPart;
            }
            // appendEncodedPath adds the operation path after a slash, giving
            // B_2017/3/Flowsheets/ExternalAccount/Link for the example above, and build() turns it
            // into the request URL.
            uriBuilder.appendEncodedPath(content);
            webService.setUrl(uriBuilder.build().toString());

            // Set the UserAgent.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Check which auth token in use, default is TokenType.MyChartLegacyTicket
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Token choice: with no application component the legacy ticket and the "MyChart "
            // prefix are kept. With one, its prefix replaces the default, and any prefix other
            // than exactly "MyChart " (the trailing space included) switches the token to OAuth2
            // while the returned prefix still heads the header.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                tokenHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Set the Authorization.
            if (context != null && context.getUser() != null) {
                // The header value is the prefix joined directly to the token, such as "MyChart "
                // followed by the ticket; without a user no Authorization header is set at all.
                webService.setAuthorization(tokenHeaderPrefix + context.getUser().getToken(tokenType));
            }

            // Locale and device ID go out only when a user exists, and the Cookie header only when
            // the user's session affinity cookie is non-blank; the website name needs just an
            // organization, so it can be sent even when there is no user.
            if(context != null) {
                if(context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if(context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set the processors.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The reply is parsed as LinkExternalAccountResponse, which maps Status,
            // EncryptedDeviceID and LinkID; the context is passed on to the response processor as
            // well.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, LinkExternalAccountResponse.class,
                                                                                            context));

            // Set the parameters.
            webService.addParameter("Device", device);

            // The device object goes in whole under the "Device" key; the returned request is
            // configured but not yet run.
            return webService;
        }

        /**
         * Builds its request with the same steps and order as createLinkRequest: same base URL
         * fallback, suffix, token choice and headers. Only the Unlink path, the plain
         * ExternalAccountResponse reply type and the two string body parameters differ, so a
         * change to the shared steps has to be repeated in all three builders to keep them
         * matching.
         */
        @Override
        public IWebService<ExternalAccountResponse> createUnlinkRequest(PatientContext context, String deviceID, String devicePlatform) {
            IWebService<ExternalAccountResponse> webService = new WebService<>(false);

            // Create the URL for the webservice.
            Uri.Builder uriBuilder = new Uri.Builder();

            // Set the base URL.
            String baseUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            baseUrl = StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl;
            uriBuilder.encodedPath(baseUrl + "_2017");

            // Append the URI to the service.
            String unlinkExternalAccountUriPart = "{PatientIndex}/Flowsheets/ExternalAccount/Unlink";
            String content;
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patientIndex = (IPEPatientIndex) context.getPatient();
                // With index 3 this yields 3/Flowsheets/ExternalAccount/Unlink; without
                // IPEPatientIndex the placeholder text stays as is.
                content = unlinkExternalAccountUriPart.replace("{PatientIndex}", "" + patientIndex.getPatientIndex());
            } else {
                content = unlinkExternalAccountUriPart;
            }
            uriBuilder.appendEncodedPath(content);
            webService.setUrl(uriBuilder.build().toString());

            // Set the UserAgent.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Check which auth token in use, default is TokenType.MyChartLegacyTicket
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                tokenHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                // The comparison is exact, so a prefix differing only in case or spacing from
                // "MyChart " already counts as OAuth2.
                if(!tokenHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Set the Authorization.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(tokenHeaderPrefix + context.getUser().getToken(tokenType));
            }

            if(context != null) {
                if(context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if(context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set the processors.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // ExternalAccountResponse maps only Status, so this reply carries no device or link
            // data back to the caller.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalAccountResponse.class, context));

            // Set the parameters.
            webService.addParameter("DeviceID", deviceID);
            // The body holds DeviceID and DevicePlatform as strings; null values are passed on to
            // addParameter without any check here.
            webService.addParameter("DevicePlatform", devicePlatform);

            return webService;
        }

        /**
         * Follows the same steps as the other two builders, targeting the Info path and sending
         * LinkID alongside the device ID and platform. Its reply maps into
         * ExternalAccountInfoResponse, whose ExternalInfo field is marked nullable, so callers
         * must handle a response that carries a status but no info.
         */
        @Override
        public IWebService<ExternalAccountInfoResponse> createInfoRequest(PatientContext context, String encryptedDeviceID, String linkID, String devicePlatform) {
            IWebService<ExternalAccountInfoResponse> webService = new WebService<>(false);

            // Create the URL for the webservice.
            Uri.Builder uriBuilder = new Uri.Builder();

            // Set the base URL.
            String baseUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isNullOrWhiteSpace(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            baseUrl = StringUtils.isNullOrWhiteSpace(baseUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : baseUrl;
            uriBuilder.encodedPath(baseUrl + "_2017");

            // Append the URI to the service.
            String infoExternalAccountUriPart = "{PatientIndex}/Flowsheets/ExternalAccount/Info";
            String content;
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                IPEPatientIndex patientIndex = (IPEPatientIndex) context.getPatient();
                content = infoExternalAccountUriPart.replace("{PatientIndex}", "" + patientIndex.getPatientIndex());
            } else {
                content = infoExternalAccountUriPart;
            }
            uriBuilder.appendEncodedPath(content);
            webService.setUrl(uriBuilder.build().toString());

            // Set the UserAgent.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Check which auth token in use, default is TokenType.MyChartLegacyTicket
            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String tokenHeaderPrefix = "MyChart ";
            if (applicationComponentAPI != null) {
                tokenHeaderPrefix = applicationComponentAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();
                if(!tokenHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }

            // Set the Authorization.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization(tokenHeaderPrefix + context.getUser().getToken(tokenType));
            }

            if(context != null) {
                if(context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                    if(!StringUtils.isNullOrWhiteSpace(context.getUser().getSessionAffinityCookie())) {
                        webService.addHeader("Cookie", context.getUser().getSessionAffinityCookie());
                    }
                }

                if(context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Set the processors.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, ExternalAccountInfoResponse.class, context));

            //Set the parameters.
            webService.addParameter("DeviceID", encryptedDeviceID);
            webService.addParameter("LinkID", linkID);
            webService.addParameter("DevicePlatform", devicePlatform);

            return webService;
        }
    }
}
