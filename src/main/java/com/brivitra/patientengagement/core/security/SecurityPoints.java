/*
 * Collects the string keys for security points as compile-time String constants in a holder that
 * outside code cannot instantiate. Each value is a literal written out by hand rather than derived
 * from its field name, and javac copies each literal into every class that reads it. The single
 * INSTANCE is built when the class initializes, and reading a string constant alone does not start
 * that initialization. Fields are declared in ASCII order of their Java names, so a new entry can
 * be placed by name.
 */
package com.brivitra.patientengagement.core.security;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Stability metadata for the Jetpack Compose compiler, paired with the $stable field below;
 * neither one touches the string keys.
 */
@StabilityInferred(parameters = 1)
public final class SecurityPoints {
    /**
     * An int rather than a key, so code that reflects over this class's public static fields sees
     * it next to the String constants and INSTANCE.
     */
    public static final int $stable = 0;

    /**
     * Private, so INSTANCE stays the only instance unless reflection is used.
     */
    private SecurityPoints() {}

    /**
     * Because each value is a literal constant, changing one means every class that reads it must
     * be recompiled, since classes already compiled keep the old string inlined.
     */
    @NotNull
    public static final String ACCOUNT_DETAILS = "ACCOUNTDETAILS";

    @NotNull
    public static final String ACCOUNT_INQUIRY = "ACCOUNTINQUIRY";

    @NotNull
    public static final String ALERTS = "ALERTS";

    @NotNull
    public static final String ALLERGIES = "ALLERGIES";

    @NotNull
    public static final String ALLERGY_CONTENT = "ALLERGYCONTENT";

    @NotNull
    public static final String APPT_CANCEL = "APPTCANCEL";

    @NotNull
    public static final String APPT_CONFIRM = "APPTCONFIRM";

    @NotNull
    public static final String APPT_DETAILS = "APPTDETAILS";

    /**
     * The value shortens DIRECT to DIR, so it cannot be rebuilt by joining the words of the field
     * name.
     */
    @NotNull
    public static final String APPT_DIRECT_CANCEL = "APPTDIRCANCEL";

    /**
     * The value drops the APPT prefix that the field name carries, so searching for APPTECHECKIN
     * finds nothing; the key is ECHECKIN.
     */
    @NotNull
    public static final String APPT_ECHECKIN = "ECHECKIN";

    @NotNull
    public static final String APPT_RESCHEDULING = "RESCHEDULEAPPT";

    @NotNull
    public static final String APPT_REVIEW = "APPTREVIEW";

    /**
     * This field holds MAKEAPPT while the next field holds APPTSCHEDULE, so the value that reads
     * like this name belongs to the other constant. Swapping them swaps the key each caller gets.
     */
    @NotNull
    public static final String APPT_SCHEDULE = "MAKEAPPT";

    @NotNull
    public static final String APPT_SCHEDULE_REQUEST = "APPTSCHEDULE";

    /**
     * The value adds GEOLOCATION, which does not appear in the field name.
     */
    @NotNull
    public static final String APPT_SELF_ARRIVAL = "GEOLOCATIONSELFARRIVAL";

    @NotNull
    public static final String APPT_TICKET_SCHEDULE = "TKTSCHED";

    @NotNull
    public static final String AUTO_WAITLIST = "AUTOWAITLIST";

    @NotNull
    public static final String BEDSIDE_MO_EDUCATION = "BEDSIDEMOEDUCATION";

    @NotNull
    public static final String BEDSIDE_SELF_SERVICE_TABLET_CODE = "BEDSIDESELFSERVICETABLETCODE";

    @NotNull
    public static final String BEDSIDE_WORKFLOW_STEP = "BEDSIDEWORKFLOWSTEP";

    /**
     * The value puts MESSAGES in front and contains no CUST or SVC.
     */
    @NotNull
    public static final String BILLING_CUST_SVC = "MESSAGESBILLING";

    /**
     * The value shares no word with the field name, so trace it by the literal PROVIDERWIDGETLIST.
     */
    @NotNull
    public static final String CARE_TEAM = "PROVIDERWIDGETLIST";

