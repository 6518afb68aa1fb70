package epic.mychart.android.library.api.general

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.shared.IWPPerson
import epic.mychart.android.library.general.PatientAccess
import epic.mychart.android.library.messages.MessagesActivity
import epic.mychart.android.library.utilities.DateUtil
import epic.mychart.android.library.utilities.TextUtil
import java.io.Serializable
import java.util.Date
import java.util.HashMap
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties

/**
 * feature is nullable so that an identifier can exist without a deep link; every deepLinkUrl in
 * this class checks it before using featureString, and a null feature yields a null URL.
 */
sealed class WPAPIActivityIdentifier(val feature: DeepLinkFeatureIdentifier?) : Serializable {
    /**
     * Returns the deep link URL for this identifier,
     * or null if the feature isn't valid in a deep link.
     */
    open fun deepLinkUrl(): String? {
        // Only Undefined passes null to this constructor here, so it is the one case shown that
        // returns null from the base implementation.
        if (feature == null) {
            return null
        }
        return "epichttp://" + feature.featureString
    }

    /**
     * This override checks only the identifier's associated variables,
     * not the identifier itself
     */
    override fun equals(other: Any?): Boolean {
        // A non-identifier or null argument fails here before any reflection runs.
        val otherIdentifier = other as? WPAPIActivityIdentifier ?: return false
        // declaredMemberProperties lists only the properties declared on the concrete subclass, so
        // the inherited feature property is not compared; with kotlin.reflect.full this needs the
        // Kotlin reflection library at run time.
        for (property in this::class.declaredMemberProperties) {
            // The class match is tested inside the loop, before any property is read from the
            // other object, so the getter is never called on an object of an unrelated subclass.
            if (!this::class.isInstance(otherIdentifier)) {
                return false
            }
            // The cast lets the subclass property getter be applied to a value typed as the sealed
            // base; it only holds because the isInstance check above has passed.
            @Suppress("UNCHECKED_CAST")
            val memberProperty = property as KProperty1<WPAPIActivityIdentifier, *>
            // The values are read through the current getters, so a later change to a var such as
            // isCsnEncrypted changes the result of equals.
            val value = memberProperty.get(this)
            val otherValue = memberProperty.get(otherIdentifier)
            // Two values match if equals says so or if their toString text matches; with value
            // null the safe call gives null, which is not true, so two nulls still match because
            // both print "null".
            if (value?.equals(otherValue) != true && value.toString() != otherValue.toString()) {
                return false
            }
        }
        // Reached once every declared property has passed both the class check and the value
        // check.
        return true
    }

