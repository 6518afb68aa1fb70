/*
 * Builds the JSON web service that asks the back end for the community update status, and hands it
 * out through a shared factory created on first use. createStatusService takes the interconnect
 * base URL from the patient, then the user, then the global UrlProvider, adds the 2019 suffix and
 * the endpoint name, and fills in user agent, authorization, locale, device, cookie and website
 * headers from the patient context. It also sets JSON request and response processors and adds the
 * account ids and feature as parameters. The returned service is not started;
 * CommunityUpdateStatusManager attaches its listeners and runs it.
 */
package epic.mychart.android.library.community;

import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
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

import java.util.List;

/**
 * Community service handler factory for creating objects that can make web service calls to the back end interconnect
 * service in order to fetch the community update status.
 */
public class CommunityUpdateStatusServiceProvider
{

    /**
     * Set by the first getServiceFactory call and reused after that.
     */
    private static UpdateStatusServiceFactory serviceFactory;

    public static UpdateStatusServiceFactory getServiceFactory()
    {
        if (serviceFactory == null)
        {
            serviceFactory = new DefaultUpdateStatusServiceFactory();
        }

        return serviceFactory;
    }

    public static class DefaultUpdateStatusServiceFactory implements UpdateStatusServiceFactory
    {
        /**
         * The constructor is private, so outside this file only getServiceFactory hands out
         * instances.
         */
        private DefaultUpdateStatusServiceFactory()
        {
        }

        @Override
        public IWebService createStatusService(PatientContext patientContext, List dxoIds, String feature)
        {
            IWebService webService = new WebService<GetCommunityUpdateStatusResponse>(false);

            // Set URL, initializing some required properties for the URL if they are null.
            Uri.Builder communityUpdateStatusServiceUrl = new Uri.Builder();

            // Filled in order of preference: the patient's URL, then the user's, then the
            // UrlProvider's, each step used only while the value is still null or blank.
            String interconnectUrlString = null;

            if (patientContext != null)
            {
                // First try to read the Interconnect URL from the patient context.
                if (patientContext.getPatient() != null)
                {
                    interconnectUrlString = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                // Then fall back to the user's InterconnectURL
                if (StringUtils.isNullOrWhiteSpace(interconnectUrlString) && patientContext.getUser() != null)
                {
                    interconnectUrlString = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Finally, if all else failed use the UrlProvider to get the Interconnect URL.
            if (StringUtils.isNullOrWhiteSpace(interconnectUrlString))
            {
                interconnectUrlString = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
            }

            // The full base URL goes into the path with no scheme or authority set. For a base
            // ending in "Interconnect", the result is "…Interconnect_2019", and appendEncodedPath
            // then adds "/getCommunityUpdateStatus".
            communityUpdateStatusServiceUrl.encodedPath(interconnectUrlString + "_2019");

            communityUpdateStatusServiceUrl.appendEncodedPath("getCommunityUpdateStatus");

            webService.setUrl(communityUpdateStatusServiceUrl.build().toString());

            // Set the user agent.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            // Determine token type to use (oauth2, or MyChartLegacy)
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider()
                                                                          .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // Without the application component API, the legacy ticket type and its default prefix
            // are used.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String headerPrefix = "MyChart ";
            if (applicationAPI != null)
            {
                // The session token type's header prefix decides the token: the legacy prefix
                // keeps the legacy ticket and any other prefix selects OAuth2. The same prefix
                // starts the Authorization header below.
                headerPrefix = applicationAPI.getTokenTypeForSessionTicket().getAuthHeaderPrefix();

                // If auth header prefix is "MyChart ", use MyChartLegacyTicket
                if (headerPrefix.equals("MyChart "))
                {
                    tokenType = TokenType.MyChartLegacyTicket;
                }
                else
                // if not, it is OAuth2 token
                {
                    tokenType = TokenType.OAuth2;
                }
            }

            // With no user in the context, the request is sent without an Authorization header.
            if (patientContext != null && patientContext.getUser() != null)
            {
                webService.setAuthorization(headerPrefix + patientContext.getUser().getToken(tokenType));
            }

            if (patientContext != null)
            {
                if (patientContext.getUser() != null)
                {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());

                    // The session-affinity cookie is sent only when it is not blank.
                    if (!StringUtils.isNullOrWhiteSpace(patientContext.getUser().getSessionAffinityCookie()))
                    {
                        webService.addHeader("Cookie", patientContext.getUser().getSessionAffinityCookie());
                    }
                }

                // The website name header is added only when the context has an organization.
                if (patientContext.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is bound to GetCommunityUpdateStatusResponse and to this
            // patient context.
            webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetCommunityUpdateStatusResponse.class, patientContext));
            webService.addParameter("DxoIds", dxoIds);
            webService.addParameter("Feature", feature);
            return webService;
        }
    }

}
