package epic.mychart.android.library.api.enums

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.general.WpPatient
import epic.mychart.android.library.utilities.DateUtil
import java.io.Serializable
import java.util.Date
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Represents possible app activity identifiers.
 *
 * @property feature The deep link feature associated with this identifier, or NULL if the identifier represents no deep linkable activities.
 */
sealed class WPAPIActivityIdentifier(val feature: DeepLinkFeatureIdentifier?): Serializable {
    companion object {
        @JvmStatic
        val allCases: List<WPAPIActivityIdentifier> = listOf<WPAPIActivityIdentifier>(
                    Undefined(),
                    AccountDeactivation(),
                    AccountSettings(),
                    AddFlowsheetReadings("String"),
                    Allergies(),
                    AppointmentArrivalSetup(),
                    AppointmentAVS("String"),
                    AppointmentNotes("String"),
                    AppointmentList(),
                    AppointmentTicketDecline("String"),
                    AppointmentTicketScheduling("String"),
                    AskAQuestion(),
                    BedsideSelfServiceTabletCode(),
                    BillingAutoPay("String", "String"),
                    BillingCustomerService("String", "String"),
                    BillingSummary(),
                    BillingPayment("String", "String"),
                    BluetoothDeviceConnection(),
                    BluetoothDeviceDisconnection("String"),
                    CareJourneys(),
                    CareTeam(),
                    ChangePassword(),
                    ChangeShortcuts(),
                    Claims(),
                    CommunicationPreferences(),
                    CommunityResources(),
                    ComputerReadableExport(),
                    ContactLensPrescription(),
                    ContactVerification(),
                    UniqueContactVerification(),
                    ContinuingCare("String"),
                    Copyright(),
                    CostCalculator(),
                    CovidStatus(),
                    CustomerService(),
                    DayAtAGlance(),
                    DocumentDownload("String", null, null),
                    DocumentHub(),
                    DrivingDirections("String", null, null),
                    EcheckIn("String", false),
                    EcheckInAdditionalSteps("String", false),
                    Education(),
                    EducationTableOfContents("String"),
                    EducationPoint("String", null, null, null),
                    EmailVerification(),
                    Evisit(),
                    EyeglassPrescription(),
                    FamilyAccess(),
                    FeatureLibrary(),
                    FinancialAssistance(),
                    FlowsheetDetails("String"),
                    FutureAppointmentDetails("String"),
                    GeneticProfile(),
                    Goals(),
                    GrowthCharts(),
                    HealthConnections(),
                    HealthIssues(),
                    HealthLinks(),
                    HealthSummary(),
                    HistoryQuestionnaire(),
                    Immunizations(),
                    Implants(),
                    InsuranceCard(),
                    InsuranceHub("String"),
                    InsuranceSummary(),
                    LanguagePicker(),
                    LearnMore(),
                    InsuranceCoverageDetails(),
                    Letters(),
                    LinkMyAccounts(),
                    LocationFinder(),
                    LocationFinderResults(null, null),
                    ManageLinkedDevices(),
                    MedicalAdvice(),
                    MedicarePrescriptionPayPlan(),
                    Medications(),
                    Messages(),
                    MessageDetails("String"),
                    MobileVerification(),
                    MyChartNowHome(),
                    MyDocuments(),
                    OnDemandVideoVisit("String"),
                    OnMyWay(),
                    OpenAttachment("String", null, null),
                    OrganDonor(),
                    PaperlessPreferences(),
                    PatientEstimates(),
                    PatientFacingInterops(),
                    PersonalInformation(),
                    Personalize(),
                    PharmacyMessage("String"),
                    PharmacySearch(),
                    PremiumBilling(),
                    PreventiveCare(),
                    PregnancyHubEnroll(),
                    ProviderDetails("String", false, null),
                    ProviderFinder(),
                    ProviderFinderResults(null, null),
                    ProxyConfirmation(),
                    Questionnaires(),
                    Referrals(),
                    RefillPreferences(),
                    ReimbursementRequest(),
                    ReportViewer("String"),
                    ResearchStudies(),
                    SafetyPlan(),
                    Scheduling(),
                    SchedulingTickets(),
                    SchedulingPreferences(),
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
                    ToDoManageReminders(),
                    ToDoOverdue(),
                    ToDoProgress(),
                    TrackMyHealth(),
                    TrendsDashboard(),
                    UpcomingOrders(),
                    VideoVisitParticipants(),
                    WaitingLists()
            )

        /**
         * An empty map yields an empty string with no '?', so callers can always append the result
         * to the feature string. The pair order follows the map's iteration order, which for mapOf
         * and mutableMapOf is insertion order.
         */
        private fun buildQuery(params: Map<String, String>): String {
            // An empty map returns early, before the builder is read.
            if (params.isEmpty()) {
                return ""
            }

            val queryString = StringBuilder()
            for (key in params.keys) {
                // Each value is percent-encoded. The space replacement only matters if encode
                // leaves a space behind. Keys are inserted as written and are not encoded. A
                // trailing '&' is added after every pair and trimmed below. Example: the map of a
                // to "x y" and b to "1" gives "a=x%20y&b=1&" before the trim.
                queryString.append("${key}=${Uri.encode(params[key]).replace(" ", "%20")}&")
            }

            // The builder is never empty here, because params is non-empty, so reading the last
            // index is safe. The last character is always '&' at this point.
            if (queryString[queryString.length - 1] == '&') {
                queryString.deleteCharAt(queryString.length - 1)
            }

            // This returns the query with a leading '?', for example "?id=42".
            return "?$queryString"
        }
    }

