/*
 * Keeps process-wide singleton state for the community update status request and issues the
 * network calls behind it. refreshIfNeeded starts requestUpdateStatus unless state is 1, which
 * marks a request in flight. requestUpdateStatus obtains a patient context, creates a service from
 * the CommunityUpdateStatusServiceProvider factory with the updating accounts and the current
 * feature, and turns success or error into a broadcast. Setting state to -1 also clears the
 * updating preferences. Separately, fetchOrganizationsWithAccess posts an XML request and passes
 * the parsed organizations to a listener, while callers maintain the set of accessible
 * organization ids.
 */
package epic.mychart.android.library.community;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Community Update Status helpers
 */
public final class CommunityUpdateStatusManager
{

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CommunityUpdateStatusManager instance;
    /**
     * -1 is the reset value and 1 means a status request has been started; refreshIfNeeded reads
     * it to avoid starting a second request.
     */
    private AtomicInteger state = new AtomicInteger(-1);
    /**
     * Feature value sent with each status request; "-1" is what requestUpdateStatus restores when
     * there is no patient context.
     */
    private String feature = "-1";
    /**
     * Ids are matched by exact string in isOrganizationAccessible.
     */
    private Set<String> accessibleOrganizationIds = new HashSet<>();

    private CommunityUpdateStatusManager()
    {
    }

    /**
     * Updates the current community status value. An unknown status (-1) clears the updating preferences.
     *
     * @param context application context
     * @param status  the new status
     */
    public void setState(Context context, int status)
    {
        state.set(status);
        // Only the reset value -1 clears the updating preferences; any other status only updates
        // the counter, and nothing is cleared when no preferences name is available.
        if (state.get() == -1)
        {
            String updatingPrefsName = CommunityUtil.getCommunityUpdatingPrefsName();
            if (updatingPrefsName != null)
            {
                SharedPreferences updatingPrefs = context.getSharedPreferences(updatingPrefsName, Context.MODE_PRIVATE);
                // apply clears the in-memory preferences at once and writes the change to disk in
                // the background.
                updatingPrefs.edit().clear().apply();
            }
        }
    }

    /**
     * Gets the (only) instance of this Singleton class.
     *
     * @return the community update status manager
     */
    public static CommunityUpdateStatusManager getInstance()
    {
        if (instance == null)
        {
            instance = new CommunityUpdateStatusManager();
        }
        return instance;
    }

    /**
     * Produces a UTF-8 document whose GetOrganizationsWithAccessToFeatureRequest root holds a
     * single Feature element in the 2019 service namespace; writer IOExceptions propagate to
     * fetchOrganizationsWithAccess, which reports them through onFailure.
     */
    private static String buildOrganizationsRequest(String feature) throws IOException
    {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        writer.startDocumentUtf8();
        writer.startTag("GetOrganizationsWithAccessToFeatureRequest");

        writer.writeElement("Feature", feature);

        writer.endTag("GetOrganizationsWithAccessToFeatureRequest");

        writer.endDocument();

        return writer.toString();
    }

    /**
     * Sets the feature sent with the update status request.
     *
     * @param feature the feature string
     */
    public void setFeature(String feature)
    {
        this.feature = feature;
    }

    /**
     * Requests the update status unless a request is already in progress.
     *
     * @param context application context
     */
    public static void refreshIfNeeded(Context context)
    {
        CommunityUpdateStatusManager manager = getInstance();
        // Any state other than 1 starts a request. requestUpdateStatus sets 1 and does not reset
        // it when the response or error arrives, so further refreshes are skipped until setState
        // or a missing patient context changes it.
        if (manager.state.get() != 1)
        {
            manager.requestUpdateStatus(context);
        }
    }

    /**
     * Adds to the set of accessible organizations
     *
     * @param ids organizations to add
     */
    public void addAccessibleOrganizations(List ids)
    {
        // The HashSet drops duplicate ids.
        accessibleOrganizationIds.addAll(ids);
    }

    /**
     * Checks whether the given organization is in the set of accessible organizations
     *
     * @param dxo the organization to check
     */
    public boolean isOrganizationAccessible(String dxo)
    {
        return (accessibleOrganizationIds.contains(dxo));
    }

