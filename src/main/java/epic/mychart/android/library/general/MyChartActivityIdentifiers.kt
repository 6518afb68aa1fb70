/*
 * Resolves a deep-link feature string to one of this enum's entries and, from that entry, derives
 * two results: a WPAPIActivityIdentifier built from the link's parameters and a BaseFeatureType.
 * Each entry carries its accepted spellings as alias strings, mostly copied from
 * DeepLinkFeatureIdentifier constants, and getEnum finds an entry by scanning those aliases in
 * declaration order. Once an entry is found, getApiActivity reads the map from
 * WebPortalDeepLink.buildNormalizedParams and usually falls back to empty strings for missing
 * keys. Many entries return Undefined instead of a specific activity. A few base features, and the
 * arrival check-in activity, depend on state read at call time from WebServer.currentServer or
 * ProxyUser, so the same link can map differently before and after login.
 */
package epic.mychart.android.library.general

import android.net.Uri
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier.*
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.TextUtil
import java.util.Locale

/**
 * Each entry passes zero or more alias strings to the vararg constructor, and the values property
 * keeps them. The first alias doubles as featureString. Declaration order matters because getEnum
 * stops at the first entry whose alias matches. If two entries ever carry the same alias, the one
 * declared higher wins, and moving an entry can change the result. Every entry must override both
 * abstract methods, so a new entry needs its aliases, a getApiActivity body and a getBaseFeature
 * body.
 */