    /**
     * The value reverses the word order of the field name.
     */
    @NotNull
    public static final String CHANGE_PASSWORD = "PASSWORDCHANGE";

    @NotNull
    public static final String CLAIMS = "CLAIMS";

    @NotNull
    public static final String COPAY_PAYMENT = "COPAYPAY";

    @NotNull
    public static final String COVID_HEALTH_WALLET = "COVIDHEALTHWALLET";

    @NotNull
    public static final String COVID_STATUS = "COVIDSTATUS";

    @NotNull
    public static final String COVID_TEST_RESULTS = "COVIDTESTRESULTS";

    /**
     * The value adds a LAB prefix that the field name lacks.
     */
    @NotNull
    public static final String CPT_DETAILS = "LABCPTDETAILS";

    @NotNull
    public static final String CUSTOMER_SERVICE = "CUSTOMERSERVICE";

    @NotNull
    public static final String DEACTIVATE_ACCOUNT = "DEACTIVATEACCOUNT";

    /**
     * Mixed case, unlike the upper-case values around it; String.equals is case-sensitive, so
     * "DENYBEDSIDECARETEAM" would not equal this key.
     */
    @NotNull
    public static final String DENY_BEDSIDE_CARE_TEAM = "DENYBedsideCareTeam";

    @NotNull
    public static final String DENY_BEDSIDE_CLINICAL_NOTES = "DENYBEDSIDECLINICALNOTES";

    @NotNull
    public static final String DENY_BEDSIDE_CONSENTS = "DENYBEDSIDECONSENTS";

    @NotNull
    public static final String DENY_BEDSIDE_EDUCATION = "DENYBEDSIDEEDUCATION";

    /**
     * The value ends in SCHEDULE, not HAPPENINGSOON.
     */
    @NotNull
    public static final String DENY_BEDSIDE_HAPPENING_SOON = "DENYBEDSIDESCHEDULE";

    /**
     * The value inserts GENERAL, which does not appear in the field name.
     */
    @NotNull
    public static final String DENY_BEDSIDE_QUESTIONNAIRES = "DENYBEDSIDEGENERALQUESTIONNAIRES";

    @NotNull
    public static final String DENY_BEDSIDE_REQUESTS = "DENYBEDSIDEREQUESTS";

    /**
     * The value ends in RESULTS without TEST.
     */
    @NotNull
    public static final String DENY_BEDSIDE_TEST_RESULTS = "DENYBEDSIDERESULTS";

    @NotNull
    public static final String DENY_CONTINUING_CARE = "DENYCONTINUINGCARE";

    @NotNull
    public static final String DENY_INFECTIOUS_DISEASE_STATUS = "DENYINFECTIOUSDISEASESTATUS";

    /**
     * This value and the next are also mixed case, so they must be copied exactly as written.
     */
    @NotNull
    public static final String DENY_MYCHARTNOW_MEDICATIONS = "DENYMyChartNowMedications";

    @NotNull
    public static final String DENY_MYCHARTNOW_PROBLEM_LIST = "DENYMyChartNowProblemList";

    @NotNull
    public static final String DENY_ON_MY_WAY = "DENYONMYWAY";

    @NotNull
    public static final String DENY_SHARE_EVERYWHERE = "DENYSHAREEVERYWHERE";

    @NotNull
    public static final String DOWNLOAD_CCD = "DOWNLOADCCD";

    @NotNull
    public static final String DOWNLOAD_VISIT_SUMMARY = "DOWNLOADVISITSUMMARY";

    @NotNull
    public static final String DRIVING_DIRECTIONS = "DRIVINGDIRECTIONS";

    /**
     * Mixed case like the handful of other camel-case values here; upper-casing it gives a
     * different key.
     */
    @NotNull
    public static final String EDIT_PERSONAL_INFORMATION = "EditPersonalInformation";

    @NotNull
    public static final String EDUCATION_LIST = "EDUCATIONLIST";

