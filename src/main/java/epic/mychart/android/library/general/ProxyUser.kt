/*
 * Holds the one process-wide signed-in user in a companion field and exposes static lookups for
 * the active patient, contexts, security points and authentication state, all of which read that
 * field. Call setCurrentUser before these lookups, or they return null or fresh defaults. Each
 * instance tracks the selected patient as an index into patientData, where -1 means none is
 * selected. setActiveIndex is the only path that changes the index after load: it writes audit
 * entries, flushes them, then notifies the MyChartNow component, ExternalAccountRegistry and the
 * web session. The Gson deserializer resets the index after each load.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap

import com.brivitra.patientengagement.authentication.login.models.IFeatureBit
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import epic.mychart.android.library.externalaccounts.shared.supportclasses.ExternalAccountRegistry
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPPatient
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener
import epic.mychart.android.library.api.interfaces.IWPUser
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.timer.IdleTimer
import epic.mychart.android.library.timer.SessionTimer
import epic.mychart.android.library.utilities.AuditLogManager
import epic.mychart.android.library.webapp.WebAppHelper
import epic.mychart.android.library.webapp.WebSessionSync

import java.lang.reflect.Type

/**
 * The signed-in MyChart user. Tracks which of the user's patients is currently active.
 */
class ProxyUser : MyChartUser(), IWPUser, GsonUtil.IGsonTypeAdapter {

    companion object {
        /**
         * Null until setCurrentUser runs and again after it is passed null; every static accessor
         * below reads this field.
         */
        private var currentUser: ProxyUser? = null

        @JvmStatic
        fun isFeatureAvailable(bit: IFeatureBit): Boolean {
            // The current user may be null here, before sign-in or after sign-out.
            return MyChartPerson.featureAvailable(bit, getCurrentUserOrNull())
        }

        @JvmStatic
        fun getPatientContext(index: Int): PatientContext? {
            // Null when there is no user or the index names no WpPatient (see getPatientAt);
            // otherwise the context is scoped to the current server, the user and that patient.
            return getCurrentUserOrNull()?.getPatientAt(index)?.let { getPatientContext(it) }
        }

        fun getPatientContext(patient: MyChartPatient): PatientContext? {
            // This one lacks @JvmStatic, so Java callers reach it through Companion.
            return ContextProvider.get().getContext(WebServer.currentServer, getCurrentUserOrNull(), patient)
        }

        @JvmStatic
        fun getAuthenticationStatus(): WPAPIAuthenticationStatus {
            // The idle timeout is checked before any user flag, so a timed-out session reports
            // NOT_AUTHENTICATED even while a user is still set.
            return if (getCurrentUserOrNull() == null || IdleTimer.isTimedOut()) {
                WPAPIAuthenticationStatus.NOT_AUTHENTICATED
            } else if (getCurrentUserOrNull()?.isRestricted() == true) {
                WPAPIAuthenticationStatus.FULLY_AUTHENTICATED
            } else {
                WPAPIAuthenticationStatus.LIMITED_AUTHENTICATION
            }
        }

        @JvmStatic
        fun getFeatureLoadStatusForAccount(accountId: String): IAuthenticationComponentAPI.FeatureLoadStatus {
            // The first patient with a matching accountId wins; no user, a null list or no match
            // yields UNKNOWN.
            return getCurrentUserOrNull()?.patientList
                ?.firstOrNull { it.accountId == accountId }
                ?.getFeatureLoadStatus(true)
                ?: IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN
        }

        @JvmStatic
        fun findPersonById(personId: String?): IPEPerson? {
            // Null, empty or whitespace ids return null before the user context is fetched.
            if (StringUtils.isNullOrWhiteSpace(personId)) {
                return null
            }

            val userContext: UserContext = getUserContext() ?: return null
            val personList = userContext.personList ?: return null
            for (person in personList) {
                // Either the plain or the encrypted identifier matches, so callers may pass either
                // form; the first match in list order is returned.
                if (person.identifier == personId || person.encryptedIdentifier == personId) {
                    return person
                }
            }
            return null
        }

        @JvmStatic
        fun setCurrentUser(user: ProxyUser?) {
            // Only swaps the reference; the old user's activeIndex is left as it was.
            currentUser = user
        }

        @JvmStatic
        fun hasSecurityPointForPerson(feature: String?, person: IWPPerson?): Boolean {
            // A person that isn't an IPEPerson, or a null person, yields false; a null feature
            // name is passed on as an empty name.
            return (person as? IPEPerson)?.hasSecurityPoint(feature ?: "") ?: false
        }

        @JvmStatic
        fun hasSecurityPointForPatient(feature: String?, patient: WpPatient?): Boolean {
            return patient?.hasSecurityPoint(feature ?: "") ?: false
        }

        @JvmStatic
        fun hasSecurityPointForUser(feature: String?, user: ProxyUser?): Boolean {
            return user?.hasSecurityPoint(feature ?: "") ?: false
        }

        @JvmStatic
        fun isWebAppEnabled(hasSubjectAccess: Boolean): Boolean {
            return WebAppHelper.isNppJumpEnabled(hasSubjectAccess)
        }

        @JvmStatic
        fun getActivePatient(): WpPatient? {
            // Null when there is no user, activeIndex is -1, or the index is past the end of the
            // list.
            return getCurrentUserOrNull()?.selectedPatient
        }

        @JvmStatic
        fun getActivePatientContext(): PatientContext? {
            return getCurrentUserOrNull()?.selectedPatient?.let { getPatientContext(it) }
        }

        @JvmStatic
        fun getActivePatientOrDefault(): WpPatient {
            // The default WpPatient is new on each call and stored nowhere, so changes to it are
            // lost.
            return getActivePatient() ?: WpPatient()
        }

        @JvmStatic
        fun getActivePerson(): MyChartPerson? {
            // With no patient selected, this falls back to the user as a person.
            return getCurrentUserOrNull()?.selectedPatient ?: getCurrentUserOrNull()
        }

        @JvmStatic
        fun getActiveIndex(): Int {
            // Returns 0 when there is no user, while a user with nothing selected holds -1.
            return getCurrentUserOrNull()?.activeIndex ?: 0
        }

        @JvmStatic
        fun getActivePersonOrDefault(): MyChartPerson {
            return getActivePerson() ?: MyChartPerson()
        }

        @JvmStatic
        fun getUserContext(): UserContext? {
            // Keyed on server and user only, with no patient.
            return ContextProvider.get().getContext(WebServer.currentServer, getCurrentUserOrNull())
        }

        @JvmStatic
        fun getCurrentUserOrNull(): ProxyUser? {
            return currentUser
        }

        @JvmStatic
        fun getCurrentUserOrDefault(): ProxyUser {
            // The default user is not made current, so later calls still see no user.
            return getCurrentUserOrNull() ?: ProxyUser()
        }
    }