enum class MyChartActivityIdentifiers(vararg values: String) {
    /**
     * Declared with no aliases, so its values array is empty and featureString is null. getEnum's
     * inner loop therefore never matches it, and code that wants this entry as a fallback must
     * name UNSUPPORTED directly.
     */
    UNSUPPORTED {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.UNSUPPORTED
        }
    },

    // BEGIN REPLICATED ENUMS FROM DeepLinkFeatureIdentifier

    ACCOUNT_DEACTIVATION(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION.featureString) {
        // From here down to WELCOME_WIZARD, each entry's aliases come from
        // DeepLinkFeatureIdentifier constants, so the accepted spellings are defined there rather
        // than in this file. This entry ignores the link's parameters entirely.
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return AccountDeactivation()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ACCOUNT_DEACTIVATION
        }
    },

    ACCOUNT_SETTINGS(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return AccountSettings()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ACCOUNT_SETTINGS
        }
    },

    /**
     * Either alias constant resolves to this same entry. The two spellings are therefore
     * interchangeable for parsing and for the base feature.
     */
    ADD_FLOWSHEET_READINGS(
        DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS.featureString,
        DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            // A missing id parameter becomes an empty string rather than null.
            // AddFlowsheetReadings is therefore always built, even for a link that names no
            // reading, and any check for a usable id happens wherever that value is consumed.
            return AddFlowsheetReadings(deepLink.buildNormalizedParams()["id"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ADD_FLOWSHEET_READINGS
        }
    },

    ALLERGIES(
        DeepLinkFeatureIdentifier.ALLERGIES.featureString,
        DeepLinkFeatureIdentifier.ALLERGIES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Allergies()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ALLERGIES
        }
    },

    APP_SETTINGS(DeepLinkFeatureIdentifier.APP_SETTINGS.featureString) {
        // Declares the narrower return type WPAPIActivityIdentifier.Undefined, which Kotlin allows
        // for an override. Callers going through the enum type still see the abstract method's
        // declared type, WPAPIActivityIdentifier.
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier.Undefined {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APP_SETTINGS
        }
    },

    /**
     * This is the one entry whose activity depends on validation and on the logged-in session
     * rather than only on parameter defaults. Its parsing lives in the private helper below.
     */
    APPOINTMENT_ARRIVAL_CHECKIN(
        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN.featureString,
        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN2.featureString
    ) {
        // Runs its checks in a fixed order and returns Undefined at the first failure: patient
        // index, start time, csn, and then current user and patient lookup. Only a link that
        // passes every check while a ProxyUser is current produces AppointmentArrivalCheckIn. The
        // two flag parameters never cause a failure; they only choose the arrival mechanism.
        private fun parseArrivalCheckIn(parameterMap: Map<String, String>): WPAPIActivityIdentifier {
            // A missing patientIndex becomes the sentinel -1, which the check below rejects. An
            // explicit patientIndex=-1 is rejected the same way, but any other integer, even -2,
            // passes this step and is left to getPatientAt.
            val patientIndex =
                (parameterMap["patientIndex"] ?: "-1").toInt()
            // Missing flags default to the string false. toBoolean yields true only for the text
            // true in any letter case, so values such as 1 or yes count as false.
            val isInitiatedByBeacons =
                (parameterMap["isInitiatedWithBeacons"] ?: "false").toBoolean()
            val isUserInitiated =
                (parameterMap["isUserInitiated"] ?: "false").toBoolean()

            if (patientIndex == -1) {
                return Undefined()
            }

            // The raw value is URI-decoded before DateUtil parses it as ISO_8601, so percent
            // escapes such as %3A become a colon first. A value that fails to parse yields null,
            // and the check below then returns Undefined.
            val startTime =
                DateUtil.parseDate(Uri.decode(parameterMap["startTime"]), DateUtil.DateFormatType.ISO_8601)
            if (startTime == null) {
                return Undefined()
            }

            // The csn is passed on as the raw string, with no numeric or encryption check. This
            // differs from FUTURE_APPOINTMENT_DETAILS, which inspects its CSN value.
            val csn = parameterMap["csn"]
            if (csn == null) {
                return Undefined()
            }

            // Beacons take priority over user initiation, which takes priority over geolocation.
            // With isInitiatedWithBeacons=true and isUserInitiated=true the result is
            // BLUETOOTH_BEACONS. With both flags false or absent, the result is GEOLOCATION.
            val action =
                if (isInitiatedByBeacons) WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
                else if (isUserInitiated) WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED
                else WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION

            // The session is read only after every link-level check passes. With no current user,
            // or no patient at the given index, the method falls through to the final Undefined.
            // The same link can therefore parse differently depending on whether someone is logged
            // in when it is handled.
            val user = ProxyUser.getCurrentUserOrNull()
            if (user != null) {
                val patient = user.getPatientAt(patientIndex)
                if (patient != null) {
                    return AppointmentArrivalCheckIn(csn, patient, startTime, action)
                }
            }

            return Undefined()
        }

        // Gets the parameter map once and hands it to the helper. Every rule for this entry
        // therefore lives in parseArrivalCheckIn.
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameterMap = deepLink.buildNormalizedParams()
            return parseArrivalCheckIn(parameterMap)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN
        }
    },

    APPOINTMENT_ARRIVAL_SETUP(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return AppointmentArrivalSetup()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP
        }
    },

    /**
     * The APPOINTMENTS and VISITS spellings both resolve here. Both give an AppointmentList
     * activity and the APPOINTMENTS_LIST base feature.
     */
    APPOINTMENT_LIST(
        DeepLinkFeatureIdentifier.APPOINTMENTS.featureString,
        DeepLinkFeatureIdentifier.VISITS.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return AppointmentList()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APPOINTMENTS_LIST
        }
    },

    APPOINTMENT_TICKET_DECLINE(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            // A missing ticketId becomes an empty string. AppointmentTicketDecline is built
            // regardless, so this parser never rejects a link.
            val ticketId = deepLink.buildNormalizedParams()["ticketId"] ?: ""
            return AppointmentTicketDecline(ticketId)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APPOINTMENT_TICKET_DECLINE
        }
    },

    /**
     * Returns Undefined for the activity while still naming its own base feature. The same pattern
     * holds for every entry below whose getApiActivity returns Undefined.
     */
    APP_PREFERENCES(DeepLinkFeatureIdentifier.APP_PREFERENCES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.APP_PREFERENCES
        }
    },

    ASK_QUESTION(DeepLinkFeatureIdentifier.ASK_QUESTION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return AskAQuestion()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ASK_QUESTION
        }
    },

    /**
     * Three alias spellings resolve here. None of them yields a specific activity; only the
     * ASK_QUESTIONNAIRE base feature distinguishes this entry.
     */
    ASK_QUESTIONNAIRE(
        DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE.featureString,
        DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE2.featureString,
        DeepLinkFeatureIdentifier.ASK_QUESTIONNAIRE3.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ASK_QUESTIONNAIRE
        }
    },

    AVS_PDF(DeepLinkFeatureIdentifier.AVS_PDF.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.AVS_PDF
        }
    },

    BATTERY_SAVER_SETTINGS(DeepLinkFeatureIdentifier.BATTERY_SAVER_SETTINGS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier.Undefined {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BATTERY_SAVER_SETTINGS
        }
    },

    BEDSIDE_SELF_SERVICE_TABLET_CODE(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return BedsideSelfServiceTabletCode()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BEDSIDE_SELF_SERVICE_TABLET_CODE
        }
    },

    BEDSIDE_TV_VIDEO_VISIT_INFO(DeepLinkFeatureIdentifier.BEDSIDE_TV_VIDEO_VISIT_INFO.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BEDSIDE_TV_VIDEO_VISIT_INFO
        }
    },

    /**
     * Two aliases resolve here; note that BILLING_AUTO_PAY_MODE maps to sign-up rather than to
     * BILLING_PAYMENT.
     */
    BILLING_AUTO_PAY_SIGNUP(
        DeepLinkFeatureIdentifier.BILLING_AUTO_PAY.featureString,
        DeepLinkFeatureIdentifier.BILLING_AUTO_PAY_MODE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // accountId and context each default to an empty string on their own. A link carrying
            // only accountId=7 gives BillingAutoPay with 7 and an empty context.
            val accountId = parameters["accountId"] ?: ""
            val context = parameters["context"] ?: ""
            return BillingAutoPay(accountId, context)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BILLING_AUTO_PAY_SIGNUP
        }
    },

    BILLING_CUSTOMER_SERVICE(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // This entry reads the key account, while the auto-pay and payment entries read
            // accountId. A link built with accountId for this feature therefore yields an empty
            // account.
            val account = parameters["account"] ?: ""
            val context = parameters["context"] ?: ""
            return BillingCustomerService(account, context)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
        }
    },

    /**
     * Both the details alias and the account-details mode alias land here. The activity is
     * Undefined whichever one matched.
     */
    BILLING_DETAILS(
        DeepLinkFeatureIdentifier.BILLING_DETAILS.featureString,
        DeepLinkFeatureIdentifier.BILLING_ACCOUNT_DETAILS_MODE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BILLING_DETAILS
        }
    },

    BILLING_DOCUMENT(DeepLinkFeatureIdentifier.BILLING_DOCUMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BILLING_DOCUMENT
        }
    },

    BILLING_PAYMENT(
        DeepLinkFeatureIdentifier.BILLING_PAYMENTS.featureString,
        DeepLinkFeatureIdentifier.BILLING_PAYMENTS_MODE.featureString
    ) {
        // Extracts accountId and context exactly as BILLING_AUTO_PAY_SIGNUP does, with
        // empty-string defaults. Only the resulting activity type differs.
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            val accountId = parameters["accountId"] ?: ""
            val context = parameters["context"] ?: ""
            return BillingPayment(accountId, context)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BILLING_PAYMENTS
        }
    },

    /**
     * The two summary spellings resolve to a BillingSummary activity. The base feature is
     * BILLING_ACCOUNTS_LIST rather than a summary-named type.
     */
    BILLING_SUMMARY(
        DeepLinkFeatureIdentifier.BILLING.featureString,
        DeepLinkFeatureIdentifier.BILLING2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return BillingSummary()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BILLING_ACCOUNTS_LIST
        }
    },

    BLOB_SCAN_PDF(DeepLinkFeatureIdentifier.BLOB_SCAN_PDF.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BLOB_SCAN_PDF
        }
    },

    BLUETOOTH_DEVICE_CONNECTION(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_CONNECTION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return BluetoothDeviceConnection()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BLUETOOTH_DEVICE_CONNECTION
        }
    },

    BLUETOOTH_DEVICE_DISCONNECTION(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_DISCONNECTION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            // A missing deviceId yields an empty string, so the disconnection activity is built
            // even when no device is named.
            val params = deepLink.buildNormalizedParams()
            return BluetoothDeviceDisconnection(params["deviceId"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BLUETOOTH_DEVICE_DISCONNECTION
        }
    },

    /**
     * GENERIC_MO_JUMP is shared by many entries in this enum. The base feature alone cannot tell
     * them apart; the specific activity returned by getApiActivity does that.
     */
    CARE_JOURNEYS(DeepLinkFeatureIdentifier.CARE_JOURNEYS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CareJourneys()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * Both aliases resolve here, and the base feature is CARE_TEAM_ACTIVITY.
     */
    CARE_TEAM(
        DeepLinkFeatureIdentifier.CARE_TEAM.featureString,
        DeepLinkFeatureIdentifier.CARE_TEAM2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CareTeam()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CARE_TEAM_ACTIVITY
        }
    },

    CHANGE_PASSWORD(
        DeepLinkFeatureIdentifier.CHANGE_PASSWORD.featureString,
        DeepLinkFeatureIdentifier.CHANGE_PASSWORD2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ChangePassword()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CHANGE_PASSWORD
        }
    },

    /**
     * The alias is SHORTCUT_PERSONALIZATION, not a constant named after this entry. getEnum
     * matches aliases, not entry names, so the string change-shortcuts form would find this entry
     * only if that constant holds it.
     */
    CHANGE_SHORTCUTS(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ChangeShortcuts()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SHORTCUT_PERSONALIZATION
        }
    },

    CLAIMS(DeepLinkFeatureIdentifier.CLAIMS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Claims()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    COMMUNICATION_PREFERENCES(
        DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES.featureString,
        DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CommunicationPreferences()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * Three aliases, including the linked-accounts variant, all produce the same LinkMyAccounts
     * activity. The link's parameters are not read.
     */
    COMMUNITY_MANAGE(
        DeepLinkFeatureIdentifier.COMMUNITY_MANAGE.featureString,
        DeepLinkFeatureIdentifier.COMMUNITY_MANAGE2.featureString,
        DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return LinkMyAccounts()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.COMMUNITY_MANAGE
        }
    },

    COMMUNITY_RESOURCES(DeepLinkFeatureIdentifier.COMMUNITY_RESOURCES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CommunityResources()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * Resolves to the COMMUNITY_UPDATE base feature, but there is no specific activity.
     */
    COMMUNITY_UPDATE_MY_ACCOUNTS(DeepLinkFeatureIdentifier.COMMUNITY_UPDATE_MY_ACCOUNTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.COMMUNITY_UPDATE
        }
    },

    COMPUTER_READABLE_EXPORT(DeepLinkFeatureIdentifier.COMPUTER_READABLE_EXPORT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ComputerReadableExport()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    CONTACT_LENS_PRESCRIPTION(DeepLinkFeatureIdentifier.CONTACT_LENS_PRESCRIPTION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ContactLensPrescription()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    CONTACT_VERIFICATION(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ContactVerification()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CONTACT_VERIFICATION
        }
    },

    UNIQUE_CONTACT_VERIFICATION(DeepLinkFeatureIdentifier.UNIQUE_CONTACT_VERIFICATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return UniqueContactVerification()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.UNIQUE_CONTACT_VERIFICATION
        }
    },

    CONTINUING_CARE(DeepLinkFeatureIdentifier.CONTINUING_CARE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // The continuing-care activity takes its value from the nowEncounterCSN parameter,
            // with an empty string when that parameter is absent.
            return ContinuingCare(params["nowEncounterCSN"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CONTINUING_CARE
        }
    },

    /**
     * Shares the CONTINUING_CARE base feature with the entry above, but gives Undefined as its
     * activity. The two entries differ only in what getApiActivity returns.
     */
    CONTINUING_CARE_LIST(DeepLinkFeatureIdentifier.CONTINUING_CARE_LIST.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CONTINUING_CARE
        }
    },

    COPYRIGHT(DeepLinkFeatureIdentifier.COPYRIGHT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Copyright()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.COPYRIGHT
        }
    },

    COST_CALCULATOR(DeepLinkFeatureIdentifier.COST_CALCULATOR.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CostCalculator()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    COVID_STATUS(DeepLinkFeatureIdentifier.COVID_STATUS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CovidStatus()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.COVID_STATUS
        }
    },

    CUSTOMER_SERVICE(
        DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.featureString,
        DeepLinkFeatureIdentifier.CUSTOMER_SERVICE2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return CustomerService()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GET_CUSTOMER_SERVICE
        }
    },

    /**
     * This entry and the sandbox, theme and debug entries below return Undefined and differ only
     * in their base features.
     */
    CUSTOM_MODE(DeepLinkFeatureIdentifier.CUSTOM_MODE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.CUSTOM_MODE
        }
    },

    BUTTON_SANDBOX(DeepLinkFeatureIdentifier.BUTTON_SANDBOX.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.BUTTON_SANDBOX
        }
    },

    SVG_THEME_LIBRARY(DeepLinkFeatureIdentifier.SVG_THEME_LIBRARY.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SVG_THEME_LIBRARY
        }
    },

    DEBUG_THEME_SELECTOR(DeepLinkFeatureIdentifier.DEBUG_THEME_SELECTOR.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.DEBUG_THEME_SELECTOR
        }
    },

    DAY_AT_A_GLANCE(DeepLinkFeatureIdentifier.DAY_AT_A_GLANCE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return DayAtAGlance()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * The base feature name, TEST_APPOINTMENT_MONITORING, differs from the entry name. Searching
     * by entry name alone will not find this mapping.
     */
    DEBUG_APPOINTMENT_MONITORING(DeepLinkFeatureIdentifier.DEBUG_APPOINTMENT_MONITORING.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TEST_APPOINTMENT_MONITORING
        }
    },

    DETAILED_PUSH_SETUP(DeepLinkFeatureIdentifier.DETAILED_PUSH_SETUP.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.DETAILED_PUSH_SETUP
        }
    },

    DOCUMENT_DOWNLOAD(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // dcsId, dcsExt and org each default to an empty string independently. OPEN_ATTACHMENT
            // and TIFF_ATTACHMENT extract these three keys the same way.
            return DocumentDownload(
                parameters["dcsId"] ?: "",
                parameters["dcsExt"] ?: "",
                parameters["org"] ?: ""
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.DOCUMENT_DOWNLOAD
        }
    },

    DOCUMENT_HUB(DeepLinkFeatureIdentifier.DOCUMENT_HUB.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return DocumentHub()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.DOCUMENT_HUB
        }
    },

    DRIVING_DIRECTIONS(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // Only address is defaulted to an empty string. latitude and longitude pass through as
            // nullable values, so DrivingDirections must accept null for either coordinate.
            return DrivingDirections(
                parameters["address"] ?: "",
                parameters["latitude"],
                parameters["longitude"]
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.DRIVING_DIRECTIONS
        }
    },

    ECHECKIN(DeepLinkFeatureIdentifier.ECHECKIN.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // A missing csn becomes an empty string. isCsnEncrypted is true only for the text true
            // in any case, so True gives true, while an absent or misspelled flag gives false.
            return EcheckIn(
                parameters["csn"] ?: "",
                (parameters["isCsnEncrypted"])?.toBoolean() ?: false
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ECHECKIN
        }
    },

    ECHECKIN_ADDITIONAL_STEPS(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // ecsn is preferred and csn is the fallback. The elvis operator replaces only null, so
            // a link with an empty ecsn and csn=55 still uses the empty ecsn.
            val ecsn: String = parameters["ecsn"] ?: (parameters["csn"] ?: "")
            // The flag is true only when ecsn is present and non-empty. In the example above, with
            // an empty ecsn and csn=55, the activity gets an empty string and false.
            val hasAuthSession = !parameters["ecsn"].isNullOrEmpty()
            return EcheckInAdditionalSteps(ecsn, hasAuthSession)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ECHECKIN_ADDITIONAL_STEPS
        }
    },

    EDUCATION(DeepLinkFeatureIdentifier.EDUCATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameterMap = deepLink.buildNormalizedParams()
            // Reads titleId once to decide between the general education activity and a table of
            // contents for one title.
            val titleIdParameter = parameterMap["titleId"]
            // Both an absent titleId and an empty one, as in a bare titleId=, select Education.
            // Any non-empty value selects EducationTableOfContents with that value.
            return if (titleIdParameter.isNullOrEmpty()) {
                Education()
            } else {
                EducationTableOfContents(parameterMap["titleId"] ?: "")
            }
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.EDUCATION
        }
    },

    EDUCATION_POINT(DeepLinkFeatureIdentifier.EDUCATION_POINT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // Four independent parameters, each defaulting to an empty string. Their key spellings
            // must match the link exactly as the map holds them.
            return EducationPoint(
                parameters["iedID"] ?: "",
                parameters["ltkID"] ?: "",
                parameters["ltkInstant"] ?: "",
                parameters["taskTitle"] ?: ""
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.EDUCATION_POINT
        }
    },

    EMAIL_VERIFICATION(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return EmailVerification()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.EMAIL_VERIFICATION
        }
    },

    /**
     * Four alias spellings resolve to the same Evisit activity and EVISIT base feature.
     */
    E_VISIT(
        DeepLinkFeatureIdentifier.EVISIT.featureString,
        DeepLinkFeatureIdentifier.EVISIT2.featureString,
        DeepLinkFeatureIdentifier.EVISIT3.featureString,
        DeepLinkFeatureIdentifier.EVISIT4.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Evisit()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.EVISIT
        }
    },

    EYEGLASS_PRESCRIPTION(DeepLinkFeatureIdentifier.EYEGLASS_PRESCRIPTION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return EyeglassPrescription()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    FAMILY_ACCESS(
        DeepLinkFeatureIdentifier.FAMILY_ACCESS.featureString,
        DeepLinkFeatureIdentifier.FAMILY_ACCESS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return FamilyAccess()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FAMILY_ACCESS
        }
    },

    /**
     * Three aliases resolve here. The activity is Undefined and the base feature is
     * FDI_LINK_ACTIVITY.
     */
    FDI(
        DeepLinkFeatureIdentifier.FDI.featureString,
        DeepLinkFeatureIdentifier.FDI2.featureString,
        DeepLinkFeatureIdentifier.FDI3.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FDI_LINK_ACTIVITY
        }
    },

    FEATURE_LIBRARY(DeepLinkFeatureIdentifier.FEATURE_LIBRARY.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return FeatureLibrary()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    FINANCIAL_ASSISTANCE(
        DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE.featureString,
        DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return FinancialAssistance()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FINANCIAL_ASSISTANCE
        }
    },

    FLOWSHEET_DETAILS(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // A missing episodeId becomes an empty string, so FlowsheetDetails is always built.
            return FlowsheetDetails(params["episodeId"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FLOWSHEET_DETAILS
        }
    },

    FUTURE_APPOINTMENT_DETAILS(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // ecsn wins over csn, and a link with neither gives an empty string.
            val ecsn: String = params["ecsn"] ?: (params["csn"] ?: "")
            // hasETag checks only that the ecsn key is present, so even an empty ecsn counts.
            // ECHECKIN_ADDITIONAL_STEPS instead requires a non-empty value.
            val hasETag = params["ecsn"] != null
            // An E-CSN is not numeric.  Though sometimes an E-CSN is not sent with the E-CSN parameter.
            val ecsnNotNumber = ecsn.toLongOrNull() == null

            // The second argument is true when ecsn was named or when the value does not parse as
            // a Long. csn=12345 gives false, csn=abc gives true, and a link with neither key gives
            // an empty value, which also gives true.
            return FutureAppointmentDetails(ecsn, hasETag || ecsnNotNumber)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FUTURE_APPOINTMENT
        }
    },

    GENETIC_PROFILE(DeepLinkFeatureIdentifier.GENETIC_PROFILE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return GeneticProfile()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    GOALS(DeepLinkFeatureIdentifier.GOALS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Goals()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    GROWTH_CHARTS(DeepLinkFeatureIdentifier.GROWTH_CHARTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return GrowthCharts()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    HEALTH_CONNECT_ONBOARDING(DeepLinkFeatureIdentifier.HEALTH_CONNECT_ONBOARDING.featureString) {
        // Declared to return Undefined directly. This is a covariant override like APP_SETTINGS,
        // and the Health Connect settings entry below follows the same pattern.
        override fun getApiActivity(deepLink: WebPortalDeepLink): Undefined {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_CONNECT_ONBOARDING
        }
    },

    HEALTH_CONNECT_SETTINGS(DeepLinkFeatureIdentifier.HEALTH_CONNECT_SETTINGS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): Undefined {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_CONNECT_SETTINGS
        }
    },

    HEALTH_CONNECTIONS(DeepLinkFeatureIdentifier.HEALTH_CONNECTIONS.featureString) {
        // Returns the concrete HealthConnections type. TRACK_MY_HEALTH can also produce a
        // HealthConnections activity, but it keeps its own base feature.
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier.HealthConnections {
            return HealthConnections()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_CONNECTIONS
        }

    },

    HEALTH_ISSUES(
        DeepLinkFeatureIdentifier.HEALTH_ISSUES.featureString,
        DeepLinkFeatureIdentifier.HEALTH_ISSUES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return HealthIssues()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_ISSUES
        }
    },

    HEALTH_LINKS(DeepLinkFeatureIdentifier.HEALTH_LINKS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return HealthLinks()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_LINKS
        }
    },

    /**
     * Three health-summary aliases resolve here. All of them yield HealthSummary and the
     * HEALTH_SUMMARY base feature.
     */
    HEALTH_SUMMARY(
        DeepLinkFeatureIdentifier.HEALTH_SUMMARY.featureString,
        DeepLinkFeatureIdentifier.HEALTH_SUMMARY2.featureString,
        DeepLinkFeatureIdentifier.HEALTH_SUMMARY3.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return HealthSummary()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HEALTH_SUMMARY
        }
    },

    HEALTH_REMINDERS(DeepLinkFeatureIdentifier.HEALTH_REMINDERS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return if (WebServer.currentServer == null) {
                BaseFeatureType.UNSUPPORTED
            } else if (WebServer.currentServer!!
                    .isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT)
            ) {
                BaseFeatureType.PREVENTIVE_CARE
            } else if (!WebServer.currentServer!!
                    .isFeatureAvailable(SupportedFeature.HOME_PAGE)
            ) {
                TODO.getBaseFeature()
            } else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
        }
    },

    /**
     * The alias constant is HISTORY_QNR, so the accepted spelling differs from this entry's name.
     */
    HISTORY_QUESTIONNAIRE(DeepLinkFeatureIdentifier.HISTORY_QNR.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return HistoryQuestionnaire()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.HISTORY_QUESTIONNAIRE
        }
    },

    IMMUNIZATIONS(
        DeepLinkFeatureIdentifier.IMMUNIZATIONS.featureString,
        DeepLinkFeatureIdentifier.IMMUNIZATIONS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Immunizations()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.IMMUNIZATIONS
        }
    },

    IMPLANTS(DeepLinkFeatureIdentifier.IMPLANTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Implants()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    INSURANCE_CARD(DeepLinkFeatureIdentifier.INSURANCE_CARD.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return InsuranceCard()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    INSURANCE_HUB(DeepLinkFeatureIdentifier.INSURANCE_HUB.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // A missing cvgId becomes an empty string, so InsuranceHub is built with no coverage
            // selected.
            return InsuranceHub(params["cvgId"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    INSURANCE_COVERAGE_DETAILS(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return InsuranceCoverageDetails()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    INSURANCE_SUMMARY(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return InsuranceSummary()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * There is no specific activity for this jump. Like many other entries, it uses the shared
     * GENERIC_MO_JUMP base feature.
     */
    JUMP_TO_MYCHART_CENTRAL(DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    LANGUAGE_PICKER(DeepLinkFeatureIdentifier.LANGUAGE_PICKER.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return LanguagePicker()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LANGUAGE_PICKER
        }
    },

    LEARN_MORE(DeepLinkFeatureIdentifier.LEARN_MORE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return LearnMore()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * This entry and the legacy entries below all return Undefined. Each has its own base feature,
     * and LEGACY_INSURANCE_CARDS uses the differently named INSURANCE_LEGACY.
     */
    LEGACY_GENERAL_QUESTIONNAIRE(DeepLinkFeatureIdentifier.LEGACY_GENERAL_QNR.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LEGACY_GENERAL_QUESTIONNAIRE
        }
    },

    LEGACY_GET_MEDICAL_ADVICE(DeepLinkFeatureIdentifier.LEGACY_MEDICAL_ADVICE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LEGACY_GET_MEDICAL_ADVICE
        }
    },

    LEGACY_INSURANCE_CARDS(DeepLinkFeatureIdentifier.LEGACY_INSURANCE_CARDS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.INSURANCE_LEGACY
        }
    },

    LEGACY_MESSAGE_DETAIL(DeepLinkFeatureIdentifier.LEGACY_MESSAGE_DETAILS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LEGACY_MESSAGE_DETAIL
        }
    },

    LEGACY_SEND_CUSTOMER_SERVICE_MESSAGE(DeepLinkFeatureIdentifier.LEGACY_CUSTOMER_SERVICE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LEGACY_GET_CUSTOMER_SERVICE
        }
    },

    LEGACY_TRACK_MY_HEALTH(DeepLinkFeatureIdentifier.LEGACY_TRACK_MY_HEALTH.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LEGACY_TRACK_MY_HEALTH
        }
    },

    /**
     * Both letter aliases give the Letters activity and the LETTERS base feature.
     */
    LETTERS(
        DeepLinkFeatureIdentifier.LETTERS.featureString,
        DeepLinkFeatureIdentifier.LETTERS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Letters()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LETTERS
        }
    },

    LOCATION_FINDER(
        DeepLinkFeatureIdentifier.LOCATION_FINDER.featureString,
        DeepLinkFeatureIdentifier.LOCATION_FINDER2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return LocationFinder()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LOCATION_FINDER
        }
    },

    LOCATION_FINDER_RESULTS(DeepLinkFeatureIdentifier.LOCATION_FINDER_RESULTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // termId and searchString stay nullable with no empty-string default.
            // PROVIDER_FINDER_RESULTS handles the same two keys identically.
            return LocationFinderResults(params["termId"], params["searchString"])
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LOCATION_FINDER_RESULTS
        }
    },

    /**
     * A switch-organization link resolves to the same entry as logout, so both give the LOGOUT
     * base feature and an Undefined activity.
     */
    LOGOUT(
        DeepLinkFeatureIdentifier.LOGOUT.featureString,
        DeepLinkFeatureIdentifier.SWITCH_ORG.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LOGOUT
        }
    },

    /**
     * Although it is a separate entry with its own alias, sign-up also reports the LOGOUT base
     * feature.
     */
    GOTO_SIGNUP(DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.LOGOUT
        }
    },

    MANAGE_LINKED_DEVICES(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ManageLinkedDevices()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * The EDUCATION_QUESTION alias routes here rather than to EDUCATION. That makes it a
     * medical-advice activity with the GET_MEDICAL_ADVICE base feature.
     */
    MEDICAL_ADVICE(
        DeepLinkFeatureIdentifier.MEDICAL_ADVICE.featureString,
        DeepLinkFeatureIdentifier.EDUCATION_QUESTION.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return MedicalAdvice()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GET_MEDICAL_ADVICE
        }
    },

    MEDICARE_PRESCRIPTION_PAY_PLAN(DeepLinkFeatureIdentifier.MEDICARE_PRESCRIPTION_PAY_PLAN.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return MedicarePrescriptionPayPlan()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    MEDICATIONS(
        DeepLinkFeatureIdentifier.MEDICATIONS.featureString,
        DeepLinkFeatureIdentifier.MEDICATIONS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Medications()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MEDICATIONS_LIST
        }
    },

    MESSAGES(
        DeepLinkFeatureIdentifier.MESSAGES.featureString,
        DeepLinkFeatureIdentifier.MESSAGES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Messages()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MESSAGES_LIST
        }
    },

    MESSAGE_DETAIL(
        DeepLinkFeatureIdentifier.MESSAGE_DETAILS.featureString,
        DeepLinkFeatureIdentifier.MESSAGE_DETAILS2.featureString,
        DeepLinkFeatureIdentifier.CONVERSATION_DETAILS.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()

            // id takes priority and mid is the fallback. With id=4 and mid=9 the result is 4, with
            // only mid=9 it is 9, and with neither it is an empty string.
            val mid: String =
                if (params["id"] == null) (params["mid"] ?: "") else (params["id"] ?: "")
            return MessageDetails(mid)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MESSAGE_DETAIL
        }
    },

    /**
     * This entry takes the ACCOUNT_SETTINGS2 and ACCOUNT_SETTINGS3 aliases, while ACCOUNT_SETTINGS
     * keeps the first spelling. Which entry a settings link reaches therefore depends on the exact
     * alias it uses.
     */
    MOBILE_ACCOUNT_SETTINGS(
        DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS2.featureString,
        DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS3.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MOBILE_ACCOUNT_SETTINGS
        }
    },

    /**
     * There is no specific activity for the app review link; only the MOBILE_APP_REVIEW base
     * feature identifies it.
     */
    MOBILE_APP_REVIEW(DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MOBILE_APP_REVIEW
        }
    },

    /**
     * The alias is PERSONALIZE. It yields a Personalize activity and the PERSONALIZE base feature.
     */
    MOBILE_PERSONALIZE(DeepLinkFeatureIdentifier.PERSONALIZE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Personalize()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PERSONALIZE
        }
    },

    MOBILE_VERIFICATION(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return MobileVerification()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MOBILE_VERIFICATION
        }
    },

    MY_DOCUMENTS(
        DeepLinkFeatureIdentifier.MY_DOCUMENTS.featureString,
        DeepLinkFeatureIdentifier.MY_DOCUMENTS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return MyDocuments()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MY_DOCUMENTS
        }
    },

    MYCHART_HOME(DeepLinkFeatureIdentifier.MYCHART_HOME.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    MYCHART_NOW_HOME(
        DeepLinkFeatureIdentifier.MYCHART_NOW_HOME.featureString,
        DeepLinkFeatureIdentifier.MYCHART_NOW_HOME2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return MyChartNowHome()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.MYCHART_NOW_HOME
        }
    },

    /**
     * The alias is NATIVE_EXTERNAL_PAYMENT, and the base feature is EXTERNAL_PAYMENT_WINDOW.
     * Neither name matches this entry's name.
     */
    NATIVE_EXTERNAL_PAYMENTS(DeepLinkFeatureIdentifier.NATIVE_EXTERNAL_PAYMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.EXTERNAL_PAYMENT_WINDOW
        }
    },

    NOTIFICATION_PREFERENCES(DeepLinkFeatureIdentifier.NOTIFICATION_PREFERENCES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.NOTIFICATION_PREFERENCES
        }
    },

    ONDEMANDTELEHEALTH(
        DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH.featureString,
        DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // rfvId is preferred and selRfvId is the fallback. If both are absent, null reaches
            // OnDemandVideoVisit, since no empty-string default is applied here.
            return OnDemandVideoVisit(params["rfvId"] ?: params["selRfvId"])
        }

        // The base feature is QUICKSCHEDULE, not a telehealth-named type, even though the activity
        // is OnDemandVideoVisit.
        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.QUICKSCHEDULE
        }
    },

    ONMYWAY(
        DeepLinkFeatureIdentifier.ON_MY_WAY.featureString,
        DeepLinkFeatureIdentifier.ON_MY_WAY2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return OnMyWay()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ONMYWAY
        }
    },

    /**
     * Builds its attachment activity from the same three keys and defaults as DOCUMENT_DOWNLOAD.
     */
    OPEN_ATTACHMENT(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            return OpenAttachment(
                parameters["dcsId"] ?: "",
                parameters["dcsExt"] ?: "",
                parameters["org"] ?: ""
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.OPEN_ATTACHMENT
        }
    },

    OPEN_URL(DeepLinkFeatureIdentifier.OPEN_URL.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.OPEN_URL
        }
    },

    ORGAN_DONOR(DeepLinkFeatureIdentifier.ORGAN_DONOR.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return OrganDonor()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.ORGAN_DONOR
        }
    },

    /**
     * Unlike the UNSUPPORTED entry, this one has an alias, so getEnum does find it. It still
     * reports the UNSUPPORTED base feature and an Undefined activity.
     */
    ORG_SELECT(DeepLinkFeatureIdentifier.ORG_SELECT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.UNSUPPORTED
        }
    },

    /**
     * Three paperless-billing spellings resolve here. The base feature is PAPERLESS_STATEMENTS.
     */
    PAPERLESS_PREFERENCES(
        DeepLinkFeatureIdentifier.PAPERLESS_BILLING.featureString,
        DeepLinkFeatureIdentifier.PAPERLESS_BILLING2.featureString,
        DeepLinkFeatureIdentifier.PAPERLESS_BILLING3.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PaperlessPreferences()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PAPERLESS_STATEMENTS
        }
    },

    PASSKEY_MANAGEMENT(DeepLinkFeatureIdentifier.PASSKEY_MANAGEMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PASSKEY_MANAGEMENT
        }
    },

    /**
     * Six aliases, covering past appointments, admissions and their notes variants, share this
     * entry. The parser then chooses between notes and AVS.
     */
    PAST_APPOINTMENT(
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT2.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT3.featureString,
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
        DeepLinkFeatureIdentifier.PAST_ADMISSION.featureString,
        DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // The notes view is chosen when the normalized feature is exactly visitsummary/notes,
            // or when the submode check below succeeds. For example, a visitsummary/notes link
            // gives AppointmentNotes even without a submode.
            var isMatch = (deepLink.getNormalizedFeature() == "visitsummary/notes")
            // This comparison is case-sensitive, so submode=notes selects notes while
            // submode=Notes does not. The or operator means either condition alone is enough.
            isMatch = isMatch or ("notes".equals(parameters["submode"], ignoreCase = false))
            // Both branches take the dat parameter, defaulting to an empty string. Only the
            // activity type differs.
            return if (isMatch) AppointmentNotes(parameters["dat"] ?: "") else AppointmentAVS(parameters["dat"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PAST_APPOINTMENT
        }
    },

    PATIENT_ESTIMATES(
        DeepLinkFeatureIdentifier.PATIENT_ESTIMATES.featureString,
        DeepLinkFeatureIdentifier.PATIENT_ESTIMATES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PatientEstimates()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PATIENT_ESTIMATES
        }
    },

    /**
     * The estimate-details alias and the mode alias both resolve here. Both give an Undefined
     * activity.
     */
    PATIENT_ESTIMATES_DETAILS(
        DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS.featureString,
        DeepLinkFeatureIdentifier.PATIENT_ESTIMATE_DETAILS_MODE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PATIENT_ESTIMATE_DETAILS
        }
    },

    PATIENT_FACING_INTEROPS(DeepLinkFeatureIdentifier.PATIENT_FACING_INTEROPS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PatientFacingInterops()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PATIENT_FACING_INTEROPS
        }
    },

    PERSONAL_INFORMATION(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PersonalInformation()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.NOTIFICATION_PREFERENCES
        }
    },

    PHARMACY_SEARCH(DeepLinkFeatureIdentifier.PHARMACY_SEARCH.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PharmacySearch()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PHARMACY_SEARCH
        }
    },

    PREGNANCY_HUB_ENROLL(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PregnancyHubEnroll()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PREGNANCY_HUB_ENROLL
        }
    },

    /**
     * Four aliases, including the auto-pay and payment spellings, produce the single
     * PremiumBilling activity. Those spellings do not reach the BILLING_AUTO_PAY_SIGNUP or
     * BILLING_PAYMENT entries.
     */
    PREMIUM_BILLING(
        DeepLinkFeatureIdentifier.PREMIUM_BILLING.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING2.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING_AUTO_PAY.featureString,
        DeepLinkFeatureIdentifier.PREMIUM_BILLING_PAYMENT.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PremiumBilling()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PREMIUM_BILLING
        }
    },

    PRESCRIPTION_MESSAGE(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // The medication parameter defaults to an empty string for the PharmacyMessage
            // activity.
            return PharmacyMessage(params["medication"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PRESCRIPTION_MESSAGE
        }
    },

    PREVENTIVE_CARE(DeepLinkFeatureIdentifier.PREVENTIVE_CARE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return PreventiveCare()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PREVENTIVE_CARE
        }
    },

    PROVIDER_DETAILS(DeepLinkFeatureIdentifier.PROVIDER_DETAILS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // The flag is true only for the text true in any case. An absent flag or a value such
            // as yes gives false, and unlike TEST_RESULT_DETAILS the id's numeric form is not
            // considered.
            val isIdEncrypted =
                (params["isIdEncrypted"])?.toBoolean() ?: false
            // The id and h2g_org_id keys default to empty strings, so ProviderDetails is always
            // built.
            return ProviderDetails(
                params["id"] ?: "",
                isIdEncrypted,
                params["h2g_org_id"] ?: ""
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PROVIDER_DETAILS
        }
    },

    PROVIDER_FINDER(
        DeepLinkFeatureIdentifier.PROVIDER_FINDER.featureString,
        DeepLinkFeatureIdentifier.PROVIDER_FINDER2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ProviderFinder()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PROVIDER_FINDER
        }
    },

    PROVIDER_FINDER_RESULTS(DeepLinkFeatureIdentifier.PROVIDER_FINDER_RESULTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // Passes termId and searchString through as nullable values, as
            // LOCATION_FINDER_RESULTS does.
            return ProviderFinderResults(params["termId"], params["searchString"])
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PROVIDER_FINDER_RESULTS
        }
    },

    PROXY_CONFIRMATION(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ProxyConfirmation()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.PROXY_CONFIRMATION
        }
    },

    RESEARCH_STUDIES(DeepLinkFeatureIdentifier.RESEARCH_STUDIES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ResearchStudies()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * Both questionnaire-list aliases give the Questionnaires activity. Single questionnaire links
     * resolve to ASK_QUESTIONNAIRE instead.
     */
    QUESTIONNAIRES(
        DeepLinkFeatureIdentifier.QUESTIONNAIRES.featureString,
        DeepLinkFeatureIdentifier.QUESTIONNAIRES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Questionnaires()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.QUESTIONNAIRES
        }
    },

    REFERRALS(DeepLinkFeatureIdentifier.REFERRALS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Referrals()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    REFILL_PREFERENCES(DeepLinkFeatureIdentifier.REFILL_PREFERENCES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return RefillPreferences()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.REFILL_PREFERENCES
        }
    },

    REIMBURSEMENT_REQUEST(DeepLinkFeatureIdentifier.REIMBURSEMENT_REQUEST.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ReimbursementRequest()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    REPORT_VIEWER(DeepLinkFeatureIdentifier.REPORT_VIEWER.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // The reportMnemonic parameter defaults to an empty string. The base feature is the
            // shared GENERIC_MO_JUMP.
            return ReportViewer(params["reportMnemonic"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    SAFETY_PLAN(DeepLinkFeatureIdentifier.SAFETY_PLAN.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return SafetyPlan()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    /**
     * General, request and direct scheduling aliases all resolve here. The workflow parameter then
     * decides between ticket scheduling and general scheduling.
     */
    SCHEDULING(
        DeepLinkFeatureIdentifier.SCHEDULING.featureString,
        DeepLinkFeatureIdentifier.REQUEST_SCHEDULE.featureString,
        DeepLinkFeatureIdentifier.DIRECT_SCHEDULE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // Lowercasing uses Locale.US, so the result does not depend on the device locale. The
            // case-sensitive comparison below therefore accepts any letter case of ticket.
            val workflow = parameters["workflow"]?.lowercase(Locale.US)

            // workflow=Ticket or TICKET selects AppointmentTicketScheduling with tktId, defaulting
            // to an empty string. A missing workflow or any other value selects Scheduling.
            return if ("ticket".equals(
                    workflow,
                    ignoreCase = false
                )
            ) AppointmentTicketScheduling(parameters["tktId"] ?: "") else Scheduling()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.WEB_SCHEDULE_APPOINTMENT
        }
    },

    SCHEDULING_TICKETS(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return SchedulingTickets()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SCHEDULING_TICKETS
        }
    },

    SCHEDULING_PREFERENCES(DeepLinkFeatureIdentifier.SCHEDULING_PREFERENCES.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return SchedulingPreferences()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SCHEDULING_PREFERENCES
        }
    },

    SCREENING(DeepLinkFeatureIdentifier.SCREENING.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SCREENING
        }
    },

    SHARE_EVERYWHERE(
        DeepLinkFeatureIdentifier.SHARE_EVERYWHERE.featureString,
        DeepLinkFeatureIdentifier.SHARE_EVERYWHERE2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ShareEverywhere()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SHARE_EVERYWHERE
        }
    },

    SHARING_HUB(
        DeepLinkFeatureIdentifier.SHARING_HUB.featureString,
        DeepLinkFeatureIdentifier.SHARING_HUB2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return SharingHub()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    START_VIDEO_VISIT(DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // The CSN is taken exactly as in FUTURE_APPOINTMENT_DETAILS: ecsn first, then csn,
            // then an empty string.
            val ecsn: String = params["ecsn"] ?: (params["csn"] ?: "")
            val hasETag = params["ecsn"] != null
            // An E-CSN is not numeric.  Though sometimes an E-CSN is not sent with the E-CSN parameter.
            val ecsnNotNumber = ecsn.toLongOrNull() == null

            // csn=12345 gives false, while any ecsn key or a non-numeric value gives true. The
            // activity is StartVideoVisit, but the base feature below is FUTURE_APPOINTMENT.
            return StartVideoVisit(ecsn, hasETag || ecsnNotNumber)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.FUTURE_APPOINTMENT
        }
    },

    /**
     * The symptom-checker alias and its mode alias both resolve here, with the SYMPTOMCHECKER base
     * feature.
     */
    SYMPTOM_CHECKER(
        DeepLinkFeatureIdentifier.SYMPTOM_CHECKER.featureString,
        DeepLinkFeatureIdentifier.SYMPTOM_CHECKER_MODE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return SymptomChecker()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.SYMPTOMCHECKER
        }
    },

    TEST_ERROR_PAGE(DeepLinkFeatureIdentifier.TEST_ERROR_PAGE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TEST_ERROR_PAGE
        }
    },

    TEST_ERROR_OLD_PAGE(DeepLinkFeatureIdentifier.TEST_ERROR_OLD_PAGE.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TEST_ERROR_OLD_PAGE
        }
    },

    TEST_RESULT_DETAILS(
        DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL.featureString,
        DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            val orderId = params["orderId"] ?: ""
            // The flag parses case-insensitively, so an absent flag gives false.
            val isEncrypted = (params["isOrderIdEncrypted"])?.toBoolean() ?: false
            // An encrypted orderId is not numeric.
            val orderIdNotNumber = orderId.toLongOrNull() == null

            // Either signal marks the id as encrypted: orderId=42 with no flag gives false,
            // orderId=x9 gives true, and a missing orderId gives an empty string, which does not
            // parse, so true.
            return TestResultDetails(orderId, isEncrypted || orderIdNotNumber)
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TEST_RESULTS_DETAIL
        }
    },

    TEST_RESULTS(
        DeepLinkFeatureIdentifier.TEST_RESULTS.featureString,
        DeepLinkFeatureIdentifier.TEST_RESULTS2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return TestResults()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TEST_RESULTS_LIST
        }
    },

    TIFF_ATTACHMENT(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()

            // Uses the same dcsId, dcsExt and org extraction as the other attachment and document
            // entries.
            return TiffAttachment(
                params["dcsId"] ?: "",
                params["dcsExt"] ?: "",
                params["org"] ?: ""
            )
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TIFF_ATTACHMENT
        }
    },

    TODO(
        DeepLinkFeatureIdentifier.TODO.featureString,
        DeepLinkFeatureIdentifier.TODO_OVERDUE.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val overdue = deepLink.buildNormalizedParams()["overdue"]
            return if ((overdue ?: "") == "true") ToDoOverdue() else ToDo()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.TODO)) {
                BaseFeatureType.TODO
            } else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
        }
    },

    TODO_CHANGE(
        DeepLinkFeatureIdentifier.TODO_CHANGES.featureString,
        DeepLinkFeatureIdentifier.TODO_CHANGES2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ToDoChanges()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.TODO)) {
                BaseFeatureType.TODO_CHANGE
            } else {
                BaseFeatureType.HEALTH_REMINDERS_LIST
            }
        }
    },

    TODO_CHANGE_DETAILS(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val params = deepLink.buildNormalizedParams()
            // changeId and changeDAT each default to an empty string independently.
            return ToDoChangeDetails(params["changeId"] ?: "", params["changeDAT"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TODO_CHANGE_DETAIL
        }
    },

    TODO_LINK_TASK(DeepLinkFeatureIdentifier.TODO_LINK_TASK.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val parameters = deepLink.buildNormalizedParams()
            // ltkID and ltkInstant use the same key spellings as EDUCATION_POINT, with
            // empty-string defaults.
            return ToDoLinkTask(parameters["ltkID"] ?: "", parameters["ltkInstant"] ?: "")
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TODO_LINK_TASK
        }
    },

    TODO_MANAGE_REMINDERS(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ToDoManageReminders()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TODO_MANAGE_REMINDERS
        }
    },

    TODO_PROGRESS(DeepLinkFeatureIdentifier.TODO_PROGRESS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return ToDoProgress()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TODO_PROGRESS
        }
    },

    /**
     * Like ORG_SELECT, getEnum finds this entry through its alias, but it reports the UNSUPPORTED
     * base feature and an Undefined activity.
     */
    TOKEN_LOGIN(DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.UNSUPPORTED
        }
    },

    TRACK_MY_HEALTH(
        DeepLinkFeatureIdentifier.TRACK_MY_HEALTH.featureString,
        DeepLinkFeatureIdentifier.TRACK_MY_HEALTH2.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            // Only the exact value connection-list switches to HealthConnections, so any other
            // case or spelling gives TrackMyHealth. The base feature stays TRACK_MY_HEALTH either
            // way.
            if (deepLink.buildNormalizedParams()["workflow"] == "connection-list") {
                return HealthConnections()
            }

            return TrackMyHealth()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TRACK_MY_HEALTH
        }
    },


    TRENDS_DASHBOARD(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return TrendsDashboard()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    TWO_FACTOR_OPT_IN_TOTP(DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.TWO_FACTOR_OPT_IN_TOTP
        }
    },

    UPCOMING_ORDERS(DeepLinkFeatureIdentifier.UPCOMING_ORDERS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return UpcomingOrders()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.UPCOMING_ORDERS
        }
    },

    VIDEO_VISIT_PARTICIPANTS(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return VideoVisitParticipants()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.GENERIC_MO_JUMP
        }
    },

    WAITING_LISTS(DeepLinkFeatureIdentifier.WAITING_LISTS.featureString) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return WaitingLists()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.WAITING_LISTS
        }
    },

    /**
     * This is the last entry, and the semicolon after it ends the list. Entries added after it
     * must come before that semicolon, and their position affects getEnum's match order.
     */
    WELCOME_WIZARD(
        DeepLinkFeatureIdentifier.WELCOME_WIZARD.featureString,
        DeepLinkFeatureIdentifier.WELCOME_WIZARD_JUMP.featureString
    ) {
        override fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            return Undefined()
        }

        override fun getBaseFeature(): BaseFeatureType {
            return BaseFeatureType.WELCOME_WIZARD
        }
    };

    // END REPLICATED ENUMS FROM DeepLinkFeatureIdentifier

    val values: Array<out String>? = values

    /**
     * Returns the first alias, or null for an entry declared with none, such as UNSUPPORTED. For
     * APPOINTMENT_LIST, for example, this is the APPOINTMENTS constant's string, not VISITS.
     */
    val featureString: String?
        get() = if (values.isNullOrEmpty()) null else values[0]

    /**
     * Builds the activity identifier for a link already known to belong to this entry.
     * Implementations read parameters from the link but do not recheck the feature string.
     */
    open abstract fun getApiActivity(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier

    open abstract fun getBaseFeature(): BaseFeatureType

    companion object {
        @JvmStatic
        fun getEnum(feature: String?): MyChartActivityIdentifiers? {
            // Inside the companion, values() is the enum's list of all entries. identifier.values,
            // by contrast, is the per-entry alias array.
            for (identifier in values()) {
                if (identifier.values != null) {
                    for (value in identifier.values) {
                        // The comparison goes through TextUtil.equalsIgnoreCase, and the first hit
                        // returns immediately. Later entries with the same alias are never
                        // reached.
                        if (TextUtil.equalsIgnoreCase(value, feature)) {
                            return identifier
                        }
                    }
                }
            }
            // Reached only when no alias of any entry matched, including when no entry has any
            // aliases at all.
            return null
        }
    }
}