    /**
     * The value spells out what the field name abbreviates to EOB.
     */
    @NotNull
    public static final String EOB_DOCUMENT = "EXPLANATIONOFBENEFITSDOCUMENT";

    @NotNull
    public static final String EVISIT = "EVISIT";

    /**
     * The value puts PEF first and abbreviates the rest.
     */
    @NotNull
    public static final String EXTERNAL_PEF = "PEFEXTACCTS";

    /**
     * Mixed case, unlike most neighbouring values.
     */
    @NotNull
    public static final String FEATURE_LIBRARY = "FeatureLibrary";

    @NotNull
    public static final String FINANCIAL_ASSISTANCE = "FINANCIALASSISTANCE";

    @NotNull
    public static final String GOALS_REVIEW = "GOALSREVIEW";

    @NotNull
    public static final String HB_ACCOUNT_DETAILS = "HBACCOUNTDETAILS";

    @NotNull
    public static final String HB_ACCOUNT_INQUIRY = "HBACCOUNTINQUIRY";

    @NotNull
    public static final String HEALTH_GOALS = "HEALTHGOALS";

    @NotNull
    public static final String HEALTH_GOALS_PROXY = "HEALTHGOALSPROXY";

    @NotNull
    public static final String HEALTH_ISSUES = "HEALTHISSUES";

    @NotNull
    public static final String HEALTH_REMINDERS = "HEALTHREMINDERS";

    /**
     * The value has no S after REMINDER and ends in SCHEDULE, so it differs from both
     * HEALTHREMINDERS above and the field name.
     */
    @NotNull
    public static final String HEALTH_REMINDER_SCHEDULING = "HEALTHREMINDERSCHEDULE";

    @NotNull
    public static final String HEALTH_SNAPSHOT = "HEALTHSNAPSHOT";

    @NotNull
    public static final String HEALTH_SUMMARY = "HEALTHSUMMARY";

    @NotNull
    public static final String HM_MARK_AS_COMPLETE = "HMMARKASCOMPLETE";

    @NotNull
    public static final String HTML_INSURANCE_ID_CARD = "HTMLINSURANCEIDCARD";

    @NotNull
    public static final String ICD_DETAILS = "ICDDETAILS";

    @NotNull
    public static final String IMAGE_UPLOAD = "IMAGEUPLOAD";

    /**
     * IMAGEUPLOAD is a prefix of IMAGEUPLOADEVISIT, so a startsWith test for the key above also
     * matches this one.
     */
    @NotNull
    public static final String IMAGE_UPLOAD_EVISIT = "IMAGEUPLOADEVISIT";

    @NotNull
    public static final String IMMUNIZATIONS = "IMMUNIZATIONS";

    @NotNull
    public static final String IMMUNIZATION_CONTENT = "IMMUNIZATIONCONTENT";

    @NotNull
    public static final String INSURANCE_ID_CARD = "INSURANCEIDCARD";

    @NotNull
    public static final String KEYWORD_SEARCH = "KEYWORDSEARCH";

    /**
     * LABS is not a prefix of LABDETAILS below, because the S breaks the match.
     */
    @NotNull
    public static final String LABS = "LABS";

    @NotNull
    public static final String LAB_DETAILS = "LABDETAILS";

    @NotNull
    public static final String LETTERS = "LETTERS";

    @NotNull
    public static final String MANAGE_EXTERNAL_ACCOUNTS = "MANAGEEXTERNALACCOUNTS";

    @NotNull
    public static final String MEDICAL_ADVICE = "MEDICALADVICE";

    @NotNull
    public static final String MEDS_DIRECT_REFILL = "MEDSDIRECTREFILL";

    /**
     * Mixed case, and worded differently from the MEDS_ field name.
     */
    @NotNull
    public static final String MEDS_MANAGE_MY_PHARMS = "ManageMyPharmacies";

    @NotNull
    public static final String MEDS_REFILL = "MEDSREFILL";

    @NotNull
    public static final String MEDS_REVIEW = "MEDSREVIEW";

