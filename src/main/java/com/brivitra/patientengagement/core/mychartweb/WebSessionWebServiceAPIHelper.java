/*
 * Builds WebSession web service requests for a login token or a MyChart URL, both through the API
 * returned by GeneratedWebSessionWebServiceAPI.getApi(). Each public method copies the caller's
 * parameters, appends a view version and the user's locale, picks a token access type, then
 * dispatches on the most specific context in the args: encounter first, then patient, then the
 * user context. Both methods return null, without building a request, when the user context has no
 * user. Only the login token request also carries a SAML token and organization info.
 */
package com.brivitra.patientengagement.core.mychartweb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for building calls to WebSession APIs
 */
public class WebSessionWebServiceAPIHelper {
    /**
     * Parameter names appended to the request's parameter list; the access type values below go to
     * the separate token access type argument instead.
     */
    private static final String SAML_SESSION_TOKEN = "samltoken";
    private static final String LANG_KEY = "lang";
    private static final String GENERIC_MO_VIEW_VERSION = "GenericMOViewVersion";

    private static final String LOGIN_TOKEN_ACCESS_TYPE_MOBILE = "2"; // regular mobile token
    private static final String LOGIN_TOKEN_ACCESS_TYPE_FULL_SITE = "4"; // token for full site access
    private static final String LOGIN_TOKEN_ACCESS_TYPE_STANDARD = "7"; // standard web token

    /**
     * Shortcut for a mobile login token with no organization info: both flags are false, so the
     * "2" access type is selected.
     */
    @Nullable
    public static IWebService<GetLoginTokenResponse> getLoginToken(@NonNull final MyChartWebArgs args) {
        return getLoginToken(args, null, false, false);
    }

    /**
     * The organizationInfo argument is optional, and newView only has an effect when
     * isFullSiteRequest is false.
     */
    @Nullable
    public static IWebService<GetLoginTokenResponse> getLoginToken(@NonNull final MyChartWebArgs args,
                                                            @Nullable PEOrganizationInfo organizationInfo, boolean isFullSiteRequest, boolean newView) {
        IWebSessionWebServiceAPI api = GeneratedWebSessionWebServiceAPI.getApi();
        // When args supplies a list, it is copied and the parameters below are appended to the
        // copy.
        List<Parameter> parameters = new ArrayList<>();
        if (args.getParameters() != null) {
            parameters.addAll(args.getParameters());
        }
        String cosmosViewString = "10.8.3";
        if(StringUtils.isNullOrWhiteSpace(cosmosViewString)){
            cosmosViewString = "1";
        }
        parameters.add(new Parameter(GENERIC_MO_VIEW_VERSION, cosmosViewString));
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // The SAML token is added only when the authentication component is registered and returns
        // a non-null token; otherwise the request is sent without it.
        if (authenticationComponentAPI != null) {
            String samlToken = authenticationComponentAPI.getSamlToken();
            if ( samlToken != null) {
                parameters.add(new Parameter(SAML_SESSION_TOKEN, samlToken));
            }
        }

        // Append user locale string
        IPEUser user = args.getUserContext().getUser();
        String userLocale = null;
        // A missing user ends the call with null even though parameters were already collected, so
        // callers must handle a null service.
        if (user != null) {
            userLocale = user.getCommandLocaleString();
            parameters.add(new Parameter(LANG_KEY, userLocale));
        } else {
            return null;
        }

        String tokenAccessType;
        // Full site takes precedence: with isFullSiteRequest true the type is "4" whatever newView
        // is; otherwise newView true gives "7" and false gives "2".
        if (isFullSiteRequest) {
            tokenAccessType = LOGIN_TOKEN_ACCESS_TYPE_FULL_SITE;
        } else {
            if(newView) {
                tokenAccessType = LOGIN_TOKEN_ACCESS_TYPE_STANDARD;
            } else {
                tokenAccessType = LOGIN_TOKEN_ACCESS_TYPE_MOBILE;
            }
        }
        IPEOrganization organization = args.getUserContext().getOrganization();
        // Without an organization the website name is sent as an empty string.
        String organizationId = organization != null ? organization.getWebsiteName() : "";
        boolean isExternal = false;
        String additionalWebsiteName = "";
        // With no organization info the request is sent as not external with an empty additional
        // website name.
        if (organizationInfo != null) {
            isExternal = organizationInfo.isExternal();
            additionalWebsiteName = organizationInfo.getOrganizationID();
        }

        // An encounter context wins over a patient context, and the user context is used only when
        // neither is set; the last argument is passed as null in every branch.
        if (args.getEncounterContext() != null) {
            return api.getLoginTokenForEncounter(args.getEncounterContext(), args.getMode(), parameters,
                    tokenAccessType, organizationId, isExternal, additionalWebsiteName, null);
        } else if (args.getPatientContext() != null) {
            return api.getLoginTokenForPatient(args.getPatientContext(), args.getMode(), parameters,
                    tokenAccessType, organizationId, isExternal, additionalWebsiteName, null);
        } else {
            return api.getLoginTokenForNPP(args.getUserContext(), args.getMode(), parameters,
                    tokenAccessType, organizationId, isExternal, additionalWebsiteName, null);
        }
    }

    /**
     * Builds the same view version and locale parameters as getLoginToken but adds no SAML token.
     * These calls take organizationId before tokenAccessType, the reverse of the login token
     * calls.
     */
    @Nullable
    public static IWebService<GetMyChartUrlResponse> requestMyChartUrl(final @NonNull MyChartWebArgs args) {
        IWebSessionWebServiceAPI api = GeneratedWebSessionWebServiceAPI.getApi();
        IPEOrganization organization = args.getUserContext().getOrganization();
        String organizationId = organization != null ? organization.getWebsiteName() : "";

        List<Parameter> parameters = new ArrayList<>();
        if (args.getParameters() != null) {
            parameters.addAll(args.getParameters());
        }
        String cosmosViewString = "10.8.3";
        if(StringUtils.isNullOrWhiteSpace(cosmosViewString)){
            cosmosViewString = "1";
        }
        parameters.add(new Parameter(GENERIC_MO_VIEW_VERSION, cosmosViewString));
        IPEUser user = args.getUserContext().getUser();
        String userLocale = null;
        // As in getLoginToken, a null user returns null before any request is built.
        if (user != null) {
            userLocale = user.getCommandLocaleString();
            parameters.add(new Parameter(LANG_KEY, userLocale));
        } else {
            return null;
        }

        // The URL request always uses the mobile access type; there is no full site or new view
        // choice here.
        String tokenAccessType = LOGIN_TOKEN_ACCESS_TYPE_MOBILE;
        // Same precedence as getLoginToken: encounter, then patient, then the user context.
        if (args.getEncounterContext() != null) {
            return api.requestMyChartUrlForEncounter(args.getEncounterContext(), args.getMode(), organizationId,
                    tokenAccessType, parameters);
        } else if (args.getPatientContext() != null) {
            return api.requestMyChartUrlForPatient(args.getPatientContext(), args.getMode(), organizationId,
                    tokenAccessType, parameters);
        } else {
            return api.requestMyChartUrlForUser(args.getUserContext(), args.getMode(), organizationId,
                    tokenAccessType, parameters);
        }
    }
}
