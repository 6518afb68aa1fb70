/*
 * Static helpers that start asynchronous loads and saves of the patient's health summary data and
 * report results through one callback interface per kind. Allergies and health issues take one of
 * two paths, chosen by a feature check on the proxy user. One path posts an XML request to a
 * clinical info endpoint and parses a data payload, and the other is a generic object-list load.
 * Immunizations always use the object-list load, while screenings and personal notes go through
 * service providers built from the current patient context. Every listener checks the callback for
 * null, so a null callback still starts the request but reports nothing.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.screenings.ScreeningsServiceProvider;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Service helpers for the Health Summary Unit
 */
public final class HealthSummaryService
{
    /**
     * On the payload path the last two onSuccess arguments come from payload.getItems and
     * payload.isSuccess; the object-list path passes null and false.
     */
    public interface AllergiesCallback
    {
        void onSuccess(List allergies, List rfShareMessages, boolean providerGroupSharing);

        void onError(ServiceResponse response);
    }

    /**
     * Same contract as AllergiesCallback, and loadHealthIssues fills it the same way.
     */
    public interface HealthIssuesCallback
    {
        void onSuccess(List issues, List rfShareMessages, boolean providerGroupSharing);

        void onError(ServiceResponse response);
    }

    public interface ImmunizationsCallback
    {
        void onSuccess(List<Immunization> immunizations);

        void onError(ServiceResponse response);
    }

    /**
     * Screenings and personal notes report errors as the web service exception, while the three
     * interfaces above receive a ServiceResponse.
     */
    public interface ScreeningsCallback
    {
        void onSuccess(List<Screening> items);

        void onError(WebServiceFailedException wsfe);
    }

    public interface PersonalNotesCallback
    {
        void onSuccess(PersonalNotesInfo info);

        void onError(WebServiceFailedException wsfe);
    }

    /**
     * Reports only the outcome, with no data and no error detail.
     */
    public interface SavePersonalNotesCallback 
    {
        void onSuccess();
        
        void onError();
    }
    
    /**
     * Loads the patient's allergies
     */
    public static void loadAllergies(final AllergiesCallback callback)
    {
        // The feature check chooses the payload endpoint; without it, the object-list load runs
        // and no extra messages are returned.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void acceptLogger(ServiceResponse response) {
                    if (callback != null) {
                        callback.onError(response);
                    }
                }

                @Override
                public void writeXml(Object parsableObject) {
                    handlePayload((DataPayload) parsableObject);
                }

