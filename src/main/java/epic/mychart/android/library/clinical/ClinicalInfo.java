package epic.mychart.android.library.clinical;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

/**
 * Retrieves information from MyChart about the user.
 */
@SuppressWarnings("WeakerAccess")
public final class ClinicalInfo
{
    /**
     * Determines whether this user can view provider information
     */
    public static boolean canViewProviderWidget()
    {
        // Checks the security point for the currently active person.
        return (MyChartPerson.hasSecurityPoint("PROVIDERWIDGETLIST", ProxyUser.getActivePerson()));
    }

    /**
     * Determines whether the clinical info feature is available.
     */
    public static boolean canViewClinicalInfo()
    {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.CLINICAL_INFO);
    }

    /**
     * Determines whether or not the IWPPatient has the security point to view providers in the provider widget.
     * @param patient the IWPPatient to determine security point for.
     */
    public static boolean canViewProviderWidget(IWPPatient patient) {
        return MyChartPerson.hasSecurityPoint("PROVIDERWIDGETLIST", patient);
    }

    /**
     * Determines whether or not the IWPPatient has the security point to review goals.
     * @param patient the IWPPatient to determine security point for.
     */
    public static boolean canReviewGoals(IWPPatient patient){
        return MyChartPerson.hasSecurityPoint("GOALSREVIEW", patient);
    }

    /**
     * The interface for the {@link #getGoals(String, GoalsCallback)} callback.
     */
    public interface GoalsCallback
    {

        /**
         * A callback that is used when an organization has responded with goals.
         */
        void onGetGoals(List<Goal> goals, boolean isSharingNotesEnabled);

        /**
         * A callback that is received when the goals could not be retrieved.
         */
        void onNotGetGoals();
    }

    /**
     * Get the goals from MyChart for the active patient.
     */
    public static void getGoals(String goalDsfid, GoalsCallback callback){
        getGoals(ProxyUser.getActiveIndex(), goalDsfid, callback);
    }

    /**
     * Get the goals from MyChart for the patient at the given index.
     */
    public static void getGoals (final int patientIndex, final String goalDsfid, final GoalsCallback callback){

        // Receives the service response on success; acceptLogger handles the failure path.
        XmlStreamWriter writer = new XmlStreamWriter() {
            @Override
            public void writeXml(Object responseXml) {
                parseGoals((String) responseXml);
            }

            public void parseGoals(String responseXml) {
                if (callback != null) {
                    // The response is read for Goal elements, and the IsSharingNotesEnabled extra
                    // element is read from the same container.
                    ObjectContainer container = XmlUtils.parseObjectFromString(responseXml, "Goal", Goal.class);
                    List goals = container.getObjectList();
                    // parseBoolean gives false when the element is missing (null) or holds
                    // anything but "true".
                    boolean isSharingNotesEnabled = Boolean.parseBoolean((String) container.getExtraElements().get("IsSharingNotesEnabled"));
                    callback.onGetGoals(goals, isSharingNotesEnabled);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                // Failure is reported only when the response is not reportable, so onNotGetGoals
                // may not fire for every error.
                if (callback != null && !response.isReportable()) {
                    callback.onNotGetGoals();
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(writer);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setEnabled(true);
        try
        {
            // An IOException building or sending the request goes to onNotGetGoals; other failures
            // arrive via acceptLogger.
            task.sendRequest("ClinicalInfo/GetGoals", buildGoalsRequest(goalDsfid), patientIndex);
        }
        catch (IOException e) {
            if (callback != null)
            {
                callback.onNotGetGoals();
            }
        }
    }

    /**
     * A callback for {@link #getCareTeam(CareTeamCallback)}
     */
    public interface CareTeamCallback
    {

        /**
         * The callback used when an organization has responded with a care team.
         */
        void onGetCareTeam(List<Provider> providers, List<OrganizationInfo> groups);

        /**
         * The callback used when the care team could not be retrieved.
         */
        void onNotGetCareTeam();
    }

    /**
     * Get the active user's care team.
     */
    public static void getCareTeam(CareTeamCallback callback)
    {
        getCareTeam(ProxyUser.getActiveIndex(), callback);
    }

    /**
     * Get the care team of the patient at the given index.
     */
    public static void getCareTeam(final int patientIndex, final CareTeamCallback callback)
    {

        XmlStreamWriter writer = new XmlStreamWriter() {
            @Override
            public void writeXml(Object responseXml) {
                // setResponseType(DataPayload.class) below makes the response a DataPayload rather
                // than a String.
                parseCareTeam((DataPayload) responseXml);
            }

            public void parseCareTeam(DataPayload careTeamPayload) {
                if (callback != null) {
                    ObjectContainer container = XmlUtils.parseObjectFromString(careTeamPayload.getMessage(), "Provider", Provider.class);
                    List providers = container.getObjectList();
                    // Groups come straight from the payload items; providers are parsed from the
                    // payload message XML.
                    List groups = careTeamPayload.getItems();
                    callback.onGetCareTeam(providers, groups);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse response) {
                if (callback != null && !response.isReportable()) {
                    callback.onNotGetCareTeam();
                }
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(writer);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        task.setEnabled(true);
        try
        {
            // Must be set before sendRequest so the response is delivered as a DataPayload.
            task.setResponseType(DataPayload.class);
            // External providers are requested only when the HAPPY_TOGETHER feature is available.
            boolean revealProviders = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
            task.sendRequest("ClinicalInfo/GetProviders", buildProvidersRequest(revealProviders), patientIndex);
        }
        catch (IOException e) {
            if (callback != null)
            {
                callback.onNotGetCareTeam();
            }
        }
    }

    /**
     * Builds a GetGoalsRequest body in the 2016 namespace with goalDsfid written as ConditionID.
     */
    private static String buildGoalsRequest(String goalDsfid) throws IOException
    {
        String soapAction = "GetGoalsRequest";
        String conditionID = "ConditionID";

        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag(soapAction);
        writer.writeElement(conditionID, goalDsfid);
        writer.endTag(soapAction);
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Sources and Actions are sent empty, and isPrimaryStandalone is always false.
     */
    private static String buildProvidersRequest(boolean showExternal) throws IOException
    {
        String soapAction = "GetProvidersRequest";
        String sources = "Sources";
        String actions = "Actions";
        String showExternalKey = "showExternal";
        String isPrimaryStandalone = "isPrimaryStandalone";

        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag(soapAction);
        writer.writeElement(sources, "");
        writer.writeElement(actions, "");
        writer.writeElement(showExternalKey, Boolean.toString(showExternal));
        writer.writeElement(isPrimaryStandalone, Boolean.toString(false));
        writer.endTag(soapAction);
        writer.endDocument();

        return writer.toString();
    }

    /**
     * Private constructor; this class only holds static methods.
     */
    private ClinicalInfo()
    {
    }


    /**
     * Determines whether this user can access new goal information.
     */
    public static boolean canReviewGoals() {
        return MyChartPerson.hasSecurityPoint("GOALSREVIEW", ProxyUser.getActivePerson());
    }
}