    /**
     * Changed only through setRestricted and read by getAuthenticationStatus.
     */
    private var restricted = false
    /**
     * -1 means no patient is selected. It is written only by setActiveIndex and the deserializer.
     */
    private var activeIndex = -1

    override fun asUser(): ProxyUser {
        return this
    }

    override fun asPatient(): IWPPatient? {
        return patient as IWPPatient?
    }

    val selectedPatient: WpPatient?
        get() = getPatientAt(activeIndex)

    override fun getAccountId(): String {
        return accountId
    }

    override fun getColor(context: Context): Int {
        // A local copy lets the null check smart-cast the inherited property.
        val patient = patient
        return if (patient != null) {
            patient.getColor(context)
        } else PatientPhotoLoader.getThemeColor(context, this)
    }

    override fun getTextColor(context: Context): Int {
        val patient = patient
        return if (patient != null) {
            patient.getTextColor(context)
        } else PatientPhotoLoader.getThemeColorOrDefault(context, this)
    }

    override fun getFeatureLoadStatus(): IAuthenticationComponentAPI.FeatureLoadStatus {
        return getFeatureLoadStatusForAccount(this.accountId)
    }

    override fun getPhoto(context: Context?, isPagePeek: Boolean, listener: IWPPersonPhotoListener?): Bitmap? {
        return PatientPhotoLoader.loadPhotoWithListener(context, this, isPagePeek, listener);
    }

    override fun getPhoto(context: Context?, isPagePeek: Boolean, listener: IImageLoaderListener?): Bitmap? {
        return PatientPhotoLoader.loadPhoto(context, this, isPagePeek, listener);
    }

    override fun hasSecurityPoint(securityPointName: String): Boolean {
        // Uses the patient's feature information when the patient is a MyChartPatient, otherwise
        // the user's own.
        val person: MyChartPerson = (patient as? MyChartPatient) ?: this
        return person.featureInformation.featureEnabled(securityPointName)
    }

    fun getPatientAt(index: Int): WpPatient? {
        // Returns null for -1, an empty list, an index at or past the size, or an entry that is
        // not a WpPatient. For example, with three entries, index 3 gives null and index 1 gives
        // that entry if it is a WpPatient.
        return if (index != -1 && !patientData.isEmpty() && patientData.size > index && patientData[index] is WpPatient) {
            patientData[index] as WpPatient
        } else null
    }

    fun getPersonAt(index: Int): MyChartPerson {
        // Never null: with no patient at the index, the user stands in.
        val patient = getPatientAt(index)
        return patient ?: this
    }