    /**
     * Clears the set of accessible organizations
     */
    public void clearAccessibleOrganizations()
    {
        accessibleOrganizationIds.clear();
    }

    /**
     * Fetches the organizations for which the current user has access
     * to a particular feature.
     *
     * @param listener Accessible organization listener
     * @param feature The feature for which the current user wants to retrieve accessible organizations for
     */
    public static void fetchOrganizationsWithAccess(final AccessibleOrganizationsListener listener, String feature)
    {
        CustomAsyncTask<String> asyncTask = new CustomAsyncTask<>(new XmlStreamWriter<String>()
        {
            @Override
            public void writeXml(String response)
            {
                // Parses the response element into OrganizationsWithAccessResponse, and the
                // listener gets a new list copied from it rather than the parsed object's own
                // list.
                OrganizationsWithAccessResponse orgsResponse = XmlUtils.parseElement(response, "GetOrganizationsWithAccessToFeatureResponse",
                                                                                     OrganizationsWithAccessResponse.class);
                if (listener != null)
                {
                    List orgList = new ArrayList<>(orgsResponse.getOrganizations());
                    listener.onOrganizationsLoaded(orgList);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse responseStatus)
            {
                // onFailure is called here only for statuses that are not reportable; reportable
                // statuses produce no listener call.
                if (listener != null && !responseStatus.isReportable())
                {
                    listener.onFailure();
                }
            }
        });
        try
        {
            asyncTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            // Runs under the active proxy index, so the result reflects the account currently in
            // use.
            asyncTask.postData("getOrganizationsWithAccessToFeature", buildOrganizationsRequest(feature),
                              ProxyUser.getActiveIndex());
        }
        catch (IOException e)
        {
            // An IOException raised while building or posting the request becomes a listener
            // failure; without a listener it is dropped.
            if (listener != null)
            {
                listener.onFailure();
            }
        }
    }

    /**
     * Requests the community update status from the server and broadcasts the result.
     *
     * @param context application context
     */
    private void requestUpdateStatus(final Context context)
    {
        // Setting 1 before any other work makes refreshIfNeeded calls made during this request
        // skip.
        state.set(1);
        final PatientContext pContext = ContextProvider.get()
                                                       .getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(),
                                                                   ProxyUser.getActivePatient());
        // With no patient context, a failed-update broadcast is sent and state, feature and
        // accessible organizations are reset, so the next refreshIfNeeded can try again.
        if (pContext == null)
        {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(context, null, false);
            clearAccessibleOrganizations();
            state.set(-1);
            feature = "-1";
        }
        else
        {
            // The account ids that CommunityUtil has recorded as updating are passed as the DxoIds
            // parameter.
            List dxoIds = CommunityUtil.getCommunityUpdatingAccounts(context);
            UpdateStatusServiceFactory factory = CommunityUpdateStatusServiceProvider.getServiceFactory();
            // Both listeners are attached before run, so either outcome reaches a broadcast.
            factory.createStatusService(pContext, dxoIds, feature).setCompleteListener(
                    new OnWebServiceCompleteListener<GetCommunityUpdateStatusResponse>()
                    {
                        @Override
                        public void onWebServiceComplete(GetCommunityUpdateStatusResponse response)
                        {
                            onStatusResponse(context, response);
                        }
                    }).setErrorListener(new OnWebServiceErrorListener()
            {
                @Override
                public void onWebServiceError(WebServiceFailedException e)
                {
                    onStatusError(context, e);
                }
            }).run();
        }
    }

    private static void onStatusResponse(Context context, GetCommunityUpdateStatusResponse response)
    {
        // A null response is broadcast the same way as an error: no payload and a false flag.
        if (response != null)
        {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(context, response, true);
        }
        else
        {
            CommunityUtil.sendCommunityDataUpdatingBroadcast(context, null, false);
        }
    }

    private static void onStatusError(Context context, WebServiceFailedException exception)
    {
        // The exception is not forwarded; receivers see only the false flag.
        CommunityUtil.sendCommunityDataUpdatingBroadcast(context, null, false);
    }

    public interface AccessibleOrganizationsListener
    {
        void onOrganizationsLoaded(List<OrganizationInfo> orgIds);

        void onFailure();
    }
}