    /**
     * This value and the next drop MESSAGES, leaving only INBOX and OUTBOX.
     */
    @NotNull
    public static final String MESSAGES_INBOX = "INBOX";

    @NotNull
    public static final String MESSAGES_OUTBOX = "OUTBOX";

    /**
     * Shorter than the field name and not derived from it.
     */
    @NotNull
    public static final String MESSAGE_TASK_SCHEDULE_APPT = "MSGAPPT";

    @NotNull
    public static final String MOBILE_PRINTING = "MOBILEPRINTING";

    @NotNull
    public static final String MOBILE_SERVER_LOCALE_SETTINGS = "MOBILESERVERLOCALESETTINGS";

    /**
     * The value puts BEDSIDE first, matching the BEDSIDEMOEDUCATION pattern rather than this
     * field's MO_ prefix.
     */
    @NotNull
    public static final String MO_BEDSIDE_TESTRESULTS = "BEDSIDEMOTESTRESULTS";

    /**
     * Mixed case and without the MO prefix.
     */
    @NotNull
    public static final String MO_COMM_CENTER = "CommCenter";

    @NotNull
    public static final String MO_PAST_VISIT_DETAILS = "PASTVISITDETAILS";

    /**
     * The value adds NEW and DETAILS, and it has no MO prefix.
     */
    @NotNull
    public static final String MO_TESTRESULTS = "NEWTESTRESULTDETAILS";

    @NotNull
    public static final String MYCHART_AUDIT_TRAIL = "MYCHARTAUDITTRAIL";

    /**
     * This value and the next are mixed case; keep them exactly as written.
     */
    @NotNull
    public static final String MYC_MOBILE_PASSCODE_LOGIN = "MyChartMobilePasscodeLogin";

    @NotNull
    public static final String MYC_MOBILE_SECONDARY_LOGIN = "MyChartMobileSecondaryLogin";

    @NotNull
    public static final String MY_DOCUMENTS = "MYDOCUMENTS";

    @NotNull
    public static final String NOTE_SHARING = "NOTESHARING";

    @NotNull
    public static final String ONBOARDING_HOW_TO_VIDEO = "OnboardingHowToVideo";

    /**
     * The value drops PAST, so the key is just ADMISSIONS.
     */
    @NotNull
    public static final String PAST_ADMISSIONS = "ADMISSIONS";

    @NotNull
    public static final String PATIENT_ESTIMATES = "PATIENTESTIMATES";

    @NotNull
    public static final String PATIENT_PREFERENCES = "PATIENTPREFERENCES";

    @NotNull
    public static final String PATIENT_VISIT_GUIDE = "PATIENTVISITGUIDE";

    /**
     * The value is shorter than the field name and is not built from it.
     */
    @NotNull
    public static final String PB_STATEMENT_DETAILS = "PBSTMTDTL";

    @NotNull
    public static final String PERSONALIZE = "PERSONALIZE";

    /**
     * The value is PHOTOUPLOAD and does not start with PERSONALIZE, so a startsWith test on
     * PERSONALIZE does not match it.
     */
    @NotNull
    public static final String PERSONALIZE_PHOTO = "PHOTOUPLOAD";

    /**
     * The value shares no word with the field name.
     */
    @NotNull
    public static final String PERSONAL_INFO_PROXY_ONLY = "ADDRESSCHANGE";

    @NotNull
    public static final String PHARMACY_MESSAGE = "PHARMACYMESSAGE";

    /**
     * The value drops DETAILS.
     */
    @NotNull
    public static final String PREADMISSION_DETAILS = "PREADMISSION";

    @NotNull
    public static final String PREMIUM_BILLING = "PREMIUMBILLING";

    @NotNull
    public static final String PREMIUM_BILLING_INVOICE = "PREMIUMBILLINGINVOICE";

    @NotNull
    public static final String PROVIDER_DETAILS = "PROVIDERDETAILS";

    @NotNull
    public static final String QUESTIONNAIRES_GENERAL = "GENERALQUESTIONNAIRE";

