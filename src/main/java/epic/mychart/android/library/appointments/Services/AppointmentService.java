/*
 * Builds XML requests for appointment web service methods, sends them through CustomAsyncTask or
 * service-provider builders, parses the replies and hands results or errors to the listener
 * interfaces declared here. Several methods choose a request shape or namespace from feature flags
 * of the active proxy user or the current organization, then post for the active patient index.
 * Each anonymous XmlStreamWriter sends a result through writeXml and a failure through
 * acceptLogger. On the HAPPY_TOGETHER path, past appointment details chain into one-at-a-time
 * downloads of after-visit PDF blobs before the listener fires. The class keeps no fields; its
 * permission, date and time-zone helpers combine security points of the active person with web-app
 * settings and run synchronously.
 */
package epic.mychart.android.library.appointments.Services;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.GeneratedBlobResourceWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.appointments.AppointmentRequestServiceProvider;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AvsPdf;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.PastAppointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomAsyncTask.Namespace;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Service methods for loading and modifying appointments.
 */
public final class AppointmentService {
    //region WaitListUpdateAction Enum Class
    public enum WaitListUpdateAction {
        /**
         * Each constant carries the integer that updateAutoWaitList writes into the AddRemove
         * element, so ADD sends 1 and REMOVE sends 2. The action also decides which of the add or
         * remove callbacks of WaitListUpdateListener fire.
         */
        ADD(1),
        REMOVE(2);

        /**
         * Stores the wire value; the two numbers must stay distinct, since the request carries
         * only this number to tell an addition from a removal.
         */
        WaitListUpdateAction(int val) {
            this._value = val;
        }

        public int getValue() {
            return this._value;
        }

        private final int _value;
    }
    //endregion

    //region AppointmentCancellationType Enum Class
    public enum AppointmentCancellationType {
        /**
         * Returned by getCancellationType; canCancel treats every value except NONE, including
         * CALL, as a way to cancel.
         */
        DIRECT, // Cancel the appointment directly.
        REQUEST, // Only allow the user to send a cancellation request.
        CALL, // Provide a phone number to call in order to cancel.
        NONE // Don't allow the user to do anything.
    }
    //endregion

    //region Listener Classes

    public interface AppointmentXmlListener {
        /**
         * Receives the raw response XML of loadFutureAppointmentsPage unparsed, so parsing is left
         * to the caller.
         */
        void onSuccess(String xml);

        /**
         * Called with a ServiceResponse wrapping an IOException when the request cannot be built,
         * or with the task's error when that error is not reportable.
         */
        void onError(ServiceResponse error);
    }

    public interface PastAppointmentsListener {
        /**
         * In loadPastAppointments the appointments and the tracker list come from the parsed
         * response, organizations come from the payload items, and moreToPoll is the payload's
         * success flag. The tracker list can be passed back into loadPastAppointments for the next
         * load.
         */
        void onPastAppointmentsLoaded(List appointments,
                                      List<IncrementalLoadingTracker> nextAppointmentMap,
                                      List organizations,
                                      boolean moreToPoll);

        void onError(ServiceResponse error);
    }

    public interface WaitListUpdateListener {
        /**
         * On success an ADD action reports here, while a REMOVE action reports through onRemoved
         * instead. Each error callback receives null when the response fails to parse or reports
         * no success, and the task's error otherwise.
         */
        void onAddedOrRemoved();

        void onRemoveError(ServiceResponse error);

        void onRemoved();

        void onAddError(ServiceResponse error);
    }

    public interface PastAppointmentPageListener {
        /**
         * Method called when a page of Past Appointments has been loaded.
         *
         * @param appointments List of Appointments loaded from the web service
         * @param nextDat      DAT of next page of past appointments
         */
        void onPastAppointmentsPageLoaded(List<Appointment> appointments, String nextDat);

        /**
         * Receives the task's error unchanged from acceptLogger; no error alert is shown for this
         * load.
         */
        void onError(ServiceResponse error);
    }

    /**
     * Only called with a response that parsed as a RespondToOfferResponse; a response that does
     * not parse, or a request that could not be built, goes to onError with null instead.
     */
    public interface RespondToOfferListener {
        void onOfferResponse(RespondToOfferResponse response);

        void onError(ServiceResponse error);
    }

    /**
     * On the legacy path any response counts as confirmation, while on the panel path onConfirmed
     * fires only when the parsed response reports success.
     */
    public interface ConfirmAppointmentListener {
        void onConfirmed();

        void onError(ServiceResponse error);
    }

    /**
     * On the HAPPY_TOGETHER path onPastAppointmentLoaded fires after every pending after-visit PDF
     * has been tried, whether each download succeeded or not.
     */
    public interface PastAppointmentListener {
        void onPastAppointmentLoaded(PastAppointment appointment);

        void onError(ServiceResponse error);
    }

    /**
     * onError gets null when the returned XML fails to parse into an Appointment, the task's error
     * when the call fails, and a wrapped IOException when the request cannot be built.
     */
    public interface AppointmentDetailsListener {
        void onAppointmentLoaded(Appointment appointment);

        void onError(ServiceResponse error);
    }

    /**
     * On the older loading path panels is always a new empty list; with HAPPY_TOGETHER it is the
     * payload's item list.
     */
    public interface FutureAppointmentsListener {
        /**
         * Method called when future appointments have been loaded successfully.
         *
         * @param response The response from the web service containing the loaded appointments.
         * @param panels   Items returned alongside the appointments.
         */
        void onFutureAppointmentsLoaded(AppointmentListResponse response, List panels);

        /**
         * Method called when future appointments have failed to load.
         *
         * @param error The error that caused the loading failure.
         */
        void onFutureAppointmentsError(ServiceResponse error);
    }

    /**
     * The response handed to onVisitGuideLoaded may carry no data when neither inline data nor a
     * blob ticket came back; see resolveVisitGuideContent.
     */
    public interface VisitGuideListener {
        void onVisitGuideLoaded(GetVisitGuideResponse visitGuideResponse);

        void onError(ServiceResponse error);
    }
    //endregion

    //region Visit Guide
    public static void loadVisitGuide(final VisitGuideListener visitGuideListener, String appointmentCsn) {
        // Without the application component, or without a current organization, nothing can be
        // queried, so the listener gets onError with null and no request is sent.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI == null) {
            visitGuideListener.onError(null);
            return;
        }

        PatientContext patientContext = applicationAPI.getCurrentPatientContext();
        IPEOrganization currentOrg = patientContext != null ? patientContext.getOrganization() : null;
        if (currentOrg == null) {
            visitGuideListener.onError(null);
            return;
        }

