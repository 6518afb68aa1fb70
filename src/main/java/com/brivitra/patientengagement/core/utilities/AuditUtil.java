/*
 * Sends two kinds of audit records through generated web-service calls for the current user:
 * feature-usage metrics, identified by a FeatureTrackingMetric code with optional summary counts,
 * and E1M audit log entries built from an E1MEntryType. Both paths look up the application
 * component API and do nothing when it, or the current user context, is absent. Feature-usage
 * logging also needs the organization to have FEATURE_USAGE_LOGGING available. E1M entries come
 * from createEntry, which captures the current user and patient at that moment; they can then take
 * mnemonics and are stamped with the current time when written. The nested data classes carry Gson
 * SerializedName keys for the request bodies.
 */
package com.brivitra.patientengagement.core.utilities;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Helper for audits
 */
public class AuditUtil {
    /**
     * Given a FeatureTrackingMetric enum item, fires an audit to Feature Usage Tracking
     * @param metric - FeatureTrackingMetric enum item specifying which metric used by
     */
    public static void logFeatureUse(FeatureTrackingMetric metric) {
        // Delegates with no summary list, so the request carries null for the summaries.
        logFeatureUse(metric, null);
    }

    /**
     * Given a FeatureTrackingMetric enum item, fires an audit to Feature Usage Tracking
     * @param metric - FeatureTrackingMetric enum item specifying which metric used by
     * @param summaryLevelTargetAndCounts - A list containing SummaryLevelTargetAndCount items
     */
    public static void logFeatureUse(FeatureTrackingMetric metric, @Nullable List<SummaryLevelTargetAndCount> summaryLevelTargetAndCounts) {
        // The component API is looked up on every call rather than cached, so the checks below see
        // the user and organization current at the moment of logging.
        IApplicationComponentAPI componentAPI = ((IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));

        // A null anywhere along the chain (component API, user context, organization) or an
        // unavailable feature makes the call a silent no-op: nothing is thrown or queued.
        if (componentAPI != null){
            UserContext userContext = componentAPI.getCurrentUserContext();
            if (userContext != null){
                IPEOrganization organization = userContext.getOrganization();
                if (organization != null && organization.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING)) {
                    // The enum is reduced to its integer code, and the summaries are passed as
                    // given, including null.
                    IWebService<?> service = GeneratedAuditWebServiceAPI.getApi().logFeatureUse(userContext, metric.getValue(), summaryLevelTargetAndCounts);
                    // Building the web service sends nothing; run() starts the request.
                    service.run();
                }
            }
        }
    }

    /**
     * Constructs an E1MAuditLogEntry of type E1MEntryType
     * @param e1MEntryType (E1MEntryType)
     * @return A new E1MAuditLogEntry
     */
    public static E1MAuditLogEntry createEntry (E1MEntryType e1MEntryType) {
        // The entry's user and patient fields are filled from the contexts current at this call,
        // not at write time.
        return new E1MAuditLogEntry(e1MEntryType);
    }

    /**
     * Executes WebService call to write a list of E1MAuditLogEntry items to E1M for the current user.
     * Each entry's action time is set to the current time.
     * @param e1MAuditLogEntries The entries to write
     */
    public static void writeEntriesToE1M(List<E1MAuditLogEntry> e1MAuditLogEntries) {
        IApplicationComponentAPI componentAPI = ((IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class));

        // Without a user context nothing is written, and the entries keep their null action time.
        if (componentAPI != null && componentAPI.getCurrentUserContext() != null) {
            // Stamps each entry with the time of this call, replacing any earlier value; the
            // caller's entry objects are changed in place, so writing the same entry again
            // overwrites its time.
            for (E1MAuditLogEntry entry : e1MAuditLogEntries) {
                entry.setActionDateTime(new Date());
            }

            // The user context is read again here, and the whole list goes out in a single
            // request.
            IWebService<?> service = GeneratedAuditWebServiceAPI.getApi().logE1MAudits(componentAPI.getCurrentUserContext(), e1MAuditLogEntries);
            service.run();
        }
    }

    /**
     * Executes WebService call to write a single E1MAuditLogEntry to E1M for the current user.
     * @param e1MAuditLogEntry The entry to write
     */
    public static void writeEntryToE1M(E1MAuditLogEntry e1MAuditLogEntry) {
        // An immutable one-element list is enough because writeEntriesToE1M changes the entries,
        // not the list.
        List<AuditUtil.E1MAuditLogEntry> e1mAuditLogEntries = Collections.singletonList(e1MAuditLogEntry);

        writeEntriesToE1M(e1mAuditLogEntries);
    }

    /**
     * Enum for E1M commands
     */
    public enum CommandActionType {
        /**
         * Codes are fixed integers read through getValue, independent of declaration order.
         */
        Get(1),
        Put(2),
        ;

        private int value;

        CommandActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Enum for E1M entry types
     */
    public enum E1MEntryType {
        /**
         * Each constant holds the descriptor string that becomes an entry's DefinitionDescriptor.
         */
        DOCUMENT_DETAILS_DOWNLOADED("WPAUD_DOC_GETDOC_DOWNLOAD"),
        DOCUMENT_DETAILS_VIEWED("WPAUD_DOC_GETDOC"),
        ACTIVITY_OPENED_IN_BROWSER("WPAUD_ACTIVITY_OPEN_IN_BROWSER");

        private String _descriptor;

        E1MEntryType(String descriptor) {
            _descriptor = descriptor;
        }

        /**
         * Private, so only code in this file reads the descriptor; E1MAuditLogEntry calls it while
         * it is being built.
         */
        private static String getDescriptor(E1MEntryType entryType) {
            return entryType._descriptor;
        }
    }

    /**
     * Enum for feature tracking metrics
     */
    public enum FeatureTrackingMetric {
        /**
         * UNKNOWN carries -1, so fromValue(-1) maps back to it.
         */
        UNKNOWN(-1),
        SHOW_GLUCOSE_TRENDS(81146),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_SHOWN(81271),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PD_ACCEPTED(81272),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_REQUESTED(81274),
        HEALTH_CONNECT_BACKGROUND_ACCESS_PERMISSION_GRANTED(81275),
        MOBILE_PRINT(320127),
        MOBILE_GO_TO_SIGNUP(320266),
        MOBILE_GO_TO_LOGIN_PAGE(320267),
        MOBILE_JUMP_TO_ACCOUNT(320268),
        EPIC_FUN_FACTS(324080),
        ;

        private int _value;

        FeatureTrackingMetric(int value) {
            _value = value;
        }

        /**
         * Linear scan over all constants. It returns null, not UNKNOWN, when no code matches:
         * fromValue(81146) gives SHOW_GLUCOSE_TRENDS and fromValue(0) gives null.
         */
        public static FeatureTrackingMetric fromValue(int metricValue) {
            for (FeatureTrackingMetric item : FeatureTrackingMetric.values()) {
                if (item.getValue() == metricValue) {
                    return item;
                }
            }

            return null;
        }

        public int getValue() {
            return this._value;
        }
    }

    /**
     * Log type enum
     */
    public enum LogType{
        /**
         * The codes are not contiguous (72 is followed by 74, and 99 by 101), so they must be read
         * through getValue and cannot be derived from ordinal().
         */
        DoNotLog(-1),
        Other(0),
        Login(1),
        Medication(2),
        Allergies(3),
        LabResults(4),
        Immunizations(5),
        HealthMaintenance(6),
        HealthSnapshot(7),
        Histories(8),
        EncounterReview(9),
        Demographics(10),
        ProblemList(11),
        AppointmentReview(12),
        AccountInquiry(13),
        Messaging(14),
        ReferralReview(15),
        WalletCard(16),
        Insurance(17),
        AuditTrail(18),
        ChangePassword(19),
        Logout(20),
        PatientNotes(21),
        TermsandConditions(22),
        AccountPayment(23),
        AppointmentSchedule(24),
        AppointmentAutoschedule(25),
        AppointmentCancel(26),
        AppointmentConfirm(27),
        ClassesReview(28),
        ClassesSchedule(29),
        ReferralRequest(30),
        CustomerServiceRequest(31),
        MedicalAdviceRequest(32),
        MedicationRenewalRequest(33),
        HealthMaintenanceSchedule(34),
        AddressChangeRequest(35),
        ContextRelavancy(36),
        ProviderSearch(37),
        ProviderDetails(38),
        DrivingDirections(39),
        RecentPayments(40),
        LabTests(41),
        AccountDetails(42),
        BenefitDetails(43),
        AppointmentDetails(44),
        EncounterDetails(45),
        PHRAllergies(46),
        PHRHealthissues(47),
        PHRImmunizations(48),
        PHRInsurance(49),
        PHRMeds(50),
        PHRProviders(51),
        Claims(52),
        Eligibility(53),
        CCLIST(54),
        CCCSummary(55),
        CRMSummary(56),
        PatPrefs(57),
        ProfileReview(58),
        ProfileChange(59),
        GlucoList(60),
        GlucoMeter(61),
        PatientReport(62),
        Letters(63),
        PrefsUpdate(64),
        PasswordHint(65),
        IPAdmissions(66),
        ProxyAccess(67),
        SwitchContext(68),
        RevokeProxyAccess(69),
        ProxySignup(70),
        AccountSignup(71),
        AccountSignupForProxyUse(72),
        HBAccountDetails(74),
        HospitalAccountDetails(75),
        HospitalStatementDetails(76),
        ResultComponentGraphing(77),
        FlowsheetReportsList(78),
        FlowsheetReportDetail(79),
        CoverageView(80),
        PasswordResetQuesAns(81),
        HistoryQuestionnaire(82),
        PatientEnteredFlowsheet(83),
        PBStatementDetails(84),
        HealthPlanAccessControl(85),
        HealthPlanAddDep(86),
        HealthPlanTermDep(87),
        HealthPlanTermCvg(88),
        HealthPlanOpenEnrollApplication(89),
        HealthPlanRequest(90),
        HealthPlandetail(91),
        HealthPlanSelectPeriod(92),
        HealthPlanSelectApplication(93),
        HealthPlanChgAddr(94),
        HealthPlanChgPCP(95),
        HealthPlanMemDemog(96),
        ViewTicketList(97),
        AppointmentDirCancel(98),
        Questionnaire(99),
        ViewScan(101),
        ProxyEnter(102),
        ProxyExit(103),
        GetPCP(104),
        EVisitPayment(105),
        GrowthChart(106),
        CopayPayment(107),
        PatInitQuestionnaire(108),
        EVisit(109),
        CreditCardManagement(110),
        AlertsRetrievedByRemoteSystem(111),
        LoginFromRemoteSystem(112),
        RemoteCharts(113),
        SwitchToRemoteSite(114),
        DownloadCCD(115),
        CreateExternalLink(116),
        RemoveExternalLink(117),
        SendDocumentToRemoteSystem(118),
        UpdateInsurance(119),
        UpdateAllergies(120),
        UpdateMedications(121),
        UpdateProblems(122),
        SwitchLocale(138),
        StreamingStatusUpdate(145),
        ViewDocument(184),
        DeclineTermsAndConditions(246);

        private int value;

        LogType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Data object for an E1MAuditLogEntry
     */
    public static class E1MAuditLogEntry {
        /**
         * SerializedName sets the JSON property name Gson uses for each field.
         */
        @SerializedName("WprId")
        private String _wprId;

        @SerializedName("ActionDateTime")
        private Date _actionDateTime;

        @SerializedName("IsSystemLevelEvent")
        private boolean _isSystemLevelEvent;

        @SerializedName("DefinitionDescriptor")
        private String _definitionDescriptor;

        @SerializedName("PatientIndex")
        private String _patientIndex;

        /**
         * Always non-null after construction and starts empty, so addMnemonic can append directly.
         */
        @SerializedName("Mnemonics")
        private List<Mnemonic> _mnemonics;

        /**
         * Private, but reachable from the enclosing AuditUtil, which sets it only in
         * writeEntriesToE1M.
         */
        private void setActionDateTime(Date date) {
            _actionDateTime = date;
        }

        /**
         * Mnemonics are appended in call order, and repeated names are kept as separate pairs.
         */
        public void addMnemonic(String name, String value) {
            _mnemonics.add(new Mnemonic(name, value));
        }

        /**
         * Private, so entries are created through AuditUtil.createEntry.
         */
        private E1MAuditLogEntry(E1MEntryType entryType) {
            IApplicationComponentAPI componentAPI = ((IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class));

            // If the component API is missing, the user id and patient index stay null and the
            // system-level flag keeps its default of false.
            if (componentAPI != null) {
                UserContext userContext = componentAPI.getCurrentUserContext();
                PatientContext patientContext = componentAPI.getCurrentPatientContext();

                IPEPerson user = (userContext != null) ? userContext.getUser() : null;
                IPEPatient patient = (patientContext != null) ? patientContext.getPatient() : null;

                this._wprId = user != null ? user.getIdentifier() : null;
                // A patient index is recorded only when the current patient implements
                // IPEPatientIndex. The integer is sent as a decimal string, so 42 becomes "42".
                this._patientIndex = (patient instanceof IPEPatientIndex) ? Integer.toString(((IPEPatientIndex) patient).getPatientIndex()) : null;
                this._isSystemLevelEvent = false;
                // Left null here; writeEntriesToE1M sets it when the entry is sent.
                this._actionDateTime = null;
            }

            // These two assignments run whether or not the component API was found, so mnemonics
            // and the descriptor are always set.
            _mnemonics = new ArrayList<>();
            _definitionDescriptor = E1MEntryType.getDescriptor(entryType);
        }
    }

    /**
     * Name/value pair attached to an E1MAuditLogEntry and serialized with the keys Name and Value.
     */
    public static class Mnemonic {

        @SerializedName("Name")
        private String _name;

        @SerializedName("Value")
        private String _value;

        public Mnemonic(String name, String value) {
            this._name = name;
            this._value = value;
        }

        /**
         * No-argument constructor that Gson can use when it creates instances from JSON.
         */
        private Mnemonic() {

        }
    }

    /**
     * Data object for SummaryLevelTargetAndCount
     */
    public static class SummaryLevelTargetAndCount {
        @SerializedName("SummaryLevel")
        private int _summaryLevel;

        @SerializedName("SummaryLevelTarget")
        private String _summaryLevelTarget;

        @SerializedName("Count")
        private int _count;

        /**
         * A boxed Integer, so the sub-level can be absent; with Gson's default settings, null
         * fields are left out of the JSON.
         */
        @SerializedName("SummarySubLevel")
        private Integer _summarySubLevel;

        @SerializedName("SummarySubLevelTarget")
        private String _summarySubLevelTarget;

        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count) {
            // Short form for counts without a sub-level; both sub-level fields become null.
            this(summaryLevel, summaryLevelTarget, count, null, null);
        }

        public SummaryLevelTargetAndCount(int summaryLevel, String summaryLevelTarget, int count, @Nullable Integer summarySubLevel, @Nullable String summarySubLevelTarget) {
            this._summaryLevel = summaryLevel;
            this._summaryLevelTarget = summaryLevelTarget;
            this._count = count;
            this._summarySubLevel = summarySubLevel;
            this._summarySubLevelTarget = summarySubLevelTarget;
        }
    }
}
