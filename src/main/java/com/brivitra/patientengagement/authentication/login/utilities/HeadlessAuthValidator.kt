/*
 * Compares the result of a newer OAuth-based login with an older login result on internal builds
 * and collects every disagreement as a message string. The companion's static entry points check
 * build flags and the login request (password auth, not legacy, not with central,
 * OAUTH2_WITH_AES128 ticket encryption), then launch the work on the IO dispatcher in the process
 * lifecycle scope. The instance methods flatten responses and patient records into name-to-value
 * maps by reflection, drop keys with known differences, and pass paired maps to
 * checkForMismatches. Each failed check goes through assert_, which appends to loggedMessages
 * instead of throwing, so results are read from that list afterwards.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.AccessInformation
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.LoginConfigData
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.login.models.ServerConfigData
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.lang.reflect.Modifier
import kotlin.reflect.KProperty1
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HeadlessAuthValidator {

    /**
     * Built only by difference: insertions holds entries found only in the new list, removals
     * holds entries found only in the old list, each in its source list's order.
     */
    data class Difference(val insertions: List<String>, val removals: List<String>)
    /**
     * Only assert_ writes to this list and nothing here clears it, so messages from several
     * comparisons on one instance accumulate.
     */
    var loggedMessages = mutableListOf<String>()

    companion object {
        /**
         * Launches a coroutine on the IO dispatcher for async auth validation.
         */
        private fun newCoroutine(function: suspend CoroutineScope.() -> Unit): Job {
            // The process-wide lifecycle owner lets the job outlive any single screen, so leaving
            // a screen does not cancel a validation already in progress.
            val lifecycleOwner = ProcessLifecycleOwner.get()
            // Dispatchers.IO keeps the reflection and JSON round trips off the main thread; both
            // callers below discard the returned Job.
            return lifecycleOwner.lifecycleScope.launch(
                context = Dispatchers.IO,
                block = HeadlessAuthValidatorCompanionNewCoroutineClosure(function)
            )
        }

        /**
         * Analyzes validity of our current auth service
         */
        @JvmStatic
        fun validateNewLoginForInternalBuilds(
            newLoginAuthResponse: AuthenticateResponse,
            newLoginRequest: IAuthenticationComponentAPI.LoginRequest
        ) {
            // Every condition must pass or nothing runs. The safe calls mean a null applicationApi
            // fails the internal-build check, and a null authHostingApi fails the logging check,
            // because null != false. Example: an internal, unbranded build with logging flag
            // false, password auth and AES-128 encryption proceeds; the same login with
            // useLegacyAuthentication set returns here.
            if (applicationApi?.isInternalBuild != true ||
                applicationApi?.isBrandedApp == true ||
                authHostingApi?.isErrorLoggingForAuthDisabled != false ||
                newLoginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD ||
                newLoginRequest.useLegacyAuthentication ||
                newLoginRequest.isWithCentral ||
                newLoginAuthResponse.userData.selectedEncryptionMethod != TicketEncryptionMethod.OAUTH2_WITH_AES128
            ) {
                return
            }

            newCoroutine(
                HeadlessAuthValidatorCompanionValidateNewLoginForInternalBuildsClosure(newLoginRequest, newLoginAuthResponse)
            )
        }

        @JvmStatic
        fun validateNewLoginForPatientAccesses(
            context: Context,
            newUser: MyChartUser,
            newLoginRequest: IAuthenticationComponentAPI.LoginRequest
        ) {
            // A missing user context, organization or refApi ends the call silently, before any
            // build or request flag is examined.
            val currentUserContext = applicationApi?.currentUserContext ?: return
            val organization = currentUserContext.organization ?: return
            val chartRefApi = refApi ?: return

            // Unlike the response check above, branded apps are not excluded here, and a null
            // authHostingApi passes because only an explicit true returns.
            if (applicationApi?.isInternalBuild != true ||
                authHostingApi?.isErrorLoggingForAuthDisabled == true ||
                newLoginRequest.authType != IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD ||
                newLoginRequest.useLegacyAuthentication ||
                newLoginRequest.isWithCentral ||
                newUser.selectedEncryptionMethod != TicketEncryptionMethod.OAUTH2_WITH_AES128
            ) {
                return
            }

            newCoroutine(
                HeadlessAuthValidatorCompanionValidateNewLoginForPatientAccessesClosure(organization, chartRefApi, context, currentUserContext, newUser, newLoginRequest)
            )
        }
    }

    /**
     * Flattens the members of loginData, userData and serverData into one map keyed by bare
     * property name, using each object's runtime class. Because all three share one key space, a
     * name found in more than one class keeps the value read last, in the order loginData,
     * userData, serverData.
     */
    private fun AuthenticateResponse.propertyMap(): MutableMap<String, Any?> {
        // Well document the differences between the old login and the new login's features
        val propertiesWithKnownDifferences = listOf(
            "allowTrustedDevices",
            "communityConsentStatus",
            "homeUrl",
            "isAdmitted",
            "isCareCompanionEnrolled",
            "isFinlandEnv",
            "isInED",
            "launchedForTheUserContext",
            "loginState",
            "maskedEmail",
            "maskedPhone",
            "nowContextId",
            "photoBlobResourceTicket",
            "termsConditions",
            "twoFactorAllowedDestinations",
            "pushNotificationDetails",

            "patientData",
            "ticket",
            "ticketTimeout",
            "selectedEncryptionMethod",
            "webServerTechnology",
        )
        // Reflect the properties.
        val props = AuthenticateResponse::class.memberProperties.filter {
            listOf("loginData, userData, serverData").contains(it.name)
        } + listOf(
            this.loginData::class.memberProperties,
            this.userData::class.memberProperties,
            this.serverData::class.memberProperties,
        ).flatten()
        // Exclude properties with known differences and private properties
        val props2 = props.filter { !propertiesWithKnownDifferences.contains(it.name) && it.visibility != KVisibility.PRIVATE }
        // Squash into a dict
        val result = mutableMapOf<String, Any?>()
        for (prop in props2) {
            val value = prop.let {
                val string = prop.toString()
                // A Kotlin property's toString includes its declaring class's qualified name, for
                // example "val ...MyChartUser.nickname: kotlin.String?", which contains
                // ".MyChartUser". That tells which nested object to read the value from. Anything
                // not matched is read from the response itself.
                when {
                    string.contains(".LoginConfigData") -> (it as KProperty1<LoginConfigData, Any?>).get(this.loginData)
                    string.contains(".MyChartUser") -> (it as KProperty1<MyChartUser, Any?>).get(this.userData)
                    string.contains(".ServerConfigData") -> (it as KProperty1<ServerConfigData, Any?>).get(this.serverData)
                    else -> (it as KProperty1<AuthenticateResponse, Any?>).get(this)
                }
            }
            // A later property with the same name overwrites an earlier entry.
            result[prop.name] = value
        }
        return result
    }

    /**
     * Compares a new OAuth login response against an old login response and records every mismatch
     */
    fun validateNewLoginForInternalBuilds(
        newLoginAuthResponse: AuthenticateResponse,
        oldLoginAuthResponse: AuthenticateResponse
    ) {
        // compare against a copy of the user data; the original is restored below
        val userData = newLoginAuthResponse.userData
        // The copy comes from a JSON round trip with the MyChartUser parser, so the values
        // compared are those after serializing and parsing rather than the live object's.
        val parser = GsonUtil.getGson(MyChartUser::class.java)
        newLoginAuthResponse.userData = parser.fromJson(parser.toJson(userData), MyChartUser::class.java)

        // Both maps go through the same exclusion list, so their key sets differ only if the
        // runtime classes of the nested objects differ.
        var oldLogin = oldLoginAuthResponse.propertyMap()
        var newLogin = newLoginAuthResponse.propertyMap()
        if (!newLoginAuthResponse.userData.isPatient) {
            // Nicknames are not compared for non-patient users
            oldLogin = oldLogin.filter { it.key != "nickname" }.toMutableMap()
            newLogin = newLogin.filter { it.key != "nickname" }.toMutableMap()

            // Without patient data, carry these features over from the old response
            if (newLoginAuthResponse.userData.patientData.isEmpty()) {
                // For a non-patient account with no patient data, the new feature set gets these
                // flags added when the old set has them. Example: old {A, SHARE_EVERYWHERE} and
                // new {A} become new {A, SHARE_EVERYWHERE}, so this flag alone raises no mismatch.
                if (oldLoginAuthResponse.userData.available2017Features.contains(EpicServicesAvailable2017.SHARE_EVERYWHERE)) {
                    newLogin["available2017Features"] =
                        newLoginAuthResponse.userData.available2017Features.union(setOf(EpicServicesAvailable2017.SHARE_EVERYWHERE))
                }
                if (oldLoginAuthResponse.userData.available2024Features.contains(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH)) {
                    newLogin["available2024Features"] =
                        newLoginAuthResponse.userData.available2024Features.union(setOf(EpicServicesAvailable2024.MO_TRACK_MY_HEALTH))
                }
            }
        }

        // The new response's nickname labels the messages. If it is null, !! throws here, before
        // the restore at the end runs, and userData keeps the copy.
        val nickOld = newLoginAuthResponse.userData.nickname!!
        oldLogin.checkForMismatches(newLogin, nickOld)

        // reset
        newLoginAuthResponse.userData = userData
    }

    /**
     * Checks that the new OAuth call returns the same patient accesses as the old one.
     */
    fun validateNewLoginForPatientAccesses(newUser: MyChartUser, oldMyChartPatients: List<MyChartPatient>) {
        // Proxy accesses are the entries with a non-blank relationshipID, counted separately on
        // each side.
        val patient = newUser.patientData
        val oldCount = oldMyChartPatients.filter { !it.relationshipID.isNullOrBlank() }.count()
        val newCount = patient.filter { !it.relationshipID.isNullOrBlank() }.count()
        val areProxyCountsEqual = oldCount == newCount
        // A message is recorded only when the total counts differ while the proxy counts agree.
        // Example: old 3 entries with 1 proxy and new 2 with 1 proxy is recorded; old 3 with 2
        // proxies and new 2 with 1 proxy is not.
        assert_(oldMyChartPatients.count() == patient.count() || !areProxyCountsEqual,
            "Mismatch in number of patient accesses. Old (${oldMyChartPatients.count()}) | new (${patient.count()})")
        // Whenever the totals differ the per-patient comparison is skipped, whether or not a
        // message was recorded above.
        if (oldMyChartPatients.count() != patient.count()) return
        // zip pairs entries by position, so both lists must list the same patients in the same
        // order to be compared meaningfully.
        val patAccesses = oldMyChartPatients.zip(patient)
        for ((old, newp) in patAccesses) {
            // patientData entries are cast to MyChartPatient; an entry of another type throws
            // ClassCastException here.
            val new = newp as MyChartPatient // they're patients
            var oldPat = old.propertyMap()
            val parser = GsonUtil.getGson(MyChartPatient::class.java)
            // The same JSON round trip used for user data gives the new patient a
            // serialized-then-parsed copy before it is mapped.
            var newPat = parser.fromJson(
                parser.toJson(new), MyChartPatient::class.java,
            ).propertyMap()
            // The entry whose accountId equals the user's own is the main user; its messages carry
            // a "(patAccess)" suffix.
            val mainUser = new.accountId == newUser.accountId
            val nick = if (mainUser) { "${new.nickname} (patAccess)" } else { new.nickname.orEmpty() }
            // Exclude certain keys if this is a main-user
            if (mainUser) {
                // For the main user these two keys are removed from both maps, so they are neither
                // compared nor counted.
                oldPat = oldPat.filter { it.key !in listOf("internalPatientID", "nowContextId") }.toMutableMap()
                newPat = newPat.filter { it.key !in listOf("internalPatientID", "nowContextId") }.toMutableMap()
            }
            // Only compare featureInformation if the feature load finished
            if (new.featureLoadStatus != IAuthenticationComponentAPI.FeatureLoadStatus.FULLY_LOADED) {
                oldPat = oldPat.filter {it.key != "featureInformation"}.toMutableMap()
                newPat = newPat.filter {it.key != "featureInformation"}.toMutableMap()
            }
            oldPat.checkForMismatches(newPat, nick)
        }
    }

    /**
     * Creates a dictionary from variables in a MyChartPatient object, then filters on supported properties
     */
    private fun MyChartPatient.propertyMap(): MutableMap<String, Any?> {
        // Well document the differences between the old login and the new login's features
        val propertiesWithKnownDifferences = listOf(
            "accessExpirationDate",
            "accessExpirationDateISO",
            "homeUrl",
            "isAdmitted",
            "isCareCompanionEnrolled",
            "isInED",
            "needsDataFromHomeDeployment",
            "photoBlobResourceTicket",

            "isContextForRedeemedOauthToken",
            "photo",
            "proxyRelationshipStatusString",
        )
        // Reflect the properties of the runtime class.
        val memberProperties = this::class.memberProperties
        val props2 = mutableListOf<KProperty1<*, *>>()
        for (prop in memberProperties) {
            val willSkip = propertiesWithKnownDifferences.contains(prop.name)
            // A property without a backing field has a null javaField, which counts as private
            // here, so only its getter can admit it.
            val notPrivateField = prop.javaField?.modifiers?.let { !Modifier.isPrivate(it) } ?: false
            val notPrivateGetter = prop.javaGetter?.modifiers?.let { !Modifier.isPrivate(it) } ?: false
            if (!willSkip && (notPrivateField || notPrivateGetter)) {
                props2.add(prop)
            }
        }
        // Squash into a dict
        val result = mutableMapOf<String, Any?>()
        for (prop in props2) {
            // Each kept property is read through an unchecked cast to a MyChartPatient property.
            result[prop.name] = prop.let {
                (it as KProperty1<MyChartPatient, Any?>).get(this)
            }
        }
        return result
    }

    /**
     * Performs a sequence of equatable evaluations on two property maps and records every mismatch
     */
    private fun Map<String, Any?>.checkForMismatches(
        newDict: Map<String, Any?>,
        nick: String,
    ) {
        // A count mismatch is recorded but the comparison still runs. It walks only the old map's
        // keys, so keys found only in the new map are never checked, and an old key absent from
        // the new map is compared against null.
        assert_(this.count() == newDict.count(), "property count does not match. Old response = ${this.count()}, new response = ${newDict.count()}")
        for ((key, value) in this) {
            val newValue = newDict[key]
            // if both are null, continue.
            if (value == null && newValue == null) {
                continue
            } else if (key == "username") {
                // Usernames are compared case-insensitively
                val oldUsername = value as? String
                val newUsername = newValue as? String
                assert_(oldUsername?.lowercase() == newUsername?.lowercase(), "auth usernames do not match despite case insensitivity. old | new = $oldUsername | $newUsername")
                continue
            } else if (newValue as? LoginStatus == LoginStatus.LoginDeleted) {
                // A deleted new login is only compared against a successful old login
                if (value as? LoginStatus != LoginStatus.Success) { continue }
            }
            // Equatable
            val isListOfAuthFeatures = value as? AccessInformation
            val isListOfNewAuthFeatures = newValue as? AccessInformation
            if (isListOfAuthFeatures != null && isListOfNewAuthFeatures != null) {
                val didEquateCountedSets = assert_(
                    isListOfAuthFeatures == isListOfNewAuthFeatures,
                    "OAuth_error: Access Information diff: ${difference(oldList = isListOfAuthFeatures.enabledFeatures, newList = isListOfNewAuthFeatures.enabledFeatures)}")
                if (!didEquateCountedSets) {
                    // Compare the sorted, distinct features of the old and new responses
                    val accessInformation1 = isListOfAuthFeatures.enabledFeatures.toSet().sorted()
                    val accessInformation2 = isListOfNewAuthFeatures.enabledFeatures.toSet().sorted()
                    val accessInformationDiff = difference(accessInformation1, accessInformation2)
                    assert_(accessInformationDiff.insertions.isEmpty(), "New response is missing 1+ (fewer than old response) security points: \nOld:${isListOfAuthFeatures}\nNew:${isListOfNewAuthFeatures}")
                    assert_(accessInformationDiff.removals.isEmpty(), "New response has 1+ (more than old response) additional security points not found in the old " +
                        "response: \nOld:${isListOfAuthFeatures}\nNew:${isListOfNewAuthFeatures}")
                }
            } else {
                // Enumerated two factor auth if necessary
                val isValidAuth2FAEnum = testTwoFactorStatus(value, newValue)
                if (isValidAuth2FAEnum) continue

                // Enumerated feature load status if necessary
                val didEvaluateFeatureLoad = testFeatureLoadStatus(value, newValue)
                if (didEvaluateFeatureLoad) continue

                // Both values are String?
                val anyOldValue = value as? String
                val anyNewValue = newValue as? String
                // Taken when each side is either null or a String. A null on one side against a
                // String on the other is also judged here, after both pass through
                // StringUtils.unwrap.
                if ((value == null || anyOldValue != null) && (newValue == null || anyNewValue != null)) {
                    assert_(StringUtils.unwrap(anyOldValue) == StringUtils.unwrap(anyNewValue), "$nick: String equatable eval failed for .$key -- old | new = $value | $newValue")
                    continue
                }

                // Both values are List<*>?
                val anyOldValueL = value as? List<*>
                val anyNewValueL = newValue as? List<*>
                // This branch settles a pair of lists only when either one is null or empty. Then
                // both must be null or empty. Two non-empty lists fall through to plain equality
                // below.
                if ((value == null || anyOldValueL != null) && (newValue == null || anyNewValueL != null)) {
                    // If either list is empty, both must be
                    if (anyOldValueL.isNullOrEmpty() || anyNewValueL.isNullOrEmpty()) {
                        assert_(anyOldValueL.isNullOrEmpty() && anyNewValueL.isNullOrEmpty(), "$nick: List equatable eval failed for .$key -- old | new = $value | $newValue")
                        continue
                    }
                }

                if (value == null && newValue == null) {
                    assert_(false, "$key is not Equatable")
                    continue
                }
                // Fall back to plain equality
                assert_(value == newValue, "$nick: Equatable eval failed for .$key -- old | new = $value | $newValue")
            }
        }
    }

    /**
     * Parses the authentication feature difference between an old and new collection
     */
    private fun difference(oldList: List<String>, newList: List<String>) : Difference {
        // Keeps duplicates and order from the source lists, and uses a linear membership test for
        // each element.
        val insertions = newList.filter {it !in oldList}
        val removals = oldList.filter {it !in newList}
        return Difference(insertions, removals)
    }

    /**
     * Records the description when the value is false, and returns the value
     */
    private fun assert_(value: Boolean, description: String): Boolean {
        // Returns the checked value so callers can branch on the outcome, as the
        // access-information check does.
        if (!value) {
            loggedMessages.add(description)
        }
        return value
    }

    /**
     * Compares two-factor authentication statuses. Returns false unless both values are statuses.
     */
    private fun testTwoFactorStatus(old: Any?, new: Any?): Boolean {
        // A non-status value on either side returns false before any message is recorded.
        val oldAuthStatus = old as? TwoFactorAuthenticationStatus ?: return false
        val newAuthStatus = new as? TwoFactorAuthenticationStatus ?: return false

        // EnrollmentRequired and Unknown must be matched exactly, and NotRequired and Disabled are
        // interchangeable. Any other old status, such as LaunchActivity, requires the new status
        // to be LaunchActivity.
        when (oldAuthStatus) {
            TwoFactorAuthenticationStatus.EnrollmentRequired -> {
                assert_(newAuthStatus == TwoFactorAuthenticationStatus.EnrollmentRequired, "2FA formerly required enrollment but new OAuth service does not (value is $newAuthStatus)")
            }
            TwoFactorAuthenticationStatus.NotRequired, TwoFactorAuthenticationStatus.Disabled -> {
                assert_(newAuthStatus == TwoFactorAuthenticationStatus.NotRequired || newAuthStatus == TwoFactorAuthenticationStatus.Disabled, "2FA formerly skipped 2FA but new OAuth lists as required (value is $newAuthStatus)")
            }
            TwoFactorAuthenticationStatus.Unknown -> {
                assert_(newAuthStatus == TwoFactorAuthenticationStatus.Unknown, "Old 2FA is listed as unknown, but new value is not (value is $newAuthStatus)")
            }
            else -> {
                // LaunchActivity and all other values get to this branch
                assert_(newAuthStatus == TwoFactorAuthenticationStatus.LaunchActivity, "Old service indicates that standard 2FA should begin, but the new service does not" +
                    " (old = $oldAuthStatus, new = $newAuthStatus)")
            }
        }
        return true
    }

    /**
     * Compares feature load statuses and records when the new service failed but the old one did not.
     * Returns false unless both values are statuses.
     */
    private fun testFeatureLoadStatus(old: Any?, new: Any?): Boolean {
        // Returns false without recording anything unless both values are FeatureLoadStatus.
        val oldAuthStatus = old as? IAuthenticationComponentAPI.FeatureLoadStatus ?: return false
        val newAuthStatus = new as? IAuthenticationComponentAPI.FeatureLoadStatus ?: return false
        // Catch the obvious failures
        assert_(
            newAuthStatus != IAuthenticationComponentAPI.FeatureLoadStatus.FAILED || oldAuthStatus == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED,
            "Feature load status failed for the new service but did not for the old one ($oldAuthStatus)"
        )
        return true
    }

    /**
     * Reporting login attempts to Splunk is currently disabled.
     */
    internal fun fileToSplunkIfNecessary(
        user: MyChartUser,
        args: IAuthenticationComponentAPI.LoginRequest,
        fileExtension: String,
    ) {
    }

    private fun printToConsole(issue: ReportableIssue) {
        Log.e("MyChart Authentication Validation", issue.customDescription)
    }
}
