package edu.alrizo.alrizo

import android.net.Uri

import com.alrizo.patient.BuildConfig

/**
 * Addresses of the app's REST API and of its public web site, and the keys of the string values
 * the application service holds. The two hosts are settings: they start from BuildConfig, and a
 * run or a test may point them elsewhere, such as http://127.0.0.1:8080, before the first request.
 */
object Urls {
    /**
     * The REST API's base address, without a trailing slash.
     */
    @JvmStatic
    var mcAppUrl: String = BuildConfig.MC_APP_URL

    /**
     * The web site's base address, without a trailing slash.
     */
    @JvmStatic
    var websiteUrl: String = BuildConfig.WEBSITE_URL

    enum class McAppUrl(val path: String) {
        ALLERGIES_LIST("/api/v2/patient/allergies"),
        ALLERGIES_PRINT("/api/v2/patient/allergies/print"),
        APPOINTMENT_BARCODE("/api/v2/appointments/barcode"),
        CHECK_FOR_UPDATE("/api/v2/application/checkforupdate"),
        CONDITIONS_LIST("/api/v2/content/conditions"),
        CONTENT_DETAIL("/api/v2/content/detail"),
        DEMOGRAPHICS("/api/v2/patient/demographics"),
        DEMOGRAPHICS_CATEGORIES("/api/v2/patient/demographics/categories"),
        DOCUMENT_COMMENT("/api/v2/patient/document/comment"),
        DOCUMENT_DETAIL("/api/v2/patient/document"),
        DOCUMENT_PRINT("/api/v2/patient/document/print"),
        FAQ_LIST("/api/v2/content/faq"),
        FAVORITES_LIST("/api/v2/content/favorites"),
        GET_PHOTO("/api/v2/identity/photo"),
        GET_STRING_VALUES("/api/v2/application/string/values"),
        IDENTITY_LOGOFF("/api/v2/identity/logoff"),
        IMMUNIZATIONS_LIST("/api/v2/patient/immunizations"),
        IMMUNIZATIONS_PRINT("/api/v2/patient/immunizations/print"),
        LAB_ORDERS("/api/v2/patient/laborders"),
        LABS_PRINT("/api/v2/patient/labs/print"),
        LETTER_DETAIL("/api/v2/patient/letter"),
        LETTER_PRINT("/api/v2/patient/letter/print"),
        LETTERS_LIST("/api/v2/patient/letters"),
        LOG_ANALYTICS_EVENT("/api/v2/analytics/event"),
        LOG_ANALYTICS_USER("/api/v2/analytics/user"),
        PATIENT_ALERT_DETAIL("/api/v2/patient/alert"),
        PROBLEMS_LIST("/api/v2/patient/problems"),
        PUBLIC_APPOINTMENT_CONTACTS("/api/v2/appointments/public/contacts"),
        PUBLIC_APPOINTMENT_REQUEST_LOG_CALL_TO_CRM("/api/v2/appointments/public/request/logcall"),
        SEND_FEEDBACK("/api/v2/application/feedback"),
        STAFF_PHOTO("/api/v2/staff/photo"),
        UPDATE_ACCOUNT("/api/v2/identity/account/update"),
        UPDATE_DEMOGRAPHICS("/api/v2/patient/demographics/update"),
        UPDATE_DEVICE("/api/v2/application/device/update"),
        UPDATE_FAVORITES("/api/v2/content/favorites/update"),
        VITAL_SIGNS_LIST("/api/v2/patient/vitalsigns");

        companion object {
            /**
             * The address of the service, with each parameter appended as one more path segment,
             * in order and encoded.
             */
            @JvmOverloads
            operator fun get(url: McAppUrl, params: List<String> = emptyList()): String {
                return params.fold(Urls.mcAppUrl + url.path) { address, param -> address + "/" + Uri.encode(param) }
            }
        }
    }

    enum class WebsiteUrl(val path: String) {
        CONTACT_ARIZONA("/contact/arizona"),
        CONTACT_FLORIDA("/contact/florida"),
        CONTACT_MCHS("/contact/health-system"),
        CONTACT_MINNESOTA("/contact/minnesota"),
        DEFAULT_SITE(""),
        NOTICE_OF_NONDISCRIMINATION("/about-this-site/notice-of-nondiscrimination"),
        PRIVACY_POLICY("/about-this-site/privacy-policy"),
        REFILL_PRESCRIPTION("/pharmacy/refill-prescription"),
        TERMS_OF_USE("/about-this-site/terms-of-use"),
        TROUBLE_SIGNING_IN("/patient-online-services/trouble-signing-in"),
        UPDATE_MFA("/patient-online-services/update-mfa");

        companion object {
            operator fun get(url: WebsiteUrl): String = Urls.websiteUrl + url.path
        }
    }

    /**
     * Keys of string values, written as the application service names them.
     */
    enum class ValuesStringKey(val key: String) {
        ACCOUNT_VALIDATION("ACCOUNTVALIDATION"),
        APP_FEEDBACK("APPFEEDBACK"),
        HELP_FINDING_MCN("HELPFINDINGMCN"),
        ONLINE_SERVICES_ASSISTANT("ONLINESERVICESASSISTANT"),
        SELF_SCHEDULING("SELFSCHEDULING");

        companion object {
            operator fun get(key: ValuesStringKey): String = key.key
        }
    }
}
