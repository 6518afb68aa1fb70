/*
 * Holds organization-specific display strings in static maps, one per key, and resolves each
 * StringType to that text or to its resource default. A caller selects the active key with
 * setCurrentKey or setOrgId. The map that getStringMap returns is the same one that
 * getStringValue, getString and getFormattedString read, so entries put into it show up in later
 * lookups. getFormattedString also substitutes @name@ placeholders. All of this state is static
 * and shared by every caller, and the map for a key is created lazily on its first request.
 */
package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CustomStrings {
    /**
     * Raw map from each key to its own Map<String,String>. Nothing here ever removes an entry, so
     * a key's map lasts as long as the class stays loaded.
     */
    private static final Map stringsByKey = new HashMap();
    /**
     * Key used whenever a lookup names none. It is null until setCurrentKey or setOrgId runs, and
     * in that case getStringMap files its map under the null key, which HashMap accepts.
     */
    private static String currentKey;

    private CustomStrings() {
    }

    /**
     * Returns the live map for serviceUrl, not a copy, so writes to it affect later lookups. On
     * the first request for a key, an empty map is created and stored.
     */
    public static Map getStringMap(String serviceUrl) {
        // An empty serviceUrl, as TextUtil.isEmpty judges it, falls back to currentKey, so
        // getStringMap("") and getCurrentStrings() return the same map.
        if (TextUtil.isEmpty(serviceUrl)) {
            serviceUrl = currentKey;
        }

        Map<String,String> customStrings = (Map<String,String>) stringsByKey.get(serviceUrl);
        // The new map is stored before it is returned. Otherwise anything the caller put into it
        // would be lost, and the next call would create a fresh empty map.
        if (customStrings == null) {
            customStrings = new HashMap();
            stringsByKey.put(serviceUrl, customStrings);
        }
        return customStrings;
    }

    /**
     * Reads through getStringMap, so even a pure lookup creates and stores an empty map for
     * currentKey when none exists yet.
     */
    public static Map getCurrentStrings() {
        return getStringMap(currentKey);
    }

    /**
     * Switches which key's strings later lookups read. Maps filled under earlier keys stay cached
     * and come back into use if their key is set again.
     */
    public static void setCurrentKey(String key){
        currentKey = key;
    }

    /**
     * Resolves the text with getStringValue and then fills its placeholders. When neither custom
     * text nor a default resource exists, the null text becomes "".
     */
    public static String getFormattedString(Context context, StringType stringType, Map parameterMap) {
        String baseString = getStringValue(context, stringType);
        return replacePlaceholders(baseString, parameterMap);
    }

    public static String replacePlaceholders(String baseString, Map parameterMap) {
        // A missing base string yields "" rather than null, so callers can show the result
        // directly.
        if (baseString == null) {
            return "";
        }

        String result = baseString;
        Set keys = parameterMap.keySet();
        // Keys are visited in HashMap order. If a replacement value itself contains another key's
        // @token@, it may or may not be replaced, depending on whether that key comes later in the
        // iteration.
        for (Object o : keys) {
            String key = (String) o;
            String token = "@" + key + "@";
            // The contains check skips both the get and the replace for tokens that are absent. It
            // also means a null value only throws, from String.replace, when its token is actually
            // present.
            if (result.contains(token)) {
                CharSequence replacement = (CharSequence) parameterMap.get(key);
                result = result.replace(token, replacement);
            }
        }

        return result;
    }



    /**
     * The organization's text for the string type, or its resource default; the same as getStringValue.
     */
    public static String getString(Context context, StringType stringType) {
        return getStringValue(context, stringType);
    }

    /**
     * Looks up the uppercased key in the current key's map first. If that text is null or
     * whitespace and the type has a nonzero default resource, the resource text wins. Otherwise
     * the custom text is returned as it is, which may be null. For example, with no custom entry,
     * TEST_RESULTS_TITLE returns the wp_testresults_title resource, while SCHEDULE_HEADER (default
     * 0) returns null.
     */
    public static String getStringValue(Context context, StringType stringType) {
        // A null type returns null before the context is touched, so the context is only needed
        // when a default resource is actually loaded.
        if (stringType == null) {
            return null;
        }

        String stringValue = null;

        // The map is searched with the form TextUtil.toUpperCaseUs produces, so entries only match
        // if they were stored under that same form.
        String key = TextUtil.toUpperCaseUs(stringType.key());

        // An empty key skips the map entirely. LOGIN_USERNAME_HINT and LOGIN_PASSWORD_HINT, whose
        // keys are empty, then come only from their resource defaults.
        if (!TextUtil.isEmpty(key) && getCurrentStrings().containsKey(key)) {
            stringValue = (String) getCurrentStrings().get(key);
        }

        // Whitespace-only custom text counts as missing, so an organization cannot blank out a
        // string that has a default. With defaultRes 0, whitespace text is returned unchanged.
        if (StringUtils.isNullOrWhiteSpace(stringValue) && stringType.defaultRes() != 0) {
            return context.getString(stringType.defaultRes());
        }

        return stringValue;
    }

    /**
     * Selects the strings of the organization signed in to (they are kept under its org id).
     */
    public static void setOrgId(String orgId) {
        setCurrentKey(orgId);
    }

    /**
     * May be null if no key has been set yet.
     */
    public static String getCurrentKey() {
        return currentKey;
    }

    /**
     * Each constant carries three things: its default string resource (0 means none), the key
     * looked up in the custom-string map, and, for some constants, the IPEOrganization custom
     * string it stands for. Several constants share a default resource; for example,
     * MED_ADVICE_TITLE and CUST_SVC_TITLE both fall back to wp_compose_title.
     */
    public enum StringType {
        TEST_RESULTS_TITLE(R.string.wp_testresults_title, "TestResults", IPEOrganization.OrganizationCustomString.TEST_RESULTS),
        MESSAGES_TITLE(R.string.wp_messages_component_title, "Messages", IPEOrganization.OrganizationCustomString.MESSAGES),
        APPOINTMENTS_TITLE(R.string.wp_appointments_title, "Appointments"),
        SCHEDULING_TITLE(R.string.wp_scheduling_activity_title, "Scheduling"),
        SCHEDULE_HEADER(0, "ScheduleHeader"),
        SCHEDULE_REASON_FOR_VISIT_NOTE(0, "ScheduleReasonForVisitNote"),
        NO_PATIENT_ACCESS(R.string.wp_login_alert_no_patient_access, "NoPatientAccess"),
        MED_ADVICE_TITLE(R.string.wp_compose_title, "MedicalAdvice"),
        CUST_SVC_TITLE(R.string.wp_compose_title, "CustomerService"),
        MED_ADVICE_TYPE(R.string.wp_message_type_medadvice, "MedicalAdviceType"),
        CUST_SVC_TYPE(R.string.wp_message_type_custsvc, "CustomerServiceType"),
        HEALTH_ADVISORIES_TITLE(R.string.wp_healthadvisories_title, "HealthAdvisories"),
        HEALTH_SUMMARY_TITLE(R.string.wp_healthsummary_title, "HealthSummary"),
        MEDICATIONS_TITLE(R.string.wp_medications_title, "Medications", IPEOrganization.OrganizationCustomString.MEDICATIONS),
        MEDICAL_ADVICE_HEADER(R.string.wp_compose_medicaladviceheader, "MedicalAdviceHeader"),
        CUSTOMER_SERVICE_HEADER(R.string.wp_compose_customerserviceheader, "CustomerServiceHeader"),
        DOCTORS_COMMENT_HEADER(R.string.wp_testdetail_commenttitle, "DoctorsCommentHeader"),
        PAST_APPOINTMENT_TITLE(R.string.wp_past_visit_details, "PastVisitDetails"),
        RX_REFILL_LIST_HEADER(R.string.wp_medicationrefill_listTitle, "RxRefillListHeader"),
        RX_REFILL_DETAILS_HEADER(R.string.wp_medicationrefill_title, "RxRefillDetailsHeader"),
        RX_REFILL_ERROR_ADMITTED(R.string.wp_medications_refillMessageAdmitted, "RxRefillErrorAdmitted"),
        RX_REFILL_LIST_EMPTY_MESSAGE(R.string.wp_medicationrefill_listEmpty, "RxRefillListEmptyMessage"),
        RX_REFILL_BUTTON_TEXT_ENABLED(R.string.wp_medicationrefill_refillButtonTextEnabled, "RxRefillButtonTextEnabled"),
        RX_REFILL_BUTTON_TEXT_DISABLED(R.string.wp_medicationrefill_refillButtonTextDisabled, "RxRefillButtonTextDisabled"),
        RX_REFILL_BUTTON_TEXT_DISABLED_ADMITTED(R.string.wp_medicationrefill_refillButtonTextAdmitted, "RxRefillButtonTextDisabledAdmitted"),
        RX_REFILL_NO_AVAILABLE_PHARMACIES(R.string.wp_medications_no_pharmacies_error, "RxRefillNoAvailablePharmacies"),
        RX_REFILL_BUTTON_DESCRIPTION_SINGLE(R.string.wp_medications_refillbuttondescriptionsingle, "RxRefillButtonDescriptionSingle"),
        RX_REFILL_BUTTON_DESCRIPTION(R.string.wp_medications_refillbuttondescription, "RxRefillButtonDescription"),
        RX_REFILL_BODY_NO_REFILLS_REMAINING(R.string.wp_medicationbody_no_refills_remaining, "RxRefillBodyNoRefillsRemaining"),
        RX_REFILL_BODY_ONE_REFILL_REMAINING(R.string.wp_medicationbody_1_refill_remaining, "RxRefillBodyOneRefillRemaining"),
        RX_REFILL_BODY_MULTIPLE_REFILL_REMAINING(R.string.wp_medicationbody_n_refills_remaining, "RxRefillBodyMultipleRefillRemaining"),
        RX_REFILL_BODY_REFILL_PREFIX(R.string.wp_medicationbody_refill_prefix, "RxRefillBodyRefillPrefix", IPEOrganization.OrganizationCustomString.RX_REFILL_BODY_REFILL_PREFIX),
        RX_REFILL_REQUEST_SUCCESS(R.string.wp_medications_refill_success_message, "RxRefillRequestSuccess"),
        RX_REFILL_BILLING_MEDICATION_LABEL(R.string.wp_medicationrefill_refillMedsLabel, "RxRefillBillingMedicationLabel"),
        RX_REFILL_BILLING_RENEW_LABEL(R.string.wp_medicationrefill_renewMedsLabel, "RxRefillBillingRenewLabel"),
        RX_REFILL_BILLING_PAYMENT_TITLE(R.string.wp_billing_medrefillpaymentselectiontitle, "RxRefillBillingPaymentTitle"),
        RX_REFILL_DUE_ALERT_PATIENT_SINGLE(R.string.wp_alert_rxrefilldue_single, "RxRefillDueAlertPatientSingle"),
        RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE(R.string.wp_alert_rxrefilldue_multiple, "RxRefillDueAlertPatientMultiple"),
        RX_REFILL_DUE_ALERT_PROXY_SINGLE(R.string.wp_alert_rxrefilldue_proxy_single, "RxRefillDueAlertProxySingle"),
        RX_REFILL_DUE_ALERT_PROXY_MULTIPLE(R.string.wp_alert_rxrefilldue_proxy_multiple, "RxRefillDueAlertProxyMultiple"),
        LIST_SEPARATOR_PRIMARY(R.string.wp_general_listseparatorprimary, "ListSeparatorPrimary", IPEOrganization.OrganizationCustomString.LIST_SEPARATOR_PRIMARY),
        LIST_SEPARATOR_SECONDARY(R.string.wp_general_listseparatorsecondary, "ListSeparatorSecondary"),
        PCP_INDICATOR(R.string.wp_general_pcp, "PCPIndicator"),
        BILLING_TITLE(R.string.wp_billing_title_shared, "Billing"),
        /**
         * These two have empty keys, so getStringValue never reads custom text for them, only the
         * resource default.
         */
        LOGIN_USERNAME_HINT(R.string.wp_login_username, ""),
        LOGIN_PASSWORD_HINT(R.string.wp_login_password, ""),

        /**
         * ECHECKIN and ED_SELF_REGISTRATION share a default resource but use separate keys, so an
         * organization can name them differently.
         */
        ECHECKIN(R.string.wp_appointments_default_echeckin_name, "eCheckInName"),
        ED_SELF_REGISTRATION(R.string.wp_appointments_default_echeckin_name, "EDSelfRegistration"),
        ECHECKIN_FOR_INPATIENT(R.string.wp_appointments_echeckin_name_inpatient, "eCheckInNameForInpatient"),
        ECHECKIN_COMPLETE(0, "eCheckInComplete"),
        ECHECKIN_COMPLETE_DETAILS(0, "eCheckInCompleteDetails"),
        INPATIENT_ECHECKIN_COMPLETE(0, "InpatientEcheckInComplete"),
        QUESTIONNAIRES(R.string.wp_questionnaires_title, "Questionnaires", IPEOrganization.OrganizationCustomString.QUESTIONNAIRES),
        PREVENTIVE_CARE(R.string.wp_preventivecare_activity_title,"PreventiveCare", IPEOrganization.OrganizationCustomString.PREVENTIVE_CARE),
        PREGNANCY_HUB_TITLE(R.string.wp_pregnancyhub_title, "PregnancyHub", IPEOrganization.OrganizationCustomString.PREGNANCY_HUB),
        APPOINTMENT_CONFIRM_DETAILS(R.string.wp_future_appointment_not_confirmed_detail_message, "AppointmentConfirmDetails"),
        INSURANCE_TITLE(R.string.wp_insurance_main_activity, "Insurance"),
        RESCHEDULE_INSTRUCTIONS(0, "RescheduleInstructions"),
        AVS_PDF_WARNING_HEADER(R.string.wp_avs_pdf_warning_header, "AvsPdfWarningHeader"),
        QUICK_SCHEDULE_TITLE(R.string.wp_scheduling_on_demand_video_visit_title, "QuickSchedule"),
        
        EVISIT_TITLE(R.string.wp_appointment_evisit_title, "EVisitName", IPEOrganization.OrganizationCustomString.EVISIT_NAME),
        PATIENT_ESTIMATES(R.string.wp_patient_estimates_title_shared, "Estimates"),
        TODO_TITLE(R.string.wp_todo_title, "ToDo", IPEOrganization.OrganizationCustomString.TODO),
        EXPIRED_PASSWORD_TITLE(R.string.wp_settings_password_expiry_title, "ExpiredPasswordTitle"),
        PASSWORD_RESET_TITLE(R.string.wp_settings_password_change_title, "PasswordResetTitle"),
        PASSWORD_REQUIREMENTS(R.string.wp_settings_create_password_subtitle, "PasswordRequirements"),
        SHARE_EVERYWHERE_TITLE(R.string.wp_share_everywhere_title, "ShareEverywhere", IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE),
        SYMPTOM_CHECKER_TITLE(R.string.wp_symptom_checker_activity_title, "SymptomChecker"),
        TEST_RESULTS_PRE_TEXT(0, "TestResultsPreText", IPEOrganization.OrganizationCustomString.TEST_RESULTS_PRE_TEXT),
        TEST_RESULTS_POST_TEXT(0, "TestResultsPostText", IPEOrganization.OrganizationCustomString.TEST_RESULTS_POST_TEXT),
        TRACK_MY_HEALTH_TITLE(R.string.wp_track_my_health_title, "TrackMyHealth"),
        ADD_FLOWSHEET_READINGS_TITLE(R.string.wp_flowsheet_add_readings, "AddFlowsheetReadings"),
        TRACK_MY_HEALTH_HEADER(0, "TrackMyHealthHeader"),
        ACCOUNT_SETTINGS_TITLE(R.string.wp_device_title, "Settings"),
        LETTERS_TITLE(R.string.wp_letters_title, "Letters"),
        ON_MY_WAY_TITLE(R.string.wp_onmyway_title, "OnMyWay"),
        PREMIUM_BILLING(R.string.wp_premium_billing_default_title, "PremiumBilling"),
        SHARE_EVERYWHERE_DISCLAIMER(0, "ShareEverywhereAdditionalText", IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT),
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT(0, "MedicationsHospitalAdmissionBannerText", IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_TEXT),
        MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT(0, "MedicationsHospitalAdmissionBannerProxyText", IPEOrganization.OrganizationCustomString.MEDICATIONS_HOSPITAL_ADMISSION_BANNER_PROXY_TEXT),
        TEST_RESULT_DETAIL_FDI_ROW_BODY(R.string.wp_testdetail_fdi_row_body, "TestResultDetailFDIRowBody"),
        ABNORMAL_FLOWSHEET_READING_ALERT(R.string.wp_flowsheet_value_abnormal, "AbnormalFlowsheetReadingAlertText"),
        EDUCATION_TITLE(R.string.wp_education_title, "Education"),
        DOCUMENT_CENTER_TITLE(R.string.wp_document_center_default_title, "DocumentCenter"),
        // Videovisits
        NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_appointment_not_allowed_to_join_video_message, "NotAllowedToJoinVideoVisitMessage"),
        CANNOT_JOIN_VIDEO_VISIT_MESSAGE(R.string.wp_appointment_cannot_join_video_visit_message, "CannotJoinVideoVisitMessage"),
        EVISIT_INSTRUCTION_MESSAGE(0, "EVisitInstructionMessage"),
        EVISIT_UNDER_REVIEW_MESSAGE(0, "EVisitUnderReviewMessage"),
        EVISIT_SUBMITTED_MESSAGE(0, "EVisitSubmittedMessage"),
        DIRECT_CANCEL_WORKFLOW_PRE_TEXT(0, "DirectCancelWorkflowPreText"),
        PERSONALIZE_PHOTO_DISCLAIMER(0, "PersonalizePhotoDisclaimer"),
        EMERGENCY_PHONE_NUMBER(0, "EmergencyPhoneNumber", IPEOrganization.OrganizationCustomString.EMERGENCY_PHONE_NUMBER),
        SHARE_MY_RECORD_TITLE(R.string.wp_sharemyrecord_default_title, "ShareMyRecord", IPEOrganization.OrganizationCustomString.SHARE_MY_RECORD),

        // COVID Questionnaire strings
        COVID_SCREENING_STATUS_LOW_RISK(R.string.wp_infection_control_covid_screening_status_screened_low_risk, "CovidScreeningStatusLowRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_LOW_RISK),
        /**
         * This constant falls back to the same resource as the high-risk status, so without custom
         * text the medium-risk and high-risk statuses read the same.
         */
        COVID_SCREENING_STATUS_MEDIUM_RISK(R.string.wp_infection_control_covid_screening_status_screened_high_risk,"CovidScreeningStatusMediumRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_MEDIUM_RISK),
        COVID_SCREENING_STATUS_HIGH_RISK(R.string.wp_infection_control_covid_screening_status_screened_high_risk,"CovidScreeningStatusHighRisk", IPEOrganization.OrganizationCustomString.COVID_SCREENING_STATUS_HIGH_RISK),
        COVID_PAST_SCREENING_STATUS_LOW_RISK(R.string.wp_infection_control_covid_hx_screening_low_risk,"CovidPastScreeningStatusLowRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_LOW_RISK),
        COVID_PAST_SCREENING_STATUS_MEDIUM_RISK(R.string.wp_infection_control_covid_hx_screening_high_risk,"CovidPastScreeningStatusMediumRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_MEDIUM_RISK),
        COVID_PAST_SCREENING_STATUS_HIGH_RISK(R.string.wp_infection_control_covid_hx_screening_high_risk,"CovidPastScreeningStatusHighRisk", IPEOrganization.OrganizationCustomString.COVID_PAST_SCREENING_STATUS_HIGH_RISK),
        COVID_STATE_REGISTRY_NAME(0,"CovidStateRegistryName", IPEOrganization.OrganizationCustomString.COVID_STATE_REGISTRY_NAME),
        // Covid springboard activity
        COVID_ACTIVITY_TITLE(R.string.wp_springboard_covid_activity_title, "CovidStatus", IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE),
        SWITCH_PATIENTS(R.string.wp_home_header_switch_patients, "SwitchPatients", IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS),

        // Patient Selection String
        CHOOSE_DEFAULT_PATIENT(R.string.wp_account_settings_choose_default_person_setting_title_patient, "ChooseDefaultPatient"),
        CHANGE_DEFAULT_PATIENT(R.string.wp_account_settings_change_default_person_setting_title_patient, "ChangeDefaultPatient"),
        GRANTED_PATIENT_ACCESS(R.string.wp_login_proxy_disclaimer_alert, "GrantedPatientAccess"),
        SELECT_PATIENT_TO_VIEW(R.string.wp_home_header_select_a_patient, "SelectPatientToView", IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW),
        SELECT_PATIENT_TO_VIEW_ACCESSIBILITY(R.string.wp_homepage_accessibility_select_patient_or_cancel, "SelectPatientToViewAccessibility", IPEOrganization.OrganizationCustomString.SELECT_PATIENT_TO_VIEW_ACCESSIBILITY),

        // Onboarding
        DETAILED_PUSH_DISCLAIMER(R.string.wp_onboarding_detailed_push_details_disclaimer_line, "DetailedPushNotificationDisclaimer", IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DISCLAIMER),
        DETAILED_PUSH_DETAILS_TEST_RESULTS(R.string.wp_onboarding_detailed_push_details_test_row_subtext, "DetailedPushNotificationDetailsForTestResults", IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_TEST_RESULTS),
        DETAILED_PUSH_DETAILS_APPOINTMENTS(R.string.wp_onboarding_detailed_push_details_appointments_row_subtext, "DetailedPushNotificationDetailsForAppointments", IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_APPOINTMENTS),
        DETAILED_PUSH_DETAILS_MESSAGES(R.string.wp_onboarding_detailed_push_details_messages_row_subtext, "DetailedPushNotificationDetailsForMessages", IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_MESSAGES);



        private final String _xmlKey;
        private final int _defaultRes;
        /**
         * Null for every constant built with the two-argument constructor.
         */
        private final IPEOrganization.OrganizationCustomString _customString;

        /**
         * Used by constants with no IPEOrganization counterpart; getStringType treats all of them
         * as matching a null argument.
         */
        StringType(int defaultRes, String xmlKey) {
            _xmlKey = xmlKey;
            _defaultRes = defaultRes;
            _customString = null;
        }

        StringType(int defaultRes, String xmlKey, IPEOrganization.OrganizationCustomString customString) {
            _xmlKey = xmlKey;
            _defaultRes = defaultRes;
            _customString = customString;
        }

        /**
         * Linear scan that compares by identity, where the first match wins. A null argument
         * returns APPOINTMENTS_TITLE, the first constant whose custom string is null. A custom
         * string that no constant references returns null.
         */
        public static StringType getStringType(IPEOrganization.OrganizationCustomString customString) {
            for (StringType stringType : values()) {
                if (stringType._customString == customString) {
                    return stringType;
                }
            }

            return null;
        }

        /**
         * Zero means there is no fallback, and getStringValue then returns the custom text, or
         * null when there is none.
         */
        public int defaultRes() {
            return _defaultRes;
        }

        /**
         * The key exactly as declared. getStringValue uppercases it before searching the map.
         */
        public String key() {
            return _xmlKey;
        }
    }
}