    /**
     * Returns a deep link URL for this activity identifier. Can be used to access or share links for this activity identifier.
     */
    open fun deepLinkUrl(): String? {
        // Only Undefined has a null feature, so it alone yields no URL.
        val feature = this.feature ?: return null
        return "epichttp://${feature.featureString}"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is WPAPIActivityIdentifier) {
            return false
        }

        // Instances must be of exactly the same subclass. AppointmentAVS and AppointmentNotes
        // share a feature and both hold a dat, yet the two never compare equal.
        if (this.javaClass != other.javaClass) {
            return false
        }

        // Equality compares only the properties declared on the concrete subclass, read by
        // reflection, after the class check above. The feature is declared on the base class, so
        // it is not compared here. That is harmless because each subclass passes one fixed
        // feature. Subclasses with no properties of their own, such as Allergies, therefore treat
        // every two instances as equal.
        for (prop in this.javaClass.kotlin.declaredMemberProperties) {
            // Constructor properties are public, but setting isAccessible keeps the loop working
            // if a subclass declares a private property.
            prop.isAccessible = true
            if (prop.get(this) != prop.get(other)) {
                return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        var hash = 0
        // This must fold the same properties that equals compares, so that equal objects hash
        // alike. A subclass with no properties of its own hashes to 0. With properties a and b the
        // hash is 31 * hash(a) + hash(b), with null counted as 0.
        for (prop in this.javaClass.kotlin.declaredMemberProperties) {
            prop.isAccessible = true
            val propValue = prop.get(this)
            // Iteration order comes from reflection. Both equals and hashCode walk the same list,
            // so they stay consistent within one run.
            hash = 31 * hash + (propValue?.hashCode() ?: 0)
        }
        return hash
    }

    /**
     * This identifier represents an unknown activity.
     */
    class Undefined: WPAPIActivityIdentifier(null)

    /**
     * Represents navigation to the account deactivation screen.
     */
    class AccountDeactivation: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION)

