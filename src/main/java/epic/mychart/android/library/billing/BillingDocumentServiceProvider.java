/*
 * Supplies a lazily created, shared BillingDocumentService whose default implementation builds a
 * JSON request to the billing document endpoint. The request URL comes from the user's
 * Interconnect URL or the app-wide one, and the patient index from the context is put into the
 * path. The auth header prefix and token type come from the application component API. Locale,
 * device, cookie and website headers come from the user context. The document identifiers are
 * added as request parameters.
 */
package epic.mychart.android.library.billing;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class BillingDocumentServiceProvider {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static BillingDocumentService instance;

    public static BillingDocumentService getInstance() {
        if (instance == null) {
            instance = new DefaultBillingDocumentService();
        }

        return instance;
    }

    /**
     * The default BillingDocumentService implementation.
     */
    public static class DefaultBillingDocumentService implements BillingDocumentService {

        /**
         * Private, so instances come only from getInstance.
         */
        private DefaultBillingDocumentService() {
        }

        @Override
        public IWebService<GetBillingDocumentResponse> buildDocumentRequest(@Nullable UserContext userContext, @NonNull String blobKey, @NonNull String docType, @NonNull String docId, @NonNull String patId, @NonNull String docRec, @Nullable String pesId, boolean bdOnly) {
            IWebService<GetBillingDocumentResponse> service = new WebService<>(false);

            // Build URL
            String webServiceUrl = null;
            if (userContext != null && StringUtils.isNullOrWhiteSpace(null) && userContext.getUser() != null) {
                webServiceUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // The app-wide Interconnect URL from UrlProvider is the fallback whenever no non-blank
            // per-user URL was found above.
            String basePortalUrl = StringUtils.isNullOrWhiteSpace(webServiceUrl) ? UrlProvider.getInstance().getUrlString(UrlType.Interconnect) : webServiceUrl;
            // The suffix is appended straight onto the base URL before the relative path is added.
            Uri.Builder uriBuilder = new Uri.Builder().encodedPath(basePortalUrl + "_2023");
            String relativeUrl =  "{PatientIndex}/Billing/getBillingDocument";

            // Only a PatientContext whose patient implements IPEPatientIndex supplies a real
            // index. For example, index 3 gives "3/Billing/getBillingDocument".
            if(userContext != null && userContext instanceof PatientContext && ((PatientContext)userContext).getPatient() instanceof IPEPatientIndex) {
                relativeUrl = relativeUrl.replace("{PatientIndex}", ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex() + "");
            }
            // Any placeholder still left becomes -1. After a substitution above this replace finds
            // nothing, so the path is unchanged.
            relativeUrl = relativeUrl.replace("{PatientIndex}", "-1");
            uriBuilder.appendEncodedPath(relativeUrl);

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());

            IApplicationComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application , IApplicationComponentAPI.class);

            // Defaults used when no application component API is registered.
            TokenType tokenType = TokenType.MyChartLegacyTicket;
            String authHeaderPrefix = "MyChart ";
            if(componentAPI != null) {
                TokenType ticketTypeSetting = componentAPI.getTokenTypeForSessionTicket();
                authHeaderPrefix = ticketTypeSetting.getAuthHeaderPrefix();
                // Only the prefix is read from the configured token type. Any prefix other than
                // "MyChart " makes the token request OAuth2; otherwise the legacy ticket stays.
                if(!authHeaderPrefix.equals("MyChart ")) {
                    tokenType = TokenType.OAuth2;
                }
            }


            // Add General Headers
            if(userContext != null) {
                if(userContext.getUser() != null) {
                    // No Authorization header is set when there is no user context or no user.
                    service.setAuthorization(authHeaderPrefix + userContext.getUser().getToken(tokenType));
                }
            }

            // Add Headers from UserContext
            if(userContext != null) {
                if(userContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                    // The Cookie header is added only when the session affinity cookie is
                    // non-blank.
                    if (!StringUtils.isNullOrWhiteSpace(userContext.getUser().getSessionAffinityCookie())) {
                        service.addHeader("Cookie", userContext.getUser().getSessionAffinityCookie());
                    }
                }
                if(userContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }


            // Set Processors
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into GetBillingDocumentResponse, with the user
            // context passed to the processor.
            service.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetBillingDocumentResponse.class, userContext));


            // The parameter names sent do not match the argument names: patId goes out as BillSys,
            // docRec as EarID and bdOnly as UseBlobResourceTicket. pesId may be null.
            service.addParameter("BlobKey", blobKey);
            service.addParameter("DocType", docType);
            service.addParameter("DocID", docId);
            service.addParameter("BillSys", patId);
            service.addParameter("EarID", docRec);
            service.addParameter("PesID", pesId);
            service.addParameter("UseBlobResourceTicket", bdOnly);

            return service;
        }
    }
}
