package com.brivitra.patientengagement.mychartnow.utilities;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A collection of MyChart Now helper functions for deep linking and updating web session
 */
public class WebSessionUtils {

    /**
     * True only when the encounter has a non-empty Interconnect URL that differs from the
     * patient's, ignoring case. A missing encounter or an encounter without a URL yields false, so
     * the current session is kept.
     */
    public static boolean hasDifferentInterconnectUrl(PatientContext patientContext, EncounterContext encounterContext)
    {
        // Starts empty rather than null, so a missing patient still compares as different from any
        // non-empty encounter URL.
        String patientUrl = "";

        if (patientContext.getPatient() != null) {
            patientUrl = patientContext.getPatient()
                .getWebServiceUrl(UrlType.Interconnect);
        }

        String encounterUrl = "";

        if (encounterContext.getEncounter() != null) {
            encounterUrl = encounterContext.getEncounter()
                .getWebServiceUrl(UrlType.Interconnect);
        }

        return !TextUtils.isEmpty(encounterUrl) && !encounterUrl.equalsIgnoreCase(patientUrl);
    }

    /**
     * Update the current session context without an encounter.
     *
     * @param context Context to use when updating the web session context.
     * @param userContext Latest user context.
     * @param patientContext Latest patient context.
     **/
    public static void updateWebSessionForPatient(Context context, UserContext userContext, PatientContext patientContext,
                                                  EncounterContext encounterContext) {

        // The encounter context is used only to choose the path; neither branch passes it on, so
        // the session is always left without an encounter.
        if (hasDifferentInterconnectUrl(patientContext, encounterContext)) {
            // the encounter lives on a different Interconnect server, so switch the session context
            WebSessionManager.onContextChanged(context, userContext, patientContext, null);
        } else {
            WebSessionManager.updateCurrentSessionEncounter(context, userContext, patientContext, null);
        }
    }

    /**
     * Update the current session context with the given encounter.
     *
     * @param context Context to use when updating the web session context.
     * @param userContext Latest user context.
     * @param patientContext Latest patient context.
     **/
    public static void updateWebSessionContext(Context context, UserContext userContext, PatientContext patientContext,
                                               EncounterContext encounterContext) {
        // A differing server needs a full context change, while the same server only needs the
        // encounter swapped in the current session.
        if (hasDifferentInterconnectUrl(patientContext, encounterContext)) {
            // the encounter lives on a different Interconnect server, so switch the session context
            WebSessionManager.onContextChanged(context, userContext, patientContext, encounterContext);
        } else {
            WebSessionManager.updateCurrentSessionEncounter(context, userContext, patientContext, encounterContext);
        }
    }

    /**
     * Does nothing when no deep link manager is registered, so the link is silently dropped. The
     * person must be non-null because its identifier is read.
     */
    public static void executeDeepLinkForPerson(Context context, IPEPerson person, String deepLinkUrl) {
        IDeepLinkComponentAPI deepLinkManager = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkManager != null) {
            Map<DeepLinkParam, Serializable> params = new HashMap<>();
            // Passes the person's identifier as the WPR id so the link runs in that person's
            // context.
            params.put(DeepLinkParam.WprId, person.getIdentifier());
            deepLinkManager.execute(context, deepLinkUrl, params);
        }
    }
}