    /**
     * Represents navigation to the account settings screen.
     */
    class AccountSettings: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ACCOUNT_SETTINGS)

    /**
     * Represents navigation to the add flowsheet readings screen.
     *
     * @property episodeId The episode identifier for this flowsheet add-readings screen.
     */
    class AddFlowsheetReadings(val episodeId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ADD_FLOWSHEET_READINGS) {
        /**
         * The episode is sent under the key "id", not "episodeId" as in FlowsheetDetails.
         */
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("id" to episodeId))}"
        }
    }

    /**
     * Represents navigation to the allergies screen.
     */
    class Allergies: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ALLERGIES)

    /**
     * Represents navigation to an AVS screen.
     *
     * @property dat The date of the past appointment whose details are being requested.
     */
    class AppointmentAVS(val dat: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("dat" to dat))}"
        }
    }

    /**
     * Represents navigation to the appointment arrival check-in screen.
     *
     * @property csn The appointment CSN.
     */
    class AppointmentArrivalCheckIn(val csn: String,
                                    val person: IWPPerson,
                                    val appointmentTime: Date,
                                    val selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_CHECKIN) {
        private fun buildParams(): Map<String, String> {
            val person = this.person
            // Only a WpPatient carries a patientIndex. Any other person gets an empty map, and so
            // a bare URL with no query.
            if (person !is WpPatient) {
                return hashMapOf()
            }

            // The time is encoded here and then encoded again by buildQuery. The '%' signs
            // produced by the first pass become "%25" in the final URL.
            val appointmentTime = Uri.encode(DateUtil.formatDateOfType(
                null,
                appointmentTime,
                DateUtil.DateFormatType.ISO_8601))
            val patientIndex = person.patientIndex
            val isBluetooth = selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS
            // Arrival counts as user-initiated unless it was triggered automatically by
            // geolocation or by beacons. Each mechanism other than those two, including any added
            // later, is treated as user-initiated.
            val isUserInitiated = !(selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.GEOLOCATION
                    || selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS)

            return mapOf<String, String>(
                "csn" to csn,
                "startTime" to appointmentTime,
                "patientIndex" to patientIndex.toString(),
                "isInitiatedWithBeacons" to isBluetooth.toString(),
                "isUserInitiated" to isUserInitiated.toString(),
            )
        }

        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            val params = buildParams()

            return "epichttp://${feature.featureString}${buildQuery(params)}"
        }

        /**
         * This override replaces the reflective comparison. The Date fields are compared through
         * their toString text rather than through Date equality, so this check and hashCode have
         * to stay in step.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is AppointmentArrivalCheckIn) {
                return false
            }

            return csn == other.csn && person == other.person && appointmentTime.toString() == other.appointmentTime.toString() && selfArrivalMechanism == other.selfArrivalMechanism
        }

        override fun hashCode(): Int {
            var result = csn.hashCode()
            result = 31 * result + person.hashCode()
            // This hashes the same toString text that equals compares, which keeps hashCode
            // consistent with equals.
            result = 31 * result + appointmentTime.toString().hashCode()
            result = 31 * result + selfArrivalMechanism.hashCode()
            return result
        }
    }

    /**
     * Represents navigation to the appointment arrival setup screen.
     */
    class AppointmentArrivalSetup: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_ARRIVAL_SETUP)

    /**
     * Represents navigation to the appointments list screen.
     */
    class AppointmentList: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENTS)

    /**
     * Represents navigation to an appointment notes screen.
     *
     * @property dat The date of the past appointment whose notes are being requested.
     */
    class AppointmentNotes(val dat: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAST_APPOINTMENT) {
        /**
         * This reuses the AVS link and appends "&submode=notes". That is valid because the AVS
         * query always carries at least dat, so a '?' is already present. The override declares a
         * non-null return, so a null from AVS would be appended as the text "null".
         */
        override fun deepLinkUrl(): String {
            return AppointmentAVS(dat).deepLinkUrl() + "&submode=notes"
        }
    }

    /**
     * Represents navigation to the appointment ticket decline screen.
     *
     * @property encryptedTicketId The encrypted ticket ID.
     */
    class AppointmentTicketDecline(val encryptedTicketId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.APPOINTMENT_TICKET_DECLINE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("ticketId" to encryptedTicketId))}"
        }
    }

    /**
     * Represents navigation to the appointment reschedule screen.
     *
     * @property encryptedTicketId The encrypted ticket ID.
     */
    class AppointmentTicketScheduling(val encryptedTicketId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "workflow" to "ticket",
                    "tktId" to encryptedTicketId
            ))}"
        }
    }

    /**
     * Represents navigation to the ask a question screen.
     */
    class AskAQuestion: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ASK_QUESTION)

    /**
     * Represents navigation to the bedside self service tablet code screen.
     */
    class BedsideSelfServiceTabletCode: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BEDSIDE_SELF_SERVICE_TABLET_CODE)

    /**
     * Represents navigation to the billing auto-pay screen.
     *
     * @property accountId The account ID.
     * @property context The billing context.
     */
    class BillingAutoPay(val accountId: String?, val context: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_AUTO_PAY) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null id or context still sends its key, with an empty value, as in
            // "?ID=&context=x".
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "ID" to (accountId ?: ""),
                    "context" to (context ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the billing customer service screen.
     *
     * @property encryptedAccountId The encrypted account ID.
     * @property encryptedBillingContext The encrypted billing context.
     */
    class BillingCustomerService(val encryptedAccountId: String, val encryptedBillingContext: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_CUSTOMER_SERVICE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "account" to encryptedAccountId,
                    "context" to encryptedBillingContext
            ))}"
        }
    }

    /**
     * Represents navigation to the billing overview screen.
     */
    class BillingSummary: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING)

    /**
     * Represents navigation to the billing payment screen.
     *
     * @property accountId The account ID.
     * @property context The billing context.
     */
    class BillingPayment(val accountId: String?, val context: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BILLING_PAYMENTS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null id or context still sends its key, with an empty value.
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "ID" to (accountId ?: ""),
                    "context" to (context ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the bluetooth device connection screen.
     *
     */
    class BluetoothDeviceConnection: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_CONNECTION)

    /**
     * Represents navigation to the disconnection device screen.
     *
     * @property deviceId Device ID.
     */
    class BluetoothDeviceDisconnection(val deviceId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.BLUETOOTH_DEVICE_DISCONNECTION) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "deviceId" to deviceId
            ))}"
        }
    }

    /**
     * Represents navigation to the care journeys screen.
     */
    class CareJourneys: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_JOURNEYS)

    /**
     * Represents navigation to the care team screen.
     */
    class CareTeam: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CARE_TEAM)

    /**
     * Represents navigation to the change password screen.
     */
    class ChangePassword: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CHANGE_PASSWORD)

    /**
     * Represents navigation to the change home screen shortcuts screen.
     */
    class ChangeShortcuts: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHORTCUT_PERSONALIZATION)

    /**
     * Represents navigation to the insurance claims screen.
     */
    class Claims: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CLAIMS)

    /**
     * Represents navigation to the communication preferences screen.
     */
    class CommunicationPreferences: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES)

    /**
     * Represents navigation to the community resources screen.
     */
    class CommunityResources: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_RESOURCES)

    /**
     * Represents navigation to the computer readable export screen.
     */
    class ComputerReadableExport: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMPUTER_READABLE_EXPORT)

    /**
     * Represents navigation to the contact lens prescription screen.
     */
    class ContactLensPrescription: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_LENS_PRESCRIPTION)

    /**
     * Represents navigation to the contact verification screen.
     */
    class ContactVerification: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTACT_VERIFICATION)

    /**
     * Represents navigation to the unique contact verification screen.
     */
    class UniqueContactVerification: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UNIQUE_CONTACT_VERIFICATION)

    /**
     * Represents navigation to the continuing care screen.
     *
     * @property encounterCsn The encounter CSN.
     */
    class ContinuingCare(val encounterCsn: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CONTINUING_CARE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("nowEncounterCSN" to encounterCsn))}"
        }
    }

    /**
     * Represents navigation to the copyright screen.
     */
    class Copyright: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COPYRIGHT)

    /**
     * Represents navigation to the cost calculator screen.
     */
    class CostCalculator: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COST_CALCULATOR)

    /**
     * Represents navigation to the covid status screen.
     */
    class CovidStatus: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COVID_STATUS)

    /**
     * Represents navigation to the customer service screen.
     */
    class CustomerService: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.CUSTOMER_SERVICE)

    /**
     * Represents navigation to the day at a glance screen.
     */
    class DayAtAGlance: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DAY_AT_A_GLANCE)

    /**
     * Represents navigation to the document download screen.
     *
     * @property dcsId The DCS ID of the document to be downloaded.
     * @property dcsExt The DCS extension of the document to be downloaded.
     * @property orgId The organization identifier.
     */
    class DocumentDownload(val dcsId: String,
                           val dcsExt: String?,
                           val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_DOWNLOAD) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null extension or org is sent as an empty value rather than left out.
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "dcsId" to dcsId,
                    "dcsExt" to (dcsExt ?: ""),
                    "org" to (orgId ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the document hub screen.
     */
    class DocumentHub: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DOCUMENT_HUB)

    /**
     * Represents navigation to the driving directions screen.
     */
    class DrivingDirections(val address: String,
                            val latitude: String?,
                            val longitude: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            val params: Map<String, String>

            // The coordinates are sent only when both are present. If only one is set, both are
            // dropped and just the address is sent.
            if (latitude != null && longitude != null) {
                params = mapOf("address" to address,
                        "latitude" to latitude,
                        "longitude" to longitude)
            } else {
                params = mapOf("address" to address)
            }

            return "epichttp://${feature.featureString}${buildQuery(params)}"
        }
    }

    /**
     * Represents navigation to the e-check-in screen.
     *
     * @property csn The appointment CSN.
     * @property isCsnEncrypted Whether or not the CSN is encrypted.
     */
    class EcheckIn(val csn: String, var isCsnEncrypted: Boolean = true): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN) {
        /**
         * Unlike the other CSN subclasses, this one defaults to an encrypted CSN. It reports the
         * flag as a parameter instead of switching the key.
         */
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "csn" to csn,
                    "isCsnEncrypted" to isCsnEncrypted.toString()
            ))}"
        }
    }

    /**
     * Represents navigation to the e-check-in additional steps screen.
     *
     * @property csn The appointment CSN.
     * @property isCsnEncrypted Whether or not the CSN is encrypted.
     */
    class EcheckInAdditionalSteps(val csn: String, var isCsnEncrypted: Boolean = false): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    (if (isCsnEncrypted) "ecsn" else "csn") to csn,
            ))}"
        }
    }

    /**
     * Represents navigation to the education screen.
     */
    class Education: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION)

    /**
     * Represents navigation to the education table of contents screen.
     *
     * @property titleId The title ID.
     */
    class EducationTableOfContents(val titleId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("titleId" to titleId))}"
        }
    }

    /**
     * Represents navigation to the education point screen.
     *
     * @property iedId The iedId for the Help Point.
     * @property taskId The task instance id for the Help Point.
     * @property taskInstant The task instant for the Help Point.
     * @property taskTitle The task title for the Help Point.
     */
    class EducationPoint(val iedId: String,
                         val taskId: String?,
                         val taskInstant: String?,
                         val taskTitle: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EDUCATION_POINT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // Null task fields are sent as empty values. The keys "iedID" and "ltkID" are
            // case-sensitive.
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "iedID" to iedId,
                    "ltkID" to (taskId ?: ""),
                    "ltkInstant" to (taskInstant ?: ""),
                    "taskTitle" to (taskTitle ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the email verification screen.
     */
    class EmailVerification: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EMAIL_VERIFICATION)

    /**
     * Represents navigation to the e-visit screen.
     */
    class Evisit: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EVISIT)

    /**
     * Represents navigation to the eyeglass prescription screen.
     */
    class EyeglassPrescription: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.EYEGLASS_PRESCRIPTION)

    /**
     * Represents navigation to the family access screen.
     */
    class FamilyAccess: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FAMILY_ACCESS)

    /**
     * Represents navigation to the feature library screen.
     */
    class FeatureLibrary: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FEATURE_LIBRARY)

    /**
     * Represents navigation to the financial assistance screen.
     */
    class FinancialAssistance: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FINANCIAL_ASSISTANCE)

    /**
     * Represents navigation to the flowsheet details screen.
     *
     * @property episodeId The episode identifier for this flowsheet details screen.
     */
    class FlowsheetDetails(val episodeId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FLOWSHEET_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("episodeId" to episodeId))}"
        }
    }

    /**
     * Represents navigation to the future appointment details screen.
     *
     * @property csn The appointment CSN.
     * @property isCsnEncrypted Whether or not the CSN is encrypted.
     */
    class FutureAppointmentDetails(val csn: String, var isCsnEncrypted: Boolean = false): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT) {
        override fun deepLinkUrl(): String? {
            // As with e-check-in additional steps, the encryption flag selects the key instead of
            // adding a parameter.
            val csnKey = if (isCsnEncrypted) "ecsn" else "csn"
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    csnKey to csn
            ))}"
        }
    }

    /**
     * Represents navigation to the genetic profile screen.
     */
    class GeneticProfile: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GENETIC_PROFILE)

    /**
     * Represents navigation to the goals screen.
     */
    class Goals: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GOALS)

    /**
     * Represents navigation to the growth charts screen.
     */
    class GrowthCharts: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.GROWTH_CHARTS)

    /**
     * Represents navigation to the HealthConnections screen.
     */
    class HealthConnections: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_CONNECTIONS)

    /**
     * Represents navigation to the health issues screen.
     */
    class HealthIssues: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_ISSUES)

    /**
     * Represents navigation to the health links screen.
     */
    class HealthLinks: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_LINKS)

    /**
     * Represents navigation to the health summary screen.
     */
    class HealthSummary: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HEALTH_SUMMARY)

    /**
     * Represents navigation to the history questionnaire screen.
     */
    class HistoryQuestionnaire: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.HISTORY_QNR)

    /**
     * Represents navigation to the immunizations screen.
     */
    class Immunizations: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMMUNIZATIONS)

    /**
     * Represents navigation to the implants screen.
     */
    class Implants: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.IMPLANTS)

    /**
     * Represents navigation to the insurance card screen.
     */
    class InsuranceCard: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_CARD)

    /**
     * Represents navigation to the insurance hub screen.
     *
     * @property coverageId The coverage ID.
     */
    class InsuranceHub(val coverageId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_HUB) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null coverage returns the bare link. An empty string would still send "?cvgId=".
            if (coverageId == null) {
                return "epichttp://${feature.featureString}"
            }

            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "cvgId" to coverageId
            ))}"
        }
    }

    /**
     * Represents navigation to the insurance summary screen.
     */
    class InsuranceSummary: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_SUMMARY)

    /**
     * Represents navigation to the language picker screen.
     */
    class LanguagePicker: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LANGUAGE_PICKER)

    /**
     * Represents navigation to the learn more screen.
     */
    class LearnMore: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LEARN_MORE)

    /**
     * Represents navigation to the insurance coverage details screen.
     */
    class InsuranceCoverageDetails: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.INSURANCE_COVERAGE_DETAILS)

    /**
     * Represents navigation to the letters screen.
     */
    class Letters: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LETTERS)

    /**
     * Represents navigation to the link my accounts screen.
     */
    class LinkMyAccounts: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.COMMUNITY_MANAGE)

    /**
     * Represents navigation to the location finder screen.
     */
    class LocationFinder: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LOCATION_FINDER)

    /**
     * Represents navigation to the location finder results screen.
     *
     * @property termId The ID for the term parameter.
     * @property searchString The search string.
     */
    class LocationFinderResults(val termId: String?,
                                val searchString: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.LOCATION_FINDER_RESULTS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null term or search string leaves its key out. When both are null, the link has no
            // query.
            val params = mutableMapOf<String, String>()
            termId?.let { params["termId"] = it }
            searchString?.let { params["searchString"] = it }

            return "epichttp://${feature.featureString}${buildQuery(params)}"
        }
    }

    /**
     * Represents navigation to the manage linked devices screen.
     *
     */
    class ManageLinkedDevices: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES)

    /**
     * Represents navigation to the medical advice screen.
     */
    class MedicalAdvice: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICAL_ADVICE)

    /**
     * Represents navigation to the medicare prescription pay plan screen.
     */
    class MedicarePrescriptionPayPlan: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICARE_PRESCRIPTION_PAY_PLAN)

    /**
     * Represents navigation to the medications screen.
     */
    class Medications: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MEDICATIONS)

    /**
     * Represents navigation to the messages screen.
     */
    class Messages: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGES)

    /**
     * Represents navigation to a message details screen.
     *
     * @property messageId The message ID.
     */
    class MessageDetails(val messageId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MESSAGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("mid" to messageId))}"
        }
    }

    /**
     * Represents navigation to the mobile verification screen.
     */
    class MobileVerification: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MOBILE_VERIFICATION)

    /**
     * Represents navigation to the MyChartNow home screen.
     */
    class MyChartNowHome: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MYCHART_NOW_HOME)

    /**
     * Represents navigation to the my documents screen.
     */
    class MyDocuments: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.MY_DOCUMENTS)

    /**
     * Represents navigation to the on demand video visit screen.
     *
     * @property reasonForVisitId The ID for the RFV selection parameter.
     */
    class OnDemandVideoVisit(val reasonForVisitId: String?): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_DEMAND_TELEHEALTH) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null ID or a blank ID both give a bare link. Otherwise the same ID is sent under
            // both "rfvId" and "selRfvId".
            val rfvParams = when (reasonForVisitId) {
                null -> ""
                else -> {
                    // A blank ID adds no query parameters.
                    reasonForVisitId.takeIf { it.isNotBlank() }?.let {
                        buildQuery(mapOf(
                                "rfvId" to it,
                                "selRfvId" to it
                        ))
                    } ?: ""
                }
            }
            return "epichttp://${feature.featureString}$rfvParams"
        }
    }

    /**
     * Represents navigation to the on my way screen.
     */
    class OnMyWay: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ON_MY_WAY)

    /**
     * Represents navigation to the open attachment screen.
     *
     * @property dcsId The DCS ID of the Attachment to download and open.
     * @property dcsExt The DCS extension of the Attachment.
     * @property orgId The organization identifier.
     */
    class OpenAttachment(val dcsId: String,
                         val dcsExt: String?,
                         val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null extension or org is sent as an empty value.
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "dcsId" to dcsId,
                    "dcsExt" to (dcsExt ?: ""),
                    "org" to (orgId ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the organ donor screen.
     */
    class OrganDonor: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.ORGAN_DONOR)

    /**
     * Represents navigation to the paperless preferences screen.
     */
    class PaperlessPreferences: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PAPERLESS_BILLING3)

    /**
     * Represents navigation to the patient estimates screen.
     */
    class PatientEstimates: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_ESTIMATES)

    /**
     * Represents navigation to the patient facing interops screen.
     */
    class PatientFacingInterops: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PATIENT_FACING_INTEROPS)

    /**
     * Represents navigation to the personal information screen.
     */
    class PersonalInformation: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONAL_INFORMATION)

    /**
     * Represents navigation to the personalize all app features screen.
     */
    class Personalize: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PERSONALIZE)

    /**
     * Represents navigation to the pharmacy message screen.
     *
     * @property encryptedMedicationId The encrypted medication ID.
     */
    class PharmacyMessage(val encryptedMedicationId: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PRESCRIPTION_MESSAGE) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("medication" to encryptedMedicationId))}"
        }
    }

    /**
     * Represents navigation to the pharmacy search screen.
     */
    class PharmacySearch: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PHARMACY_SEARCH)

    /**
     * Represents navigation to the premium billing screen.
     */
    class PremiumBilling: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREMIUM_BILLING)

    /**
     * Represents navigation to the preventive care screen.
     */
    class PreventiveCare: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREVENTIVE_CARE)

    /**
     * Represents navigation to the pregnancy hub screen.
     */
    class PregnancyHubEnroll: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PREGNANCY_HUB_ENROLL)

    /**
     * Represents navigation to the provider details screen.
     *
     * @property providerId The provider ID.
     * @property isProviderIdEncrypted Whether or not the provider ID is encrypted.
     * @property orgId The organization identifier of the provider/location in the details being requested.
     */
    class ProviderDetails(val providerId: String,
                          val isProviderIdEncrypted: Boolean = false,
                          val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            val params = mutableMapOf<String, String>(
                    "id" to providerId,
                    "isIdEncrypted" to isProviderIdEncrypted.toString()
            )
            // The org key is added only when orgId is non-null. The ID and the encryption flag are
            // always sent.
            orgId?.let { params["h2g_org_id"] = it }
            return "epichttp://${feature.featureString}${buildQuery(params)}"
        }
    }

    /**
     * Represents navigation to the provider finder screen.
     */
    class ProviderFinder: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER)

    /**
     * Represents navigation to the provider finder results screen.
     *
     * @property termId The ID for the term parameter.
     * @property searchString The search string.
     */
    class ProviderFinderResults(val termId: String?,
                                val searchString: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROVIDER_FINDER_RESULTS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null term or search string leaves its key out. When both are null, the link has no
            // query.
            val params = mutableMapOf<String, String>()
            termId?.let { params["termId"] = it }
            searchString?.let { params["searchString"] = it }

            return "epichttp://${feature.featureString}${buildQuery(params)}"
        }
    }

    /**
     * Represents navigation to the proxy confirmation screen.
     */
    class ProxyConfirmation: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.PROXY_CONFIRMATION)

    /**
     * Represents navigation to the questionnaires screen.
     */
    class Questionnaires: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.QUESTIONNAIRES)

    /**
     * Represents navigation to the referrals screen.
     */
    class Referrals: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REFERRALS)

    /**
     * Represents navigation to the refill preferences screen.
     */
    class RefillPreferences: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REFILL_PREFERENCES)

    /**
     * Represents navigation to the reimbursement request screen.
     */
    class ReimbursementRequest: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REIMBURSEMENT_REQUEST)

    /**
     * Represents navigation to the report viewer screen.
     *
     * @property reportMnemonic The mnemonic of the report being viewed.
     */
    class ReportViewer(val reportMnemonic: String): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.REPORT_VIEWER) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf("reportMnemonic" to reportMnemonic))}"
        }
    }

    /**
     * Represents navigation to the research studies screen.
     */
    class ResearchStudies: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.RESEARCH_STUDIES)

    /**
     * Represents navigation to the safety plan screen.
     */
    class SafetyPlan: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SAFETY_PLAN)

    /**
     * Represents navigation to the scheduling screen.
     */
    class Scheduling: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING)

    /**
     * Represents navigation to the scheduling preferences screen.
     */
    class SchedulingPreferences: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING_PREFERENCES)

    /**
     * Represents navigation to the scheduling tickets screen.
     */
    class SchedulingTickets: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SCHEDULING_TICKETS)

    /**
     * Represents navigation to the share everywhere screen.
     */
    class ShareEverywhere: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARE_EVERYWHERE)

    /**
     * Represents navigation to the sharing hub screen.
     */
    class SharingHub: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SHARING_HUB)

    /**
     * Represents navigation to the start video visit screen.
     *
     * @property csn The appointment CSN.
     * @property isCsnEncrypted Whether or not the CSN is encrypted.
     */
    class StartVideoVisit(val csn: String, var isCsnEncrypted: Boolean = false): WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.START_VIDEO_VISIT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // The encryption flag is always sent as "true" or "false".
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                "csn" to csn,
                "isCsnEncrypted" to isCsnEncrypted.toString(),
            ))}"
        }
    }

    /**
     * Represents navigation to the symptom checker screen.
     */
    class SymptomChecker: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.SYMPTOM_CHECKER)

    /**
     * Represents navigation to the test results screen.
     */
    class TestResults: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULTS)

    /**
     * Represents navigation to the test results details screen.
     *
     * @property orderId The order identifier.
     * @property isOrderIdEncrypted Whether or not the orderId is encrypted.
     */
    class TestResultDetails(val orderId: String, var isOrderIdEncrypted: Boolean = false)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "orderId" to orderId,
                    "isOrderIdEncrypted" to isOrderIdEncrypted.toString()
            ))}"
        }
    }

    /**
     * Represents navigation to the tiff attachment screen.
     *
     * @property dcsId The DCS ID of the Attachment to download and show.
     * @property dcsExt The DCS extension of the Attachment.
     * @property orgId The organization identifier.
     */
    class TiffAttachment(val dcsId: String,
                         val dcsExt: String?,
                         val orgId: String?)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TIFF_ATTACHMENT) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            // A null extension or org is sent as an empty value.
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "dcsId" to dcsId,
                    "dcsExt" to (dcsExt ?: ""),
                    "org" to (orgId ?: "")
            ))}"
        }
    }

    /**
     * Represents navigation to the upcoming orders screen.
     */
    class UpcomingOrders: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.UPCOMING_ORDERS)

    /**
     * Represents navigation to the video visit participants screen.
     */
    class VideoVisitParticipants: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.VIDEO_VISIT_PARTICIPANTS)

    /**
     * Represents navigation to the to do screen.
     */
    class ToDo: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO)

    /**
     * Represents navigation to the to do changes screen.
     */
    class ToDoChanges: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGES)

    /**
     * Represents navigation to the to do change details screen.
     *
     * @property changeId The to do change ID.
     * @property changeDAT The to do change DAT.
     */
    class ToDoChangeDetails(val changeId: String,
                            val changeDAT: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_CHANGE_DETAILS) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "changeId" to changeId,
                    "changeDAT" to changeDAT
            ))}"
        }
    }

    /**
     * Represents navigation to the to do link task screen.
     *
     * @property ltkID The task ID.
     * @property ltkInstant The LTK instant.
     */
    class ToDoLinkTask(val ltkID: String,
                       val ltkInstant: String)
        : WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_LINK_TASK) {
        override fun deepLinkUrl(): String? {
            val feature = this.feature ?: return null
            return "epichttp://${feature.featureString}${buildQuery(mapOf(
                    "ltkID" to ltkID,
                    "ltkInstant" to ltkInstant
            ))}"
        }
    }

    /**
     * Represents navigation to the to do manage reminders screen.
     */
    class ToDoManageReminders: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_MANAGE_REMINDERS)

    /**
     * Represents navigation to the to do overdue screen.
     */
    class ToDoOverdue: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_OVERDUE)

    /**
     * Represents navigation to the to do progress screen.
     */
    class ToDoProgress: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TODO_PROGRESS)

    /**
     * Represents navigation to the track my health screen.
     */
    class TrackMyHealth: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRACK_MY_HEALTH)

    /**
     * Represents navigation to the trends dashboard screen.
     */
    class TrendsDashboard: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.TRENDS_DASHBOARD)

    /**
     * Represents navigation to the waiting lists screen.
     */
    class WaitingLists: WPAPIActivityIdentifier(DeepLinkFeatureIdentifier.WAITING_LISTS)
}