    /**
     * With a null feature, deepLinkUrl on this class returns null.
     */
    class Undefined : WPAPIActivityIdentifier(null)
    class AccountDeactivation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION)
    class AccountSettings : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS)
    class AddFlowsheetReadings(val episodeId: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString + buildQuery(mapOf("id" to episodeId))
            }
            return null
        }
    }

    class Allergies : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ALLERGIES)

    /**
     * Required parameters:
     * - csn: The CSN of the appointment.
     * - person: The person associated with the appointment.
     * - appointmentTime: The start time of the appointment corresponding to `csn`.
     * - selfArrivalMechanism: How the arrival was initiated.
     */
    class AppointmentArrivalCheckIn(val csn: String,
                                    val person: IWPPerson,
                                    val appointmentTime: Date,
                                    val selfArrivalMechanism: WPAppointmentSelfArrivalMechanism
    ) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN
    ) {

        /**
         * Builds the check-in query; the map is empty when the person is not a PatientAccess, and
         * buildQuery then contributes an empty string, so the URL has no query at all.
         */
        private fun buildParams(): Map<String, String> {
            // patientIndex is read only from PatientAccess, so any other IWPPerson implementation
            // yields no parameters.
            val patientAccess = person as? PatientAccess ?: return HashMap()
            // The appointment start is formatted with DateUtil's ISO_8601 format type and passed
            // through Uri.encode here, before buildQuery encodes each map value again.
            val startTime = DateUtil.formatDate(null, appointmentTime, DateUtil.DateFormatType.ISO_8601)
            val encodedStartTime = Uri.encode(startTime)
            val patientIndex = patientAccess.patientIndex

            // mapOf keeps insertion order, so the query lists csn, startTime, patientIndex and the
            // two flags in this order.
            return mapOf(
                    "csn" to csn,
                    "startTime" to encodedStartTime,
                    "patientIndex" to "$patientIndex",
                    "isInitiatedWithBeacons" to "${selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS}",
                    "isUserInitiated" to "${selfArrivalMechanism == WPAppointmentSelfArrivalMechanism.USER_INITIATED}"
            )
        }

        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // Calls buildParams each time, so the URL reflects the current appointmentTime and
                // person.
                return "epichttp://" + feature.featureString + buildQuery(buildParams())
            }
            return null
        }
    }

    class AppointmentArrivalSetup : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP
    )

    /**
     * Uses the PAST_APPOINTMENT feature, the same feature as AppointmentNotes.
     */
    class AppointmentAVS(val dat: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // For dat "D1" the result ends with "?dat=D1".
                return "epichttp://" + feature.featureString + buildQuery(mapOf("dat" to dat))
            }
            return null
        }
    }

    /**
     * Shares PAST_APPOINTMENT with AppointmentAVS and differs from it only by the extra submode
     * parameter in its URL.
     */
    class AppointmentNotes(val dat: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.PAST_APPOINTMENT
    ) {
        override fun deepLinkUrl(): String? {
            // The AVS URL already carries "?dat=...", so the extra parameter is joined with "&";
            // for dat "D1" the result ends with "?dat=D1&submode=notes".
            return AppointmentAVS(dat).deepLinkUrl() + "&submode=notes"
        }
    }

    class AppointmentList : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENTS)
    /**
     * Uses the SCHEDULING feature, like Scheduling, but always adds workflow=ticket and the ticket
     * ID.
     */
    class AppointmentTicketScheduling(val ticketId: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.SCHEDULING
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // For ticketId "T9" the query is "?workflow=ticket&tktId=T9".
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("workflow" to "ticket", "tktId" to ticketId))
            }
            return null
        }
    }

    class AskAQuestion : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ASK_QUESTION)
    /**
     * Both arguments may be null; a null becomes an empty string, so the parameter is still sent
     * with no value.
     */
    class BillingAutoPay(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.BILLING_AUTO_PAY
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // With accountId null and context "C" the result ends with "?ID=&context=C".
                return StringBuilder()
                    .append("epichttp://")
                    .append(feature.featureString)
                    .append(
                        buildQuery(
                            mapOf("ID" to (accountId ?: ""), "context" to (context ?: ""))
                        )
                    )
                    .toString()
            }
            return null
        }
    }

    /**
     * Both values are required and passed to buildQuery unchanged except for percent-encoding,
     * under the keys account and context.
     */
    class BillingCustomerService(val encryptedAccountId: String, val encryptedBillingContext: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("account" to encryptedAccountId, "context" to encryptedBillingContext))
            }
            return null
        }
    }

    /**
     * Deeplinks to the main billing screen.
     * For the bills and payments page, see [WPAPIActivityIdentifier.BillingPayment]
     */
    class BillingSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING)

    /**
     * Builds its URL in the same way as BillingAutoPay, with ID and context keys and null turned
     * into an empty value, but targets the BILLING_PAYMENTS feature.
     */
    class BillingPayment(val accountId: String?, val context: String?) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.BILLING_PAYMENTS
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return StringBuilder()
                    .append("epichttp://")
                    .append(feature.featureString)
                    .append(
                        buildQuery(
                            mapOf("ID" to (accountId ?: ""), "context" to (context ?: ""))
                        )
                    )
                    .toString()
            }
            return null
        }
    }

    class CareTeam : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_TEAM)

    class ChangePassword : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CHANGE_PASSWORD)

    class ChangeShortcuts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION)

    class Claims : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CLAIMS)
    class ContactVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION)
    /**
     * The encounter CSN is sent under the key nowEncounterCSN.
     */
    class ContinuingCare(val encounterCsn: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.CONTINUING_CARE
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("nowEncounterCSN" to encounterCsn))
            }
            return null
        }
    }

    class CovidStatus : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COVID_STATUS)
    class CustomerService : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE)
    class DocumentHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_HUB)

    /**
     * isCsnEncrypted defaults to true here, unlike FutureAppointmentDetails and StartVideoVisit,
     * which default to false; it is a var, so the flag can change after construction.
     */
    class EcheckIn(val csn: String, var isCsnEncrypted: Boolean = true) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.ECHECKIN
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // For csn "123" with the default flag the query is "?csn=123&isCsnEncrypted=true".
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))
            }
            return null
        }
    }

    class Education : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION)

    /**
     * Only iedId is required; the three optional task fields are sent as empty values when null.
     */
    class EducationPoint(
        val iedId: String,
        val taskId: String?,
        val taskInstant: String?,
        val taskTitle: String?
    ) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.EDUCATION_POINT
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                // With only iedId "I1" set the query is "?iedID=I1&ltkID=&ltkInstant=&taskTitle=",
                // because every key is always present.
                return StringBuilder()
                    .append("epichttp://")
                    .append(feature.featureString)
                    .append(
                        buildQuery(
                            mapOf(
                                "iedID" to iedId,
                                "ltkID" to (taskId ?: ""),
                                "ltkInstant" to (taskInstant ?: ""),
                                "taskTitle" to (taskTitle ?: "")
                            )
                        )
                    )
                    .toString()
            }
            return null
        }
    }

    class EmailVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION)
    class Evisit : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EVISIT)
    class FamilyAccess : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FAMILY_ACCESS)
    class FinancialAssistance : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE)
    /**
     * Unlike EcheckIn, the encryption flag is not sent as its own parameter; it chooses the key
     * under which the csn is sent.
     */
    class FutureAppointmentDetails(val csn: String, var isCsnEncrypted: Boolean = false) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT
    ) {
        override fun deepLinkUrl(): String? {
            // true selects key "ecsn" and false selects "csn"; for csn "42" and true the query is
            // "?ecsn=42".
            val param = if (isCsnEncrypted) { "ecsn" } else { "csn" }

            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf(param to csn))
            }
            return null
        }
    }

    class HealthIssues : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_ISSUES)
    class HealthSummary : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_SUMMARY)
    class HistoryQuestionnaire : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HISTORY_QNR)
    class Immunizations : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMMUNIZATIONS)
    class InsuranceCard : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_CARDS)
    class InsuranceCoverageDetails : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS)
    class Letters : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LETTERS)
    class LinkMyAccounts : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE)
    class MedicalAdvice : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICAL_ADVICE)
    class Medications : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICATIONS)
    class Messages : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGES)

    /**
     * Required Parameters:
     * - messageId: The ID of the message desired.
     */
    class MessageDetails(val messageId: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.MESSAGE_DETAILS
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf(MessagesActivity.MESSAGE_ID_KEY to messageId))
            }
            return null
        }
    }

    class MobileVerification : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION)
    class MyChartNowHome : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME)
    class MyDocuments : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_CENTER)

    /**
     * Optional parameters:
     * - reasonForVisitId: A `String` representing the reason for visit ID.
     * [reasonForVisitId] can be left `null`, in which case
     * no reason for visit ID is selected.
     */
    class OnDemandVideoVisit(val reasonForVisitId: String?) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH
    ) {
        /**
         * The query is built before the feature check, but it is only used when a feature is
         * present.
         */
        override fun deepLinkUrl(): String? {
            // When TextUtil.isEmpty reports the ID empty, no query is added and the URL ends at
            // the feature string.
            val query = if (TextUtil.isEmpty(reasonForVisitId)) { "" } else {
                // The same ID is sent twice, under rfvId and under selRfvId; for "R5" the query is
                // "?rfvId=R5&selRfvId=R5".
                buildQuery(mapOf("rfvId" to reasonForVisitId!!, "selRfvId" to reasonForVisitId!!))
            }
            if (feature != null) {
                return "epichttp://" + feature.featureString + query
            }
            return null
        }
    }


    class OnMyWay : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_MY_WAY)

    /**
     * Required Parameters:
     * - dcsId: The ID of the attachment to fetch.
     * Optional Parameters:
     * - dcsExt: The extension of the dcsId if used. May be null.
     * - orgId: The organization ID. May be null.
     *
     */
    class OpenAttachment(val dcsId: String, val dcsExt: String?, val orgId: String?) :
        WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT) {
        /**
         * dcsId is always sent; null dcsExt or orgId become empty values, so "D" with no extension
         * or org yields "?dcsId=D&dcsExt=&org=".
         */
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return StringBuilder()
                    .append("epichttp://")
                    .append(feature.featureString)
                    .append(
                        buildQuery(
                            mapOf(
                                "dcsId" to dcsId,
                                "dcsExt" to (dcsExt ?: ""),
                                "org" to (orgId ?: "")
                            )
                        )
                    )
                    .toString()
            }
            return null
        }
    }
    class PaperlessBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAPERLESS_BILLING)
    class PatientEstimates : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES)
    class PersonalInformation : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION)
    class Personalize : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONALIZE)
    class PregnancyHubEnroll : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL)
    class PremiumBilling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREMIUM_BILLING)
    class PreventiveCare : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREVENTIVE_CARE)
    class Questionnaires : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.QUESTIONNAIRES)
    class Scheduling : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING)
    class ShareEverywhere : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE)
    class SharingHub : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARING_HUB)

    /**
     * Builds the same csn and isCsnEncrypted pair of parameters as EcheckIn, but its flag defaults
     * to false.
     */
    class StartVideoVisit(val csn: String, var isCsnEncrypted: Boolean = false) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.START_VIDEO_VISIT
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("csn" to csn, "isCsnEncrypted" to isCsnEncrypted.toString()))
            }
            return null
        }
    }

    class SymptomChecker : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER)

    /**
     * Required parameters:
     * - orderId: The order ID for the result of interest.
     * Optional parameters:
     * - isOrderIdEncrypted: Defaults to false. If true, the orderId string is treated as an encrypted ID.
     */
    class TestResultDetails(val orderId: String, var isOrderIdEncrypted: Boolean = false) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL
    ) {
        /**
         * For orderId "O1" with the default flag the query is
         * "?orderId=O1&isOrderIdEncrypted=false".
         */
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("orderId" to orderId, "isOrderIdEncrypted" to isOrderIdEncrypted.toString()))
            }
            return null
        }
    }

    class TestResults : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULTS)

    /**
     * Required Parameters:
     * - dcsId: The ID of the attachment to fetch.
     * Optional Parameters:
     * - dcsExt: The extension of the dcsId if used. May be null.
     * - orgId: The organization ID. May be null.
     *
     */
    class TiffAttachment(
            val dcsId: String,
            val dcsExt: String?,
            val orgId: String?
    ) : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT) {

        /**
         * Uses the same keys and null handling as OpenAttachment, but targets the TIFF_ATTACHMENT
         * feature.
         */
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return StringBuilder()
                        .append("epichttp://")
                        .append(feature.featureString)
                        .append(buildQuery(
                                mapOf("dcsId" to dcsId,
                                        "dcsExt" to (dcsExt ?: ""),
                                        "org" to (orgId ?: "")
                                )
                        ))
                        .toString()
            }
            return null
        }
    }

    class ToDo : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO)
    class ToDoChanges : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGES)
    /**
     * Both values are required and sent under changeId and changeDAT.
     */
    class ToDoChangeDetails(val changeId: String, val changeDAT: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("changeId" to changeId, "changeDAT" to changeDAT))
            }
            return null
        }
    }

    /**
     * Both values are required and sent under ltkID and ltkInstant.
     */
    class ToDoLinkTask(val ltkID: String, val ltkInstant: String) : WPAPIActivityIdentifier(
        DeepLinkFeatureIdentifier.TODO_LINK_TASK
    ) {
        override fun deepLinkUrl(): String? {
            if (feature != null) {
                return "epichttp://" + feature.featureString +
                        buildQuery(mapOf("ltkID" to ltkID, "ltkInstant" to ltkInstant))
            }
            return null
        }
    }

    class ToDoOverdue : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_OVERDUE)
    class TrackMyHealth : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH)
    class UpcomingOrders : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UPCOMING_ORDERS)

    companion object {

        /**
         * Private to the companion, yet the nested subclasses can call it because they are
         * declared inside the same outer class.
         */
        private fun buildQuery(params: Map<String, String>): String {
            // An empty map gives no "?" at all, so the caller can append the result to the feature
            // string in every case.
            if(params.isEmpty()) {
                return ""
            }

            val queryString = StringBuilder()

            // Keys are taken from the map, so params[key] is never missing and each value is
            // encoded; the keys themselves are appended without encoding.
            for (key in params.keys) {
                // Each pair is followed by "&", so {"a" to "x y", "b" to "1"} first builds
                // "a=x%20y&b=1&".
                queryString.append(key).append("=").append(Uri.encode(params[key])).append("&")
            }
            // After a non-empty map the last character is always the "&" appended by the loop, and
            // removing it turns "a=x%20y&b=1&" into "a=x%20y&b=1".
            if (queryString[queryString.length - 1] == '&') {
                queryString.deleteCharAt(queryString.length - 1)
            }

            // Returns the pairs with a leading "?", ready to follow the feature string directly.
            return "?$queryString"
        }

        @JvmStatic
        val allCases: List<WPAPIActivityIdentifier>
            get() = listOf(
                    Undefined(),
                    AccountDeactivation(),
                    AccountSettings(),
                    AddFlowsheetReadings("String"),
                    Allergies(),
                    AppointmentArrivalSetup(),
                    AppointmentAVS("String"),
                    AppointmentNotes("String"),
                    AppointmentList(),
                    AppointmentTicketScheduling("String"),
                    AskAQuestion(),
                    BillingAutoPay("String", "String"),
                    BillingCustomerService("String", "String"),
                    BillingSummary(),
                    BillingPayment("String", "String"),
                    CareTeam(),
                    ChangePassword(),
                    ChangeShortcuts(),
                    Claims(),
                    ContactVerification(),
                    ContinuingCare("String"),
                    CovidStatus(),
                    CustomerService(),
                    DocumentHub(),
                    EcheckIn("String", false),
                    Education(),
                    EducationPoint("String", null, null, null),
                    EmailVerification(),
                    Evisit(),
                    FamilyAccess(),
                    FinancialAssistance(),
                    FutureAppointmentDetails("String", false),
                    HealthIssues(),
                    HealthSummary(),
                    HistoryQuestionnaire(),
                    Immunizations(),
                    InsuranceCard(),
                    InsuranceCoverageDetails(),
                    Letters(),
                    LinkMyAccounts(),
                    MedicalAdvice(),
                    Medications(),
                    Messages(),
                    MessageDetails("String"),
                    MobileVerification(),
                    MyChartNowHome(),
                    MyDocuments(),
                    OnDemandVideoVisit("String"),
                    OnMyWay(),
                    OpenAttachment("String", null, null),
                    PaperlessBilling(),
                    PatientEstimates(),
                    PersonalInformation(),
                    Personalize(),
                    PremiumBilling(),
                    PreventiveCare(),
                    PregnancyHubEnroll(),
                    Questionnaires(),
                    Scheduling(),
                    ShareEverywhere(),
                    SharingHub(),
                    StartVideoVisit("String", false),
                    SymptomChecker(),
                    TestResults(),
                    TestResultDetails("", false),
                    TiffAttachment("String", null, null),
                    ToDo(),
                    ToDoChanges(),
                    ToDoChangeDetails("String", "String"),
                    ToDoLinkTask("String", "String"),
                    ToDoOverdue(),
                    TrackMyHealth(),
                    UpcomingOrders())
    }
}