    /**
     * Switches the active patient, writing the audit entries for leaving and entering proxy context
     * and notifying the dependent components.
     */
    fun setActiveIndex(context: Context?, index: Int) {
        // Picking the same index is a no-op, with no audit entries and no notifications.
        val previousIndex = activeIndex
        if (previousIndex != index) {
            // proxyContextActive still reflects the old index here, because activeIndex is
            // assigned only after the audit logging.
            if (previousIndex >= 0 && proxyContextActive) {
                AuditLogManager.log(AuditLogEntry(AuditUtil.LogType.ProxyExit,
                    AuditUtil.CommandActionType.Get, "Leaving proxy context"), true)
            }
            val patient = getPatientAt(index)
            if (patient != null) {
                // The audit description labels the id by accountIdType: a relationship id or a WPR
                // id.
                val contextDescription = if (patient.accountIdType == IAuthenticationComponentAPI.IDType.REL_ID) {
                    "Relationship_ID=${patient.accountId}"
                } else {
                    "WPR_ID=${patient.accountId}"
                }
                AuditLogManager.log(AuditLogEntry(AuditUtil.LogType.SwitchContext,
                    AuditUtil.CommandActionType.Get, contextDescription, true), true)
                // ProxyEnter is logged only for proxy subjects. An index that names no patient
                // logs neither the switch nor the entry.
                if (patient.isProxySubject) {
                    AuditLogManager.log(AuditLogEntry(AuditUtil.LogType.ProxyEnter,
                        AuditUtil.CommandActionType.Get, "Entering proxy context"), true)
                }
            }
            // Pending audit entries are flushed before the index changes and before any component
            // hears of the switch.
            AuditLogManager.flush()
            activeIndex = index
            // Skipped when no MyChartNow component is registered.
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.onPatientContextChanged()
            ExternalAccountRegistry.clear2()
            if (context != null) {
                val user: MyChartUser? = currentUser
                // Users restricted to proxy-subject access get updateSession and return early; all
                // others get notifyContextChanged. Both receive the new index. With a null context
                // neither call runs, but the audit and component steps above still happen.
                if (user != null && user.isRestrictedToProxySubjectAccess) {
                    WebSessionSync.updateSession(context, activeIndex)
                    return
                }
                WebSessionSync.notifyContextChanged(context, activeIndex)
            }
        }
    }

    /**
     * This is an unchecked cast over the same list, not a copy, so an element that is not a
     * WpPatient fails only when it is read as one.
     */
    @Suppress("UNCHECKED_CAST")
    val patientList: MutableList<WpPatient>
        get() = patientData as MutableList<WpPatient>

    /**
     * Whether the user may see the records of people other than themself.
     */
    fun hasProxyAccess(): Boolean {
        // False for an empty patient list.
        return patientList.any { it.isProxySubject }
    }

    fun setRestricted(restricted: Boolean) {
        this.restricted = restricted
    }

    fun isRestricted(): Boolean {
        return restricted
    }

    override fun isTimeout(): Boolean  {
        // Reads the global IdleTimer, so every user shares the same answer.
        return IdleTimer.isTimedOut()
    }

    override fun modifyBuilder(gsonBuilder: GsonBuilder) {
        // A Gson built from this builder sends each ProxyUser through ProxyUserDeserializer.
        gsonBuilder.registerTypeAdapter(ProxyUser::class.java, ProxyUserDeserializer())
    }

    /**
     * Restores the active patient index after Gson has built the user.
     */
    class ProxyUserDeserializer : JsonDeserializer<ProxyUser> {
        override fun deserialize(src: JsonElement?, type: Type?, context: JsonDeserializationContext?): ProxyUser {
            val user = GsonUtil.getGson().fromJson(src, ProxyUser::class.java)
            // Overrides any stored index. A user who is a patient starts on their own record at
            // index 0; anyone else starts with no selection at -1.
            user.activeIndex = if (user.isPatient) 0 else -1
            return user
        }
    }

    override fun isProxySubject(): Boolean {
        // The user is never their own proxy subject.
        return false
    }

    /**
     * Whether the record open is someone else's than the user's own, as [proxyContextActive].
     */
    fun isProxyContextActive(): Boolean {
        return proxyContextActive
    }

    val proxyContextActive : Boolean
        get() {
            // A user who is a patient with index 0 is on their own record (false), and at index 2
            // on someone else's (true). A user who is not a patient is always in proxy context.
            return !isPatient || activeIndex > 0
        }

    /**
     * Sets the authentication token for this user and reschedules the session timer.
     * @param value The authentication token.
     */
    override fun setToken(value: String, type: TokenType) {
        super.setToken(value, type)
        // Each new token restarts the session timer, after the superclass has stored the token.
        SessionTimer.rescheduleDefault()
    }

    /**
     * The branding of the server the user signed in to, which holds the colors of the user's people;
     * before it has loaded, a branding without settings, whose colors are the defaults.
     */
    fun getBrandingConfiguration(): MyChartBrandingConfiguration {
        return WebServer.currentServer?.brandingConfiguration ?: MyChartBrandingConfiguration()
    }

    /**
     * The colors of the user's people (by color index or by person), from the server's branding.
     */
    fun getColorProvider(): PersonColorProvider {
        return PersonColorProvider(getBrandingConfiguration())
    }

    override fun updatePhoto(bmp: Bitmap?) {
        super.updatePhoto(bmp)
        // The cached photo for this person is invalidated after the new bitmap is stored, so the
        // next load does not return the old one.
        ImageLoader.invalidateCache(PersonPhotoDataSource(this, null, null))
    }
}