        // The newer visit guide service takes the appointment CSN; without that organization
        // feature the service is created without it and appointmentCsn is not used.
        if (currentOrg.isFeatureAvailable(SupportedFeature.PATIENT_VISIT_GUIDE_2025_SERVICE)) {
            VisitGuideServiceProvider.getInstance().createService(patientContext, true, appointmentCsn)
                    .setCompleteListener(result -> resolveVisitGuideContent(result, visitGuideListener))
                    .setErrorListener(error -> visitGuideListener.onError(new ServiceResponse(error)))
                    .run();
        } else {
            VisitGuideServiceProvider.getInstance().createService(patientContext, true)
                    .setCompleteListener(result -> resolveVisitGuideContent(result, visitGuideListener))
                    .setErrorListener(e -> visitGuideListener.onError(new ServiceResponse(e)))
                    .run();
        }
    }

    /**
     * Three cases: inline data is passed straight through; otherwise a non-blank blob ticket is
     * downloaded and stored into the response with setData before the listener is called;
     * otherwise the response is delivered as it is, with no data.
     */
    public static void resolveVisitGuideContent(GetVisitGuideResponse response, final VisitGuideListener visitGuideListener) {
        // A null or zero-length data array both fall through to the blob-ticket check.
        if (response.getData() != null && response.getData().length > 0) {
            visitGuideListener.onVisitGuideLoaded(response);
        } else if (!StringUtils.isNullOrWhiteSpace(response.getBlobResourceTicket())) {
            IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationAPI != null) {
                UserContext userContext = applicationAPI.getCurrentUserContext();
                // No organization ID is passed here, unlike downloadAvsPdf, which may pass one.
                GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(userContext, response.getBlobResourceTicket(), null)
                        .setCompleteListener(result -> {
                            // The downloaded bytes are stored on the same response object before
                            // it is handed on.
                            response.setData(result);
                            visitGuideListener.onVisitGuideLoaded(response);
                        })
                        .setErrorListener(e -> failVisitGuideRequest(visitGuideListener, e))
                        .run();
            } else {
                visitGuideListener.onError(null);
            }
        } else {
            visitGuideListener.onVisitGuideLoaded(response);
        }
    }

    /**
     * Reports a failed blob download through onError with a null response; the exception itself is
     * not passed on.
     */
    private static void failVisitGuideRequest(final VisitGuideListener visitGuideListener, final WebServiceFailedException e) {
        visitGuideListener.onError(null);
    }
    //endregion

    //region Past Appointment Details Methods
    public static void loadPastAppointmentDetails(String dat, String csn, OrganizationInfo organizationInfo, final String organizationId, final PastAppointmentListener listener) {
        // With HAPPY_TOGETHER the details are posted as XML and parsed here, so the organization
        // ID can be applied and after-visit PDFs downloaded; otherwise the legacy fetchObject path
        // delivers the parsed object directly, with no PDF downloads.
        if(ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            // A final copy so the anonymous writer can use the organization info in the PDF chain.
            final OrganizationInfo finalOrganizationInfo = organizationInfo;
            CustomAsyncTask<DataPayload<String>> pastAppointmentsTask = new CustomAsyncTask<DataPayload<String>>(new XmlStreamWriter<DataPayload<String>>() {
                @Override
                public void writeXml(DataPayload<String> data) {
                    PastAppointment appointment = new PastAppointment();
                    try {
                        XmlPullParser xmlParser = XmlUtils.createParser(data.getMessage());
                        // A parse failure reports onError and returns, so no PDF download starts
                        // for a half-parsed appointment.
                        appointment.parseXml(xmlParser, "GetPastAppointmentDetailsResponse");
                    } catch (IOException | XmlPullParserException e) {
                        listener.onError(new ServiceResponse(e));
                        return;
                    }

                    // Use the supplied organization ID as the appointment's OrgID.
                    if (TextUtil.isEmpty(organizationId) || appointment.getOrganizationInfo() == null) {
                        // Do nothing
                    } else {
                        // Overrides the OrgID the response carried, but only when a non-empty
                        // organizationId was supplied and the appointment has organization info to
                        // hold it.
                        appointment.getOrganizationInfo().setOrganizationID(organizationId);
                    }

                    // Starts the PDF chain; onPastAppointmentLoaded is called from
                    // downloadNextAvsPdf once no PDF is left to fetch.
                    downloadNextAvsPdf(appointment, finalOrganizationInfo, organizationId, listener);
                }

                @Override
                public void acceptLogger(ServiceResponse wex) {
                    listener.onError(wex);
                }
            });

            // Matches the namespace that buildPastAppointmentDetailsRequest writes into the
            // request document.
            pastAppointmentsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            try {
                // The raw DataPayload result class means writeXml receives the payload message as
                // a string, which is parsed by hand above.
                pastAppointmentsTask.setResultClass(DataPayload.class);
                // An IOException while building the request is reported to the listener and
                // nothing is posted.
                pastAppointmentsTask.postRequest("Visits/PastAppointmentDetails", buildPastAppointmentDetailsRequest(dat, csn, organizationInfo, organizationId), ProxyUser.getActiveIndex());
            }
            catch (IOException e) {
                listener.onError(new ServiceResponse(e));
            }
        } else {
            // Legacy path: only the DAT is sent; csn, organizationInfo and organizationId are not
            // used here.
            CustomAsyncTask<PastAppointment> pastAppointmentsTask = new CustomAsyncTask<PastAppointment>(new XmlStreamWriter<PastAppointment>() {
                @Override
                public void writeXml(PastAppointment appointment) {
                    handlePastAppointment(appointment);
                }

                public void handlePastAppointment(PastAppointment appointment) {
                    listener.onPastAppointmentLoaded(appointment);
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    listener.onError(error);
                }
            });

            // The DAT is the only argument, and the result is read from the Encounter element.
            pastAppointmentsTask.fetchObject("encounter", new String[]{dat}, PastAppointment.class, "Encounter");
        }
    }

    /**
     * orgSvcId comes from organizationId when it is non-blank, else from organizationInfo's ID
     * when that organization is external, else stays null. Example: a blank organizationId with an
     * external organization whose ID is "X" sends "X"; with an internal organization it sends
     * null.
     */
    private static void downloadAvsPdf(final AvsPdf avsPdf, final PastAppointment appointment, OrganizationInfo organizationInfo, final String organizationId, final PastAppointmentListener listener) {
        String orgSvcId = null;

        if (!StringUtils.isNullOrWhiteSpace(organizationId)) {
            orgSvcId = organizationId;
        }
        else if (organizationInfo != null && organizationInfo.isExternal()) {
            orgSvcId = organizationInfo.getOrganizationID();
        }

        // Marked before the request starts, so downloadNextAvsPdf skips this PDF afterwards
        // whether the download succeeds or fails; without this mark a failing download would be
        // chosen again and the chain would not end.
        avsPdf.markDownloaded();
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            UserContext userContext = applicationAPI.getCurrentUserContext();
            GeneratedBlobResourceWebServiceAPI.getApi().getBlobResource(userContext, avsPdf.getBlobResourceTicket(), orgSvcId)
                    .setCompleteListener(result -> onAvsPdfDownloaded(avsPdf, appointment, organizationInfo, organizationId, listener, result))
                    .setErrorListener(e -> onAvsPdfDownloadFailed(appointment, organizationInfo, organizationId, listener, e)).run();
        } else {
            // Without the application component this PDF keeps no blob, and the chain moves on to
            // the next one.
            downloadNextAvsPdf(appointment, organizationInfo, organizationId, listener);
        }
    }

    /**
     * Stores the bytes on the PDF and continues with the next pending one, so downloads run one
     * after another rather than in parallel.
     */
    private static void onAvsPdfDownloaded(final AvsPdf avsPdf, final PastAppointment appointment, final OrganizationInfo organizationInfo, final String organizationId, final PastAppointmentListener listener, byte[] outputStream) {
        avsPdf.setFileBlob(outputStream);
        downloadNextAvsPdf(appointment, organizationInfo, organizationId, listener);
    }

    /**
     * A failed download leaves the PDF without a blob but still continues the chain, so one
     * failure does not stop the appointment from being delivered.
     */
    private static void onAvsPdfDownloadFailed(final PastAppointment appointment, final OrganizationInfo organizationInfo, final String organizationId, final PastAppointmentListener listener, WebServiceFailedException error) {
        downloadNextAvsPdf(appointment, organizationInfo, organizationId, listener);
    }

    /**
     * Finds the first PDF with no bytes yet, not marked downloaded and with a non-blank ticket,
     * and starts its download; each completion calls back in here. When no such PDF remains,
     * including for a null or empty list, the listener gets the appointment. Example: three PDFs
     * where the second has a blank ticket lead to two downloads, then one onPastAppointmentLoaded.
     */
    public static void downloadNextAvsPdf(final PastAppointment appointment, OrganizationInfo organizationInfo, final String organizationId, PastAppointmentListener listener) {
        if (appointment.getAvsPdfs() == null) {
            listener.onPastAppointmentLoaded(appointment);
        } else {
            for (AvsPdf avsPdf : appointment.getAvsPdfs()) {
                // A PDF is skipped if it already has non-empty bytes, was already attempted, or
                // has no ticket to fetch with.
                if ((avsPdf.getFileBlob() != null && avsPdf.getFileBlob().length > 0) || avsPdf.isDownloaded() || StringUtils.isNullOrWhiteSpace(avsPdf.getBlobResourceTicket())) {
                    continue;
                }
                downloadAvsPdf(avsPdf, appointment, organizationInfo, organizationId, listener);
                // Returns so only one download is in flight; its completion handler resumes the
                // scan.
                return;
            }
            listener.onPastAppointmentLoaded(appointment);
        }
    }

    /**
     * The orgSvcId parameter receives the caller's organizationId.
     */
    private static String buildPastAppointmentDetailsRequest(String dat, String csn, OrganizationInfo organizationInfo, String orgSvcId) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetPastAppointmentDetailsRequest");

        //DAT element
        xmlWriter.writeElement("DAT", dat);

        //IsExternal / OrgID (populate from supplied organizationInfo, or orgSvcID param
        if (organizationInfo != null) {
            // Organization info wins over orgSvcId when both are given; its own external flag and
            // ID are sent.
            xmlWriter.writeElement("IsExternal", Boolean.toString(organizationInfo.isExternal()));
            xmlWriter.writeElement("OrgID", organizationInfo.getOrganizationID());
        }
        else if (!StringUtils.isNullOrWhiteSpace(orgSvcId)) {
            // With only an organization ID, the organization is sent as external; with neither, it
            // is sent as not external.
            xmlWriter.writeElement("IsExternal", Boolean.toString(true));
            xmlWriter.writeElement("OrgID", orgSvcId);
        }
        else {
            xmlWriter.writeElement("IsExternal", Boolean.toString(false));
            xmlWriter.writeElement("OrgID", null); // OrgID is still written, with a null value
        }

        // CSN element
        xmlWriter.writeElement("CSN", csn);

        // UseBlobResourceTicket element
        boolean useBlobResourceTicket =  true;
        // Always true; the PDFs parsed from the response are then fetched by their blob tickets in
        // downloadNextAvsPdf.
        xmlWriter.writeElement("UseBlobResourceTicket", Boolean.toString(useBlobResourceTicket));

        xmlWriter.endTag("GetPastAppointmentDetailsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }
    //endregion

    //region Future Appointment Methods
    public static void confirmAppointment(Appointment appointment, final ConfirmAppointmentListener confirmAppointmentListener) {
        // With PANEL_APPOINTMENTS the panel request is used; otherwise the legacy call needs a
        // non-blank DAT. If the flag is off and the DAT is blank, nothing is sent and the listener
        // is not called.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS)) {
            confirmAppointmentPanel(appointment, confirmAppointmentListener);
        } else if(!StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
            confirmAppointmentLegacy(appointment.getDat(), confirmAppointmentListener);
        }
    }

    /**
     * Any response string counts as confirmed; its content is not inspected.
     */
    private static void confirmAppointmentLegacy(String dat, final ConfirmAppointmentListener confirmAppointmentListener) {
        CustomAsyncTask confirmAppointmentTask = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String xml) {
                handleString(xml);
            }

            public void handleString(String xml) {
                confirmAppointmentListener.onConfirmed();
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                confirmAppointmentListener.onError(error);
            }
        });

        // fetchString sends the DAT as the only argument of the legacy method.
        confirmAppointmentTask.fetchString("confirmAppointment", new String[]{dat});
    }

    private static void confirmAppointmentPanel(Appointment appointment, final ConfirmAppointmentListener confirmAppointmentListener) {
        // A blank CSN means no request is sent and no callback occurs.
        if (!StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            CustomAsyncTask<String> confirmAppointmentTask = new CustomAsyncTask<String>(new XmlStreamWriter<String>() {
                @Override
                public void writeXml(String xml) {
                    handleString(xml);
                }

                public void handleString(String xml) {
                    // A response that does not parse, or parses with success false, is reported as
                    // onError with null.
                    ConfirmAppointmentResponse confirmAppointmentResponse = XmlUtils.parseElement(xml, "ConfirmAppointmentResponse", ConfirmAppointmentResponse.class);
                    if (confirmAppointmentResponse != null && confirmAppointmentResponse.getSuccess()) {
                        confirmAppointmentListener.onConfirmed();
                    } else {
                        confirmAppointmentListener.onError(null);
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    confirmAppointmentListener.onError(error);
                }
            });

            confirmAppointmentTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            try {
                String confirmAppointmentRequest = buildConfirmAppointmentRequest(appointment);
                // Only a non-empty request is posted; an empty one sends nothing and calls no
                // listener.
                if (!TextUtil.isEmpty(confirmAppointmentRequest)) {
                    confirmAppointmentTask.postRequest("confirmAppointment", confirmAppointmentRequest, ProxyUser.getActiveIndex());
                }
            } catch (IOException ex) {
                // A request-building failure reports null rather than the exception.
                confirmAppointmentListener.onError(null);
            }
        }
    }


    /**
     * Csn and Dat are optional elements written only when non-blank, while IsExternal and OrgID
     * are always written.
     */
    private static String buildConfirmAppointmentRequest(Appointment appointment) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2019_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("ConfirmAppointmentRequest");
        if (!StringUtils.isNullOrWhiteSpace(appointment.getCsn())) {
            xmlWriter.writeElement("Csn", appointment.getCsn());
        }

        // Asks for related appointments to be confirmed only when this appointment has component
        // appointments.
        xmlWriter.writeElement("ShouldConfirmRelatedAppointments", Boolean.toString(appointment.hasComponentAppointments()));
        xmlWriter.writeElement("IsExternal", Boolean.toString(appointment.isExternal()));
        // Needs non-null organization info on the appointment, because its ID is read directly.
        xmlWriter.writeElement("OrgID", appointment.getOrganizationInfo().getOrganizationID());

        if (!StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
            xmlWriter.writeElement("Dat", appointment.getDat());
        }

        xmlWriter.endTag("ConfirmAppointmentRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Loads the future appointments of a patient and returns the raw XML response.
     *
     * @param patientIndex Index of the patient; the active patient is used if negative.
     * @param listener     Listener to be notified with the response or the error.
     */
    public static void loadFutureAppointmentsPage(int patientIndex, final AppointmentXmlListener listener) {
        // listener may be null; every callback checks for that, so the request is still sent
        // without one.
        CustomAsyncTask<String> futureAppointmentsTask = new CustomAsyncTask<>(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String xml) {
                handleString(xml);
            }

            public void handleString(String xml) {
                if (listener != null) {
                    listener.onSuccess(xml);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                // Only non-reportable errors reach the listener; reportable ones are not
                // forwarded.
                if (listener != null && !error.isReportable()) {
                    listener.onError(error);
                }
            }
        });

        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2017_Service;
        // A negative index selects the active patient, as loadAppointmentDetailsForPatient also
        // does.
        if (patientIndex < 0) {
            patientIndex = ProxyUser.getActiveIndex();
        }
        futureAppointmentsTask.setNamespace(namespace);
        futureAppointmentsTask.setSilentMode(true);

        try {
            // Unlike loadFutureAppointments, this request leaves out external appointments, always
            // keeps the longer category list and sets isHelloPatient to true.
            boolean showExternal = false;
            boolean hideEdVisits = false;
            boolean isHelloPatient = true;
            String getFutureAppointmentsRequest = buildFutureAppointmentsRequest(showExternal, hideEdVisits, isHelloPatient);
            futureAppointmentsTask.postRequest("Visits/FutureAppointments", getFutureAppointmentsRequest, patientIndex, true);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(new ServiceResponse(e));
            }
        }
    }

    /**
     * Takes boxed flags and writes them with toString; both callers pass primitive values, which
     * are autoboxed and so never null.
     */
    private static String buildFutureAppointmentsRequest(Boolean showExternal, Boolean hideEdVisits, Boolean isHelloPatient) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetFutureAppointmentsRequest");
        xmlWriter.writeElement("showExternal", showExternal.toString());
        // A true hideEdVisits selects the four-value list; false selects the five-value list,
        // which also includes 9.
        xmlWriter.writeElement("visitCategoryList", hideEdVisits ? "1,2,7,8" : "1,2,7,8,9");
        // Grouped panels are always requested.
        xmlWriter.writeElement("groupPanels", "1");
        xmlWriter.writeElement("isHelloPatient", isHelloPatient.toString());
        xmlWriter.endTag("GetFutureAppointmentsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * A null organizationInfo is replaced by a default instance so IsExternal and OrgID are still
     * written, and a null CSN is written as an empty string.
     */
    private static String buildFutureAppointmentDetailsRequest(String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo) throws IOException {
        if (organizationInfo == null) {
            organizationInfo = new OrganizationInfo();
        }
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetFutureAppointmentDetailsRequest");
        xmlWriter.writeElement("CSN", csn == null ? "" : csn);
        xmlWriter.writeElement("IsCSNEncrypted", Boolean.toString(isCsnEncrypted));
        xmlWriter.writeElement("IsExternal", Boolean.toString(organizationInfo.isExternal()));
        xmlWriter.writeElement("OrgID", organizationInfo.getOrganizationID());
        // Both are fixed at 1 for every details request.
        xmlWriter.writeElement("GroupPanels", "1");
        xmlWriter.writeElement("CanReceiveWaitListOffers", "1");
        xmlWriter.endTag("GetFutureAppointmentDetailsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    /**
     * Passes -1 so the active patient is used.
     */
    public static void loadAppointmentDetails(String csn, boolean isCsnEncrypted, OrganizationInfo organizationInfo, final AppointmentDetailsListener listener) {
        loadAppointmentDetailsForPatient(csn, isCsnEncrypted, -1, organizationInfo, listener);
    }

    /**
     * Sends a future appointment details request to the web service.
     *
     * @param csn              CSN of the appointment
     * @param isCsnEncrypted   Indicates whether the CSN is already encrypted
     * @param patientIndex     Patient index for the patient whose appointment details we are loading
     * @param organizationInfo Organization from which the appointment details are loading.
     * @param listener         Listener to be notified when the appointment details have been loaded.
     */
    public static void loadAppointmentDetailsForPatient(String csn, boolean isCsnEncrypted, int patientIndex, OrganizationInfo organizationInfo, final AppointmentDetailsListener listener) {
        // Load Future Appointment Details
        CustomAsyncTask<DataPayload<String>> appointmentTask = new CustomAsyncTask<DataPayload<String>>(new XmlStreamWriter<DataPayload<String>>() {
            @Override
            public void writeXml(DataPayload<String> data) {
                handlePayload(data);
            }

            public void handlePayload(DataPayload<String> data) {
                Appointment appointment = new Appointment();
                try {
                    XmlPullParser xmlParser = XmlUtils.createParser(data.getMessage());
                    // The appointment is read from the Appointment element of the payload message.
                    appointment.parseXml(xmlParser, "Appointment");
                    listener.onAppointmentLoaded(appointment);
                } catch (XmlPullParserException | IOException ex) {
                    listener.onError(null);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse webException) {
                listener.onError(webException);
            }
        });

        // Either listed feature selects the newer namespace; otherwise the older one is used.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS) ||
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            appointmentTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        } else {
            appointmentTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        }

        if (patientIndex < 0) {
            patientIndex = ProxyUser.getActiveIndex();
        }

        try {
            // As in the past details path, the payload message is parsed by hand in handlePayload.
            appointmentTask.setResultClass(DataPayload.class);
            appointmentTask.postRequest("Visits/FutureAppointmentDetails", buildFutureAppointmentDetailsRequest(csn, isCsnEncrypted, organizationInfo), patientIndex);
        } catch (IOException e) {
            listener.onError(new ServiceResponse(e));
        }
    }

    /**
     * Seven calendar days from now, moved to the last hour and minute of that day; seconds and
     * milliseconds keep their current values. Example: called at 10:15:30 on the 3rd, it returns
     * 23:59:30 on the 10th.
     */
    public static Date getSevenDayWindowEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));

        return calendar.getTime();
    }

    /**
     * Both checks true gives CANCEL_RESCHEDULE, only one gives CANCEL or RESCHEDULE, neither gives
     * NONE.
     */
    public static CancelRescheduleAvailability getCancelRescheduleAvailability(Appointment appointment) {
        boolean canCancel = canCancel(appointment);
        boolean canReschedule = canReschedule(appointment);
        CancelRescheduleAvailability cancelRescheduleAvailabilityVal;

        if (canCancel && canReschedule) {
            cancelRescheduleAvailabilityVal = CancelRescheduleAvailability.CANCEL_RESCHEDULE;
        } else if (canCancel) {
            cancelRescheduleAvailabilityVal = CancelRescheduleAvailability.CANCEL;
        } else if (canReschedule) {
            cancelRescheduleAvailabilityVal = CancelRescheduleAvailability.RESCHEDULE;
        } else {
            cancelRescheduleAvailabilityVal = CancelRescheduleAvailability.NONE;
        }

        return cancelRescheduleAvailabilityVal;
    }

    public enum CancelRescheduleAvailability {
        CANCEL,
        RESCHEDULE,
        CANCEL_RESCHEDULE,
        NONE
    }

    /**
     * Checks run in order and any failing one returns false: no cancel request sent and
     * RESCHEDULEAPPT held, mobile-optimized web enabled, no component appointments. Only after
     * these does the appointment's own isReschedulable flag decide.
     */
    private static boolean canReschedule(Appointment appointment) {
        if (appointment.isCancelRequestSent() || (!MyChartPerson.hasSecurityPoint("RESCHEDULEAPPT", ProxyUser.getActivePerson()))) {
            return false;
        }

        if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            return false;
        }

        // Can only reschedule appointments that do not have related appointments.
        if (appointment.hasComponentAppointments()) {
            return false;
        }

        // An external appointment also needs external access allowed by TextViewUtil; without it,
        // it cannot be rescheduled whatever its own flag says.
        if (appointment.isExternal() && !TextViewUtil.isExternalAccessAllowed()) {
            return false;
        } else {
            return appointment.isReschedulable();
        }
    }

    /**
     * Any type but NONE, including CALL, counts as able to cancel.
     */
    public static boolean canCancel(Appointment appointment) {
        return (getCancellationType(appointment) != AppointmentCancellationType.NONE);
    }

    /**
     * Priority order: a sent cancel request gives NONE; then the call-only limit; then direct
     * cancel, then cancel request, then call. CALL needs hasDisplayName to be true (held as
     * hasProxyAccess); without it the fallback is NONE.
     */
    public static AppointmentCancellationType getCancellationType(Appointment appointment) {
        boolean hasProxyAccess = appointment.hasDisplayName();
        boolean isProviderPhotosEnabled = ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PROVIDER_PHOTOS);
        boolean isTelehealthSupported = ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.XORG_TELEHEALTH);

        // Without provider photo support, or for an external appointment without cross-organization
        // telehealth support, cancelling is limited to a phone call.
        boolean limitToCall = !(isProviderPhotosEnabled && (isTelehealthSupported || !appointment.isExternal()));

        // Example: provider photos on, telehealth off, external appointment gives limitToCall =
        // !(true && (false || false)) = true, so CALL with a display name and NONE without. The
        // same flags with an internal appointment give !(true && (false || true)) = false, so the
        // appointment's own flags decide.
        if (appointment.isCancelRequestSent()) {
            return AppointmentCancellationType.NONE;
        } else if (limitToCall) {
            if (hasProxyAccess) {
                return AppointmentCancellationType.CALL;
            } else {
                return AppointmentCancellationType.NONE;
            }
        } else if (appointment.isDirectCancelAllowed()) {
            return AppointmentCancellationType.DIRECT;
        } else if (appointment.isCancelAllowed()) {
            return AppointmentCancellationType.REQUEST;
        } else if (hasProxyAccess) {
            return AppointmentCancellationType.CALL;
        } else {
            return AppointmentCancellationType.NONE;
        }
    }

    /**
     * Loads all of the future appointments for the currently selected patient.
     *
     * @param newListener FutureAppointmentListener to be notified as the loader has success or failure.
     */
    public static void loadFutureAppointments(final FutureAppointmentsListener newListener) {
        // With HAPPY_TOGETHER the payload items are passed on as panels; otherwise an older
        // fetchObject call delivers a parsed response with an empty panel list.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            // With HAPPY_TOGETHER available, future appointments are loaded through a DataPayload
            CustomAsyncTask<DataPayload<String>> futureAppointmentsTask = new CustomAsyncTask<DataPayload<String>>(new XmlStreamWriter<DataPayload<String>>() {
                @Override
                public void writeXml(DataPayload<String> data) {
                    handlePayload(data);
                }

                public void handlePayload(DataPayload<String> payload) {
                    try {
                        AppointmentListResponse response = new AppointmentListResponse();
                        response.parseXml(XmlUtils.createParser(payload.getMessage()), "GetFutureAppointmentsResponse");
                        newListener.onFutureAppointmentsLoaded(response, payload.getItems());
                    } catch (IOException | XmlPullParserException ex) {
                        // A parse failure reports null rather than the exception.
                        newListener.onFutureAppointmentsError(null);
                    }
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    newListener.onFutureAppointmentsError(error);
                }
            });
            futureAppointmentsTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

            // External appointments are shown and isHelloPatient is false; hideEdVisits is true
            // unless UPCOMING_ED_VISITS is available, which selects the shorter category list.
            boolean showExternal = true;
            boolean hideEdVisits = !ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.UPCOMING_ED_VISITS);
            boolean isHelloPatient = false;
            try {
                String getFutureAppointmentsRequest = buildFutureAppointmentsRequest(showExternal, hideEdVisits, isHelloPatient);
                futureAppointmentsTask.setResultClass(DataPayload.class);
                // Posted for the active patient, with the result read as a DataPayload.
                futureAppointmentsTask.postRequest("Visits/FutureAppointments", getFutureAppointmentsRequest, ProxyUser.getActiveIndex());
            } catch (IOException e) {
                newListener.onFutureAppointmentsError(new ServiceResponse(e));
            }
        } else {
            CustomAsyncTask<AppointmentListResponse> futureAppointmentsTask = new CustomAsyncTask<AppointmentListResponse>(new XmlStreamWriter<AppointmentListResponse>() {
                @Override
                public void writeXml(AppointmentListResponse data) {
                    handleResponse(data);
                }

                public void handleResponse(AppointmentListResponse response) {
                    newListener.onFutureAppointmentsLoaded(response, new ArrayList<>());
                }

                @Override
                public void acceptLogger(ServiceResponse error) {
                    newListener.onFutureAppointmentsError(error);
                }
            });

            String methodName;
            String elementName;
            Namespace namespace;
            // AutoWaitList availability picks the method name and the response element along with
            // the namespace; the three must stay matched, since fetchObject parses the result from
            // the named element.
            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2014.AutoWaitList)) {
                namespace = Namespace.MyChart_2014_Service;
                methodName = "Visits/FutureAppointments";
                elementName = "GetFutureAppointmentsResponse";
            } else {
                namespace = Namespace.MyChart_2012_Service;
                methodName = "futureAppointments";
                elementName = "AppointmentListResult";
            }
            futureAppointmentsTask.setNamespace(namespace);
            // No method arguments are sent; only the active patient index.
            futureAppointmentsTask.fetchObject(methodName, null, AppointmentListResponse.class, elementName, ProxyUser.getActiveIndex());
        }
    }
    //endregion

    //region Past Appointment and Wait List Methods
    /**
     * Loads all of the past appointments for the currently selected patient.
     *
     * @param trackers TrackerList of Incremental Loading Trackers created from previous loads of past appointments
     */
    public static void loadPastAppointments(List<IncrementalLoadingTracker> trackers, final PastAppointmentsListener listener) {
        // trackers may be null; the request then sends an empty nextAppointmentMap.
        CustomAsyncTask<DataPayload<String>> pastAppointmentsTask = new CustomAsyncTask<DataPayload<String>>(new XmlStreamWriter<DataPayload<String>>() {
            @Override
            public void writeXml(DataPayload<String> data) {
                handlePayload(data);
            }

            public void handlePayload(DataPayload<String> payload) {
                try {
                    AppointmentListResponse response = new AppointmentListResponse();
                    response.parseXml(XmlUtils.createParser(payload.getMessage()), "GetPastAppointmentsResponse");
                    // The payload's success flag (its community link status) is passed as
                    // moreToPoll; the appointment list reads it as hasNewData for its banner.
                    listener.onPastAppointmentsLoaded(response.getAppointments(), response.getNextAppointmentMap(), payload.getItems(), payload.isSuccess());
                } catch (Exception wex) {
                    // Any exception here, including one thrown by the listener's success callback,
                    // is reported through onError.
                    listener.onError(new ServiceResponse(wex));
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                listener.onError(error);
            }
        });
        pastAppointmentsTask.setNamespace(Namespace.MyChart_2017_Service);
        try {
            // Error alerts are off, so errors reach only the listener.
            pastAppointmentsTask.setShowsErrorAlert(false);
            pastAppointmentsTask.setResultClass(DataPayload.class);
            // Building the request reads each tracker's organization directly, so a tracker
            // without one throws; that is caught below and reported to the listener.
            pastAppointmentsTask.postRequest("Visits/PastAppointments", buildPastAppointmentsRequest(trackers), ProxyUser.getActiveIndex());
        } catch (Exception ex) {
            listener.onError(new ServiceResponse(ex));
        }
    }

    private static String buildPastAppointmentsRequest(List<IncrementalLoadingTracker> trackers) throws IOException {
        XmlWriter xmlWriter = new XmlWriter(Namespace.MyChart_2017_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetPastAppointmentsRequest");
        xmlWriter.writeElement("showExternal", Boolean.toString(true));
        // Admissions are hidden unless PAST_ADMISSIONS is available.
        boolean hidePastAdmissions = !ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PAST_ADMISSIONS);
        xmlWriter.writeElement("hideAdmissions", Boolean.toString(hidePastAdmissions));
        // The map element is written even when trackers is null, leaving it empty.
        xmlWriter.startTag("nextAppointmentMap");
        if (trackers != null) {
            for (IncrementalLoadingTracker tracker : trackers) {
                xmlWriter.startTag("IncrementalLoadingTracker");
                xmlWriter.startTag("Organization");
                xmlWriter.writeElement("OrganizationID", tracker.getOrganization().getOrganizationID());
                xmlWriter.writeElement("OrganizationName", tracker.getOrganization().getOrganizationName());
                xmlWriter.writeElement("IsExternal", Boolean.toString(tracker.getOrganization().isExternal()));
                xmlWriter.endTag("Organization");
                // Each tracker's next item IDs and done flags are written back with its
                // organization, so loading for each organization can pick up where that tracker
                // left off.
                xmlWriter.writeElement("NextItemID", tracker.getNextItemId());
                xmlWriter.writeElement("Done", Boolean.toString(tracker.isDone()));
                xmlWriter.writeElement("SecondaryNextItemID", tracker.getSecondaryNextItemId());
                xmlWriter.writeElement("SecondaryDone", Boolean.toString(tracker.isSecondaryDone()));
                xmlWriter.endTag("IncrementalLoadingTracker");
            }
        }
        xmlWriter.endTag("nextAppointmentMap");
        // Always sent as true.
        xmlWriter.writeElement("loadCachedH2GData", Boolean.toString(true));
        xmlWriter.endTag("GetPastAppointmentsRequest");
        xmlWriter.endDocument();

        return xmlWriter.toString();
    }

    /**
     * Legacy list call: the DAT of the last loaded appointment is passed after "past", and the
     * LoadMoreDAT extra element becomes nextDat.
     */
    public static void loadPastAppointmentsPage(final String lastAppointmentDatLoaded, final PastAppointmentPageListener listener) {
        CustomAsyncTask<ObjectContainer> task = new CustomAsyncTask<>(new XmlStreamWriter<ObjectContainer>() {
            @Override
            public void writeXml(ObjectContainer data) {
                handleContainer(data);
            }

            public void handleContainer(ObjectContainer oc) {
                HashMap<String, String> extras = oc.getExtraElements();
                // A missing extras map or a missing LoadMoreDAT key both give a null nextDat.
                String loadMoreDat = extras != null ? extras.get("LoadMoreDAT") : null;

                listener.onPastAppointmentsPageLoaded(oc.getObjectList(), loadMoreDat);
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                listener.onError(error);
            }
        });
        // Error alerts are off, so errors reach only the listener.
        task.setShowsErrorAlert(false);
        task.fetchList(
                "appointments",
                new String[]{"past", lastAppointmentDatLoaded},
                Appointment.class,
                "Appointment"
        );
    }

    /**
     * True if the active person holds any one of the three security points.
     */
    public static boolean hasRecentAppointmentsAccess() {
        return MyChartPerson.hasSecurityPoint("RECENTAPPTS", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("RECENTVISITS", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("ADMISSIONS", ProxyUser.getActivePerson());
    }


    /**
     * Responds to the Wait List Offer for the given Wait List Entry.
     *
     * @param entry          WaitListEntry for which the response is being submitted.
     * @param accept         True if the offer is being accepted, false if declined.
     * @param respondOfferListener   Listener to be notified when the call to respond to the offer has failed
     *                       or completed.
     */
    public static void respondToWaitListOffer(WaitListEntry entry, boolean accept, final RespondToOfferListener respondOfferListener) {
        // Without a best offer nothing is sent and the listener is not called.
        Offer offer = entry.getBestOffer();
        if (offer == null) {
            return;
        }

        CustomAsyncTask<String> respondTask = new CustomAsyncTask<>(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String data) {
                handleString(data);
            }

            public void handleString(String xmlString) {
                RespondToOfferResponse response = XmlUtils.parseElement(xmlString, "RespondToOfferResponse", RespondToOfferResponse.class);

                if (response == null) {
                    respondOfferListener.onError(null);
                } else {
                    respondOfferListener.onOfferResponse(response);
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                respondOfferListener.onError(error);
            }
        });

        // Unlike the other wait list calls here, this one shows error alerts.
        respondTask.setShowsErrorAlert(true);
        respondTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);

        // The builder returns an empty string on any exception, which becomes onError with null.
        String respondToOfferRequest = buildRespondToOfferRequest(accept, offer);
        if (!TextUtil.isEmpty(respondToOfferRequest)) {
            respondTask.postRequest("Visits/RespondToOffer", respondToOfferRequest, ProxyUser.getActiveIndex());
        } else {
            respondOfferListener.onError(null);
        }
    }

    /**
     * The responded offer is written twice: as the Offer element and as the only OfferKey under
     * ViewedOffers. Both need the offer's wait list entry and its organization info; a missing one
     * throws inside the try and yields an empty string.
     */
    private static String buildRespondToOfferRequest(boolean accept, Offer offer) {
        try {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xmlWriter.startDocumentUtf8();
            xmlWriter.startTag("RespondToOfferRequest");

            // IsAccept
            xmlWriter.writeElement("IsAccept", Boolean.toString(accept));

            // IsExternal
            boolean isExternal = offer.getWaitListEntry().getOrganizationInfo().isExternal();
            xmlWriter.writeElement("IsExternal", Boolean.toString(isExternal));

            // Offer
            xmlWriter.startTag("Offer");
            xmlWriter.writeElement("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            xmlWriter.writeElement("ID", offer.getOfferId());
            xmlWriter.writeElement("WaitListCSN", offer.getWaitListEntry().getCsn());
            xmlWriter.endTag("Offer");

            // OrganizationId
            xmlWriter.writeElement("OrganizationId", offer.getWaitListEntry().getOrganizationInfo().getOrganizationID());

            // ViewedOffers
            xmlWriter.startTag("ViewedOffers");
            xmlWriter.startTag("OfferKey");
            xmlWriter.writeElement("AppointmentRequestID", offer.getWaitListEntry().getAppointmentRequestId());
            xmlWriter.writeElement("ID", offer.getOfferId());
            xmlWriter.writeElement("WaitListCSN", offer.getWaitListEntry().getCsn());
            xmlWriter.endTag("OfferKey");

            xmlWriter.endTag("ViewedOffers");
            xmlWriter.endTag("RespondToOfferRequest");
            xmlWriter.endDocument();

            return xmlWriter.toString();
        } catch (Exception ex) {
            // Any failure returns an empty string, which callers treat as a signal not to send.
            return "";
        }
    }

    /**
     * One OfferKey per offer; an empty list yields an empty Offers element, which is still sent.
     * Any failure returns an empty string.
     */
    private static String buildMarkOffersAsViewedRequest(List<Offer> offers) {
        try {
            XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2014_Service);
            xmlWriter.startDocumentUtf8();
            xmlWriter.startTag("MarkOffersAsViewedRequest");
            xmlWriter.startTag("Offers");

            for (Offer o : offers) {
                xmlWriter.startTag("OfferKey");
                xmlWriter.writeElement("AppointmentRequestID", o.getWaitListEntry().getAppointmentRequestId());
                xmlWriter.writeElement("ID", o.getOfferId());
                xmlWriter.writeElement("WaitListCSN", o.getWaitListEntry().getCsn());
                xmlWriter.endTag("OfferKey");
            }

            xmlWriter.endTag("Offers");
            xmlWriter.endTag("MarkOffersAsViewedRequest");
            xmlWriter.endDocument();

            return xmlWriter.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Marks the offers of the given wait list entries as viewed.
     *
     * @param waitListEntries Wait list entries whose offers were viewed; entries without an offer are skipped.
     */
    public static void markOffersAsViewedForEntries(List<WaitListEntry> waitListEntries) {
        // Collects the best offer of each entry, skipping entries that have none, then sends them
        // all in a single request.
        List<Offer> offers = new ArrayList<>();
        for (WaitListEntry entry : waitListEntries) {
            Offer offer = entry.getBestOffer();
            if (offer == null) {
                continue;
            }
            offers.add(offer);
        }
        markOffersAsViewed(offers);
    }

    /**
     * Sends a "mark wait list offers as viewed" request to the web service.
     *
     * @param offers List of offers that were viewed as part of loading the wait list.
     */
    public static void markOffersAsViewed(List<Offer> offers) {
        // Both the response and any error are dropped, and no alert is shown, so callers get no
        // feedback.
        CustomAsyncTask markOffersTask = new CustomAsyncTask(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String data) {
                handleString(data);
            }

            public void handleString(String xml) {
                // The response is ignored.
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                //Do nothing
            }
        });

        markOffersTask.setShowsErrorAlert(false);
        markOffersTask.setNamespace(Namespace.MyChart_2014_Service);

        // An empty string from the builder means building failed, so nothing is posted.
        String markOffersAsViewedRequest = buildMarkOffersAsViewedRequest(offers);
        if (!TextUtil.isEmpty(markOffersAsViewedRequest)) {
            markOffersTask.postRequest("Visits/MarkOffersAsViewed", markOffersAsViewedRequest, ProxyUser.getActiveIndex());
        }
    }

    /**
     * Sends a request to add or remove an appointment from the wait list automatically.
     *
     * @param appointment         Appointment being added or removed from the wait list.
     * @param action              Action being performed for adding to or removing from the wait list.
     * @param waitListUpdateListener Listener to be notified if the request to update the wait list call to the web service is successful or has an error.
     */
    public static void updateAutoWaitList(
            final Appointment appointment,
            final WaitListUpdateAction action,
            final WaitListUpdateListener waitListUpdateListener) {
        // handleString parses the response under AddAppointmentToWaitListResponse for both
        // actions; the action then picks which callbacks fire.
        CustomAsyncTask<String> waitListTask = new CustomAsyncTask<>(new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String data) {
                handleString(data);
            }

            public void handleString(String xml) {
                AutoWaitListResponse response = new AutoWaitListResponse();

                try {
                    XmlPullParser xmlParser = XmlUtils.createParser(xml);
                    response.parseXml(xmlParser, "AddAppointmentToWaitListResponse");
                } catch (XmlPullParserException | IOException e) {
                    // On a parse failure, the error callback matching the action receives null.
                    switch (action) {
                        case ADD: {
                            waitListUpdateListener.onAddError(null);
                            break;
                        }
                        case REMOVE: {
                            waitListUpdateListener.onRemoveError(null);
                            break;
                        }
                    }
                    return;
                }

                // A parse failure already reports an error above and returns, so only a parsed
                // response reaches this point.
                boolean success = response.getSuccess();
                // ADD success calls onAddedOrRemoved and REMOVE success calls onRemoved; an
                // unsuccessful response calls the matching error callback with null.
                switch (action) {
                    case ADD: {
                        if (success) {
                            waitListUpdateListener.onAddedOrRemoved();
                        } else {
                            waitListUpdateListener.onAddError(null);
                        }
                        break;
                    }
                    case REMOVE: {
                        if (success) {
                            waitListUpdateListener.onRemoved();
                        } else {
                            waitListUpdateListener.onRemoveError(null);
                        }
                        break;
                    }
                }
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                // Task errors are passed unchanged to the callback matching the action.
                switch (action) {
                    case ADD: {
                        waitListUpdateListener.onAddError(error);
                        break;
                    }
                    case REMOVE: {
                        waitListUpdateListener.onRemoveError(error);
                        break;
                    }
                }
            }
        });

        // Error alerts are off, so errors reach only the listener.
        waitListTask.setShowsErrorAlert(false);
        Namespace namespace = CustomAsyncTask.Namespace.MyChart_2014_Service;
        waitListTask.setNamespace(namespace);

        try {
            // Built inline with the same namespace as the task; the appointment must have
            // organization info, since its ID is read directly.
            XmlWriter xmlWriter = new XmlWriter(namespace);
            xmlWriter.startDocumentUtf8();
            xmlWriter.startTag("AddAppointmentToWaitListRequest");
            xmlWriter.writeElement("CSN", appointment.getCsn());
            // getValue gives 1 for ADD and 2 for REMOVE.
            xmlWriter.writeElement("AddRemove", String.valueOf(action.getValue()));
            xmlWriter.writeElement("IsExternal", Boolean.toString(appointment.isExternal()));
            xmlWriter.writeElement("OrgID", appointment.getOrganizationInfo().getOrganizationID());
            xmlWriter.endTag("AddAppointmentToWaitListRequest");
            xmlWriter.endDocument();

            String autoWaitListRequest = xmlWriter.toString();
            // Posted for the active patient; the request element is the same for both actions.
            waitListTask.postRequest("Visits/AddAppointmentToWaitList", autoWaitListRequest, ProxyUser.getActiveIndex());
        } catch (Exception ex) {
            // Any exception while building or posting is wrapped in a ServiceResponse and sent to
            // the callback matching the action.
            switch (action) {
                case ADD: {
                    waitListUpdateListener.onAddError(new ServiceResponse(ex));
                    break;
                }
                case REMOVE: {
                    waitListUpdateListener.onRemoveError(new ServiceResponse(ex));
                    break;
                }
            }
        }
    }

    /**
     * Either security point is enough.
     */
    public static boolean canUseAutoWaitList() {
        return MyChartPerson.hasSecurityPoint("AUTOWAITLIST", ProxyUser.getActivePerson())
                || MyChartPerson.hasSecurityPoint("APPTREVIEW", ProxyUser.getActivePerson());
    }

    /**
     * Does nothing, and never calls the listener, when the application component or current
     * patient context is missing.
     */
    public static void loadCurrentPatientAppointments(OnWebServiceCompleteListener listener) {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            PatientContext patientContext = applicationAPI.getCurrentPatientContext();
            if (patientContext != null) {
                AppointmentRequestServiceProvider.getAppointmentRequestService()
                        .createService(patientContext)
                        .setCompleteListener(listener)
                        .run();
            }
        }
    }
    //endregion

    public enum ChangeAppointmentType { RESCHEDULE, CANCEL, NONE }

    /**
     * Private so the class cannot be instantiated.
     */
    private AppointmentService() {
        //Only static methods, no reason to have a public constructor
    }

    /**
     * WEB when canSchedule holds, otherwise UNALLOWED; no other type is returned.
     */
    public static SchedulingType getSchedulingType() {
        if (canSchedule()) {
            return SchedulingType.WEB;
        }
        return SchedulingType.UNALLOWED;
    }

    /**
     * Whether the active person holds one of the scheduling security points.
     */
    public static boolean hasWebSchedulingAccess() {
        // Same three points as canSchedule but without its mobile-optimized web check, so this can
        // be true while canSchedule is false.
        return MyChartPerson.hasSecurityPoint("APPTSCHEDULE", ProxyUser.getActivePerson())
                || MyChartPerson.hasSecurityPoint("MAKEAPPT", ProxyUser.getActivePerson())
                || MyChartPerson.hasSecurityPoint("TKTSCHED", ProxyUser.getActivePerson());
    }

    /**
     * Determines if the user should be allowed to schedule.
     *
     * @return True if the user has one of the scheduling security points and mobile optimized web is enabled.
     */
    public static boolean canSchedule() {
        return (MyChartPerson.hasSecurityPoint("APPTSCHEDULE", ProxyUser.getActivePerson())
                || MyChartPerson.hasSecurityPoint("MAKEAPPT", ProxyUser.getActivePerson())
                || MyChartPerson.hasSecurityPoint("TKTSCHED", ProxyUser.getActivePerson()))
                && WebAppHelper.isMobileOptimizedWebEnabled();
    }

    /**
     * Returns the short display name of a time zone at the given date.
     *
     * @param tz   Time zone to name; the default time zone is used if null.
     * @param date Date used to decide whether daylight time applies.
     * @return The short display name of the time zone.
     */
    public static String getTimeZoneName(TimeZone tz, Date date) {
        // A null zone falls back to the default time zone.
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        boolean daylight = tz.useDaylightTime();
        boolean daylightTime = tz.inDaylightTime(date);
        // The daylight name is used only when the zone observes daylight time and the date falls
        // in it. Example: a zone with daylight saving given a summer date yields its short
        // daylight name, while the same zone on a winter date, or a zone without daylight time,
        // yields the standard name.
        boolean useDaylightName = daylight && daylightTime;
        // Formatted in the app's formatter locale rather than the system default.
        return tz.getDisplayName(useDaylightName, TimeZone.SHORT, LocaleUtil.getAndroidFormatterLocale());
    }
}
