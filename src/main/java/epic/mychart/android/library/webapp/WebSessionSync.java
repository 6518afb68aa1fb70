/*
 * Links the current proxy user and a chosen patient index to the shared web session manager. Each
 * public entry point first resolves the user context. When there is one, it builds a patient
 * context for that index and then starts, updates or signals a change on the session. A null
 * context ends the call at once. A missing user also ends it, except in updates, which clear the
 * session instead.
 */
package epic.mychart.android.library.webapp;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.GlobalFunctionsKt;

import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.prelogin.WebServer;

public final class WebSessionSync
{
    /**
     * The single shared instance, through which the static methods reach the private context
     * helpers.
     */
    public static final WebSessionSync INSTANCE = new WebSessionSync();

    private WebSessionSync()
    { /* prevent instantiation */ }

    /**
     * The final null argument is passed as is. With no user, any existing session is left
     * untouched.
     */
    public static final void startSession(Context context, int index)
    {
        if (context == null)
        { return; }

        WebSessionSync sync = WebSessionSync.INSTANCE;
        UserContext userContext = sync.getUserContext();
        if (userContext == null)
        { return; }

        PatientContext patientContext = sync.buildPatientContext(index);

        WebSessionManager.setUpSession(context, userContext, patientContext, null);
    }

    public static final void updateSession(Context context, int index)
    {
        if (context == null)
        { return; }

        WebSessionSync sync = WebSessionSync.INSTANCE;
        UserContext userContext = sync.getUserContext();
        // Unlike the start and context-change calls, a missing user here clears the current web
        // session instead of leaving it in place.
        if (userContext == null)
        { 
            WebSessionManager.clearCurrentSession(context);
            return;
        }

        PatientContext patientContext = sync.buildPatientContext(index);
        WebSessionManager.updateCurrentSession(context, userContext, patientContext, null);
    }


    public static final void notifyContextChanged(Context context, int index)
    {
        if (context == null)
        { return; }

        WebSessionSync sync = WebSessionSync.INSTANCE;
        UserContext userContext = sync.getUserContext();
        if (userContext == null)
        { return; }

        PatientContext patientContext = sync.buildPatientContext(index);
        WebSessionManager.onContextChanged(context, userContext, patientContext, null);
    }

    /**
     * Returns -100 when guard yields non-null for the user-context check. Returns -1 when the
     * session has no patient or the patient is not a WpPatient. Otherwise returns that patient's
     * own index.
     */
    public static final int getCurrentPatientIndex()
    {
        if (GlobalFunctionsKt.guard(WebSessionManager.getSessionUserContext() != null) != null)
        { return -100; }

        PatientContext patientContext = WebSessionManager.getSessionPatientContext();
        IPEPatient patient = (patientContext != null ? patientContext.getPatient() : null);
        WpPatient wpPatient = (patient instanceof WpPatient ? (WpPatient)patient : null);

        return (wpPatient == null ? -1 : wpPatient.getPatientIndex());
    }

    private final PatientContext buildPatientContext(int patientIndex)
    {
        ContextProvider provider = ContextProvider.get();
        WebServer webServer = WebServer.currentServer;
        ProxyUser user = ProxyUser.getCurrentUserOrNull();
        ProxyUser patientOwner = ProxyUser.getCurrentUserOrNull();
        // With no current user the patient argument is null. Otherwise it is that user's patient
        // at the given index.
        return provider.getContext(webServer, user, patientOwner != null ? patientOwner.getPatientAt(patientIndex) : null);
    }

    private final UserContext getUserContext()
    {
        return ProxyUser.getUserContext();
    }
}