    @NotNull
    public static final String QUESTIONNAIRES_HISTORY = "HISTORYQUESTIONNAIRE";

    @NotNull
    public static final String RECENT_APPOINTMENTS = "RECENTAPPTS";

    @NotNull
    public static final String RECENT_VISITS = "RECENTVISITS";

    @NotNull
    public static final String ROI_ACCESS = "ROIACCESS";

    @NotNull
    public static final String SBO_ACCOUNT_DETAILS = "SBOACCOUNTDETAILS";

    @NotNull
    public static final String SBO_ACCOUNT_INQUIRY = "SBOACCOUNTINQUIRY";

    /**
     * Mixed case, and shorter than the field name.
     */
    @NotNull
    public static final String SCHEDULING_PREFERENCES = "SchedOtherPrefs";

    @NotNull
    public static final String SEND_PROXY_INVITE = "SENDPROXYINVITE";

    /**
     * The value shares no word with the field name.
     */
    @NotNull
    public static final String SYMPTOM_CHECKER = "SELFTRIAGE";

    /**
     * The value starts with DENY although the field name does not, so a filter on values beginning
     * with DENY catches it while a filter on field names beginning with DENY_ misses it.
     */
    @NotNull
    public static final String TELEMEDICINE_DENY_JOINING_VIDEO_VISITS = "DENYJOININGVIDEOVISITS";

    @NotNull
    public static final String TELEMEDICINE_ON_DEMAND_VIDEO_VISITS = "ONDEMANDVIDEOVISITS";

    @NotNull
    public static final String TELEMEDICINE_QUICKSCHEDULE = "QUICKSCHEDULE";

    @NotNull
    public static final String TELEMEDICINE_SCHEDULING = "TELEMEDICINESCHEDULING";

    @NotNull
    public static final String TODO_ACT_ON_ASSIGNED_TASKS = "ASSIGNEDTASKSACTON";

    @NotNull
    public static final String TODO_ACT_ON_PATIENT_CREATED_TASKS = "PATIENTCREATEDTASKSACTON";

    @NotNull
    public static final String TODO_PERSONALIZE_ASSIGNED_TASKS = "ASSIGNEDTASKSPERSONALIZETIME";

    @NotNull
    public static final String TODO_VIEW_ASSIGNED_TASKS = "ASSIGNEDTASKS";

    @NotNull
    public static final String TODO_VIEW_PATIENT_CREATED_TASKS = "PATIENTCREATEDTASKSVIEW";

    /**
     * The value shares no word with the field name; match it by the literal only.
     */
    @NotNull
    public static final String TRACK_MY_HEALTH = "PTENTDFLSH";

    /**
     * The three TRANSMIT values share the prefix TRANSMITVISITSUMMARY and differ only in their
     * last part.
     */
    @NotNull
    public static final String TRANSMIT_VISIT_SUMMARY_CE = "TRANSMITVISITSUMMARYCE";

    @NotNull
    public static final String TRANSMIT_VISIT_SUMMARY_DIRECT = "TRANSMITVISITSUMMARYDIRECT";

    @NotNull
    public static final String TRANSMIT_VISIT_SUMMARY_EMAIL = "TRANSMITVISITSUMMARYEMAIL";

    @NotNull
    public static final String UPCOMING_ORDERS = "UPCOMINGORDERS";

    @NotNull
    public static final String UPDATE_WAITLIST = "UPDATEWAITLIST";

    @NotNull
    public static final String USER_AUDIT_TRAIL = "USERAUDITTRAIL";

    /**
     * VISITSUMMARY appears inside DOWNLOADVISITSUMMARY and all three TRANSMITVISITSUMMARY values,
     * so a contains test for it matches those four keys as well.
     */
    @NotNull
    public static final String VISIT_SUMMARY = "VISITSUMMARY";

    /**
     * Created once during class initialization, which the first read of INSTANCE triggers; reading
     * a String constant above does not, because its literal is inlined.
     */
    @NotNull
    public static final SecurityPoints INSTANCE = new SecurityPoints();
}