                public void handlePayload(DataPayload payload) {
                    // The payload message is parsed as a GetAllergiesResponse element before the
                    // callback null check, so parsing runs even when there is no callback.
                    AllergyXmlParser xmlParser = XmlUtils.parseElement(payload.getMessage(), "GetAllergiesResponse", AllergyXmlParser.class);
                    if (callback != null) {
                        callback.onSuccess(xmlParser.getAllergies(), payload.getItems(), payload.isSuccess());
                    }
                }
            });
            // The namespace and result class are set before sendRequest so that the response is
            // read as a DataPayload.
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                task.setResultClass(DataPayload.class);
                // Patient-entered items are requested only when the current server supports
                // self-reported clinical updates, and external items are always requested; the
                // active proxy index goes with the request.
                task.sendRequest("ClinicalInfo/allergies", buildAllergiesRequest(WebServer.currentServer.isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES), true), ProxyUser.getActiveIndex());
            } catch (IOException ignore) {}
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void acceptLogger(ServiceResponse response) {
                    if (callback != null) {
                        callback.onError(response);
                    }
                }

                @Override
                public void writeXml(Object parsableObject) {
                    handleObjectContainer((ObjectContainer) parsableObject);
                }

                public void handleObjectContainer(ObjectContainer objectContainer) {
                    if (callback != null) {
                        callback.onSuccess(objectContainer.getObjectList(), null, false);
                    }
                }
            });
            // Reads Allergy objects from elements named Allergy and passes the container's list to
            // the callback.
            task.loadObjects("allergies", null, Allergy.class, "Allergy");
        }
    }

    /**
     * With both arguments true, the body holds addPatientEntered and showExternal as true,
     * followed by loadCachedH2GData, which is always true.
     */
    private static String buildAllergiesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag("GetAllergiesRequest");
        writer.writeElement("addPatientEntered",  addPatientEntered.toString());
        writer.writeElement("showExternal", showExternal.toString());
        writer.writeElement("loadCachedH2GData", Boolean.toString(true));
        writer.endTag("GetAllergiesRequest");
        writer.endDocument();
        return writer.toString();
    }

    /**
     * Loads the patient's immunizations
     */
    public static void loadImmunizations(final ImmunizationsCallback callback)
    {
        CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter()
        {
            @Override
            public void acceptLogger(ServiceResponse response)
            {
                if (callback != null)
                {
                    callback.onError(response);
                }
            }

            @Override
            public void writeXml(Object parsableObject)
            {
                handleObjectContainer((ObjectContainer) parsableObject);
            }

            public void handleObjectContainer(ObjectContainer objectContainer)
            {
                if (callback != null)
                {
                    callback.onSuccess(objectContainer.getObjectList());
                }
            }
        });

        // Immunizations have no feature-checked path and always use the object-list load.
        task.loadObjects("immunizations", null, Immunization.class, "Immunization");
    }

    /**
     * Loads the patient's screenings
     */
    public static void loadScreenings(final ScreeningsCallback callback)
    {
        // The patient context is built from the current server, the current user and the active
        // patient, as in the notes helpers.
        PatientContext context = ContextProvider.get().getContext(WebServer.currentServer,
                                                                  ProxyUser.getCurrentUserOrNull(),
                                                                  ProxyUser.getActivePatient());
        ScreeningsServiceProvider.getProvider().createRequest(context)
                .setCompleteListener(new OnWebServiceCompleteListener<ScreeningsResponse>()
        {
            @Override
            public void onWebServiceComplete(ScreeningsResponse screeningsResponse)
            {
                if (callback != null)
                {
                    callback.onSuccess(screeningsResponse.getScreenings());
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener()
        {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe)
            {
                if (callback != null)
                {
                    callback.onError(wsfe);
                }
            }
        }).run();
    }

    public static void savePatientGoals(final SavePersonalNotesCallback callback, String patientGoals) 
    {
        PatientContext context = ContextProvider.get().getContext(WebServer.currentServer,
                ProxyUser.getCurrentUserOrNull(),
                ProxyUser.getActivePatient());
        
        // Splits the goals text into one entry per line: "Walk daily\nSleep more" becomes two
        // entries, a trailing newline adds no entry, and an empty string gives one empty entry.
        PersonalNotesInfo notesInfo = new PersonalNotesInfo(PersonalNoteType.PatientGoals, Arrays.asList(patientGoals.split("\n")));
        PersonalNotesServiceProvider.getInstance().createNotesInfoService(context, notesInfo)
                .setCompleteListener(new OnWebServiceCompleteListener<SavePersonalNotesResponse>()
        {
            @Override
            public void onWebServiceComplete(SavePersonalNotesResponse saveResponse)
            {
                if (callback != null)
                {
                    callback.onSuccess();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener()
        {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe)
            {
                if (callback != null)
                {
                    // The exception is dropped, so callers learn only that the save failed.
                    callback.onError();
                }

            }
        }).run();
    }
    
    /**
     * Loads the patient's personal notes
     * @param type The type of the personal note to retrieve.
     */
    public static void loadPersonalNotes(final PersonalNotesCallback callback, PersonalNoteType type)
    {
        PatientContext context =
            ContextProvider.get().getContext(WebServer.currentServer,
                                             ProxyUser.getCurrentUserOrNull(),
                                             ProxyUser.getActivePatient());
        // The note type passed in decides which note service is created.
        PersonalNotesServiceProvider.getInstance().createNoteService(context, type)
                .setCompleteListener(new OnWebServiceCompleteListener<GetPersonalNotesResponse>()
        {
            @Override
            public void onWebServiceComplete(GetPersonalNotesResponse response)
            {
                if (callback != null)
                {
                    callback.onSuccess(response.getPersonalNotes());
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener()
        {
            @Override
            public void onWebServiceError(WebServiceFailedException wsfe)
            {
                if (callback != null)
                {
                    callback.onError(wsfe);
                }

            }
        }).run();
    }

    /**
     * Loads the patient's current health issues
     */
    public static void loadHealthIssues(final HealthIssuesCallback callback)
    {
        // Same two-path choice as loadAllergies, with the health-issues endpoint, element names
        // and parser.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void acceptLogger(ServiceResponse response) {
                    if (callback != null) {
                        callback.onError(response);
                    }
                }

                @Override
                public void writeXml(Object parsableObject) {
                    handlePayload((DataPayload) parsableObject);
                }

                public void handlePayload(DataPayload payload) {
                    // Parsed as a GetCurrentHealthIssuesResponse element before the callback
                    // check, as in the allergies path.
                    HealthIssueXmlParser xmlParser = XmlUtils.parseElement(payload.getMessage(), "GetCurrentHealthIssuesResponse", HealthIssueXmlParser.class);
                    if (callback != null) {
                        callback.onSuccess(xmlParser.getHealthIssues(), payload.getItems(), payload.isSuccess());
                    }
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
            try {
                task.setResultClass(DataPayload.class);
                task.sendRequest("ClinicalInfo/currentHealthIssues", buildHealthIssuesRequest(WebServer.currentServer.isFeatureAvailable(SupportedFeature.SELF_REPORTED_CLINICAL_UPDATES), true), ProxyUser.getActiveIndex());
            } catch (IOException ignore) {}
        } else {
            CustomAsyncTask task = new CustomAsyncTask(new XmlStreamWriter() {
                @Override
                public void acceptLogger(ServiceResponse response) {
                    if (callback != null) {
                        callback.onError(response);
                    }
                }

                @Override
                public void writeXml(Object parsableObject) {
                    handleObjectContainer((ObjectContainer) parsableObject);
                }

                public void handleObjectContainer(ObjectContainer objectContainer) {
                    if (callback != null) {
                        callback.onSuccess(objectContainer.getObjectList(), null, false);
                    }
                }
            });
            // Reads HealthIssue objects from elements named CurrentHealthIssue.
            task.loadObjects("currentHealthIssues", null, HealthIssue.class, "CurrentHealthIssue");
        }
    }

    /**
     * Same layout as buildAllergiesRequest under the GetCurrentHealthIssuesRequest root;
     * loadCachedH2GData is always written as true.
     */
    private static String buildHealthIssuesRequest(Boolean addPatientEntered, Boolean showExternal) throws IOException {
        XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
        writer.startDocumentUtf8();
        writer.startTag("GetCurrentHealthIssuesRequest");
        writer.writeElement("addPatientEntered", addPatientEntered.toString());
        writer.writeElement("showExternal", Boolean.toString(showExternal));
        writer.writeElement("loadCachedH2GData", Boolean.toString(true));
        writer.endTag("GetCurrentHealthIssuesRequest");
        writer.endDocument();
        return writer.toString();
    }

    private HealthSummaryService()
    {
        // private constructor to prevent instantiation
    }
}
