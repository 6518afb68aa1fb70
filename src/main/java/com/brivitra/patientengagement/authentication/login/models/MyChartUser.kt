/*
 * Models the signed-in account as Gson reads it from the login response, and exposes it through
 * the session user and patient-index interfaces. The raw ticket string and encryption method are
 * turned into one session ticket on first access. From then on, all token reads and writes go
 * through that ticket object. The yearly feature bitmasks are likewise expanded into enum sets
 * only when first read. Patient-facing getters and update methods act on the first patient entry,
 * and only when the account is itself a patient.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.graphics.Bitmap
import com.brivitra.patientengagement.authentication.models.SessionTicket
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.TokenType
import com.google.gson.annotations.SerializedName
import java.util.EnumSet

open class MyChartUser : MyChartPerson(), IPEUser, IPEPatientIndex {

    // <editor-fold desc="Properties">
    @SerializedName("Ticket")
    private var unencryptedTicketValue: String? = null
        get() {
            return if (ticketIsInitializing)
                field
            else
                ticket?.unencryptedValue
        }
        set(value) {
            // The field is stored first because touching ticket here may run its initializer,
            // which reads this new value. The ticket then receives the same value through
            // updateTicket.
            field = value
            ticket?.updateTicket(value)
        }

    @SerializedName("Available2011Features")
    private var _available2011Features : Long = 0
    /**
     * Transient keeps Gson from touching the lazy delegate, so only the raw Long is read from
     * JSON. The set is computed once, on first read, and never reflects later changes to the Long;
     * the same holds for each yearly pair below.
     */
    @delegate:Transient
    val available2011Features: EnumSet<EpicServicesAvailable2011> by lazy {
        EpicServicesAvailable2011.toEnumSet(_available2011Features)
    }

    @SerializedName("Available2012Features")
    private var _available2012Features : Long = 0
    @delegate:Transient
    val available2012Features: EnumSet<EpicServicesAvailable2012> by lazy {
        EpicServicesAvailable2012.toEnumSet(_available2012Features)
    }

    @SerializedName("Available2013Features")
    private var _available2013Features : Long = 0
    @delegate:Transient
    val available2013Features: EnumSet<EpicServicesAvailable2013> by lazy {
        EpicServicesAvailable2013.toEnumSet(_available2013Features)
    }

    @SerializedName("Available2014Features")
    private var _available2014Features : Long = 0
    @delegate:Transient
    val available2014Features: EnumSet<EpicServicesAvailable2014> by lazy {
        EpicServicesAvailable2014.toEnumSet(_available2014Features)
    }

    @SerializedName("Available2015Features")
    private var _available2015Features : Long = 0
    @delegate:Transient
    val available2015Features: EnumSet<EpicServicesAvailable2015> by lazy {
        EpicServicesAvailable2015.toEnumSet(_available2015Features)
    }

    @SerializedName("Available2016Features")
    private var _available2016Features : Long = 0
    @delegate:Transient
    val available2016Features: EnumSet<EpicServicesAvailable2016> by lazy {
        EpicServicesAvailable2016.toEnumSet(_available2016Features)
    }

    @SerializedName("Available2017Features")
    private var _available2017Features : Long = 0
    @delegate:Transient
    val available2017Features: EnumSet<EpicServicesAvailable2017> by lazy {
        EpicServicesAvailable2017.toEnumSet(_available2017Features)
    }

    @SerializedName("Available2018Features")
    private var _available2018Features : Long = 0
    @delegate:Transient
    val available2018Features: EnumSet<EpicServicesAvailable2018> by lazy {
        EpicServicesAvailable2018.toEnumSet(_available2018Features)
    }

    @SerializedName("Available2019Features")
    private var _available2019Features : Long = 0
    @delegate:Transient
    val available2019Features: EnumSet<EpicServicesAvailable2019> by lazy {
        EpicServicesAvailable2019.toEnumSet(_available2019Features)
    }

    @SerializedName("Available2020Features")
    private var _available2020Features : Long = 0
    @delegate:Transient
    val available2020Features: EnumSet<EpicServicesAvailable2020> by lazy {
        EpicServicesAvailable2020.toEnumSet(_available2020Features)
    }

    @SerializedName("Available2021Features")
    private var _available2021Features : Long = 0
    @delegate:Transient
    val available2021Features: EnumSet<EpicServicesAvailable2021> by lazy {
        EpicServicesAvailable2021.toEnumSet(_available2021Features)
    }

    @SerializedName("Available2022Features")
    private var _available2022Features : Long = 0
    @delegate:Transient
    val available2022Features: EnumSet<EpicServicesAvailable2022> by lazy {
        EpicServicesAvailable2022.toEnumSet(_available2022Features)
    }

    @SerializedName("Available2023Features")
    private var _available2023Features : Long = 0
    @delegate:Transient
    val available2023Features: EnumSet<EpicServicesAvailable2023> by lazy {
        EpicServicesAvailable2023.toEnumSet(_available2023Features)
    }

    @SerializedName("Available2024Features")
    private var _available2024Features : Long = 0
    @delegate:Transient
    val available2024Features: EnumSet<EpicServicesAvailable2024> by lazy {
        EpicServicesAvailable2024.toEnumSet(_available2024Features)
    }

    @SerializedName("Available2025Features")
    private var _available2025Features : Long = 0
    @delegate:Transient
    val available2025Features: EnumSet<EpicServicesAvailable2025> by lazy {
        EpicServicesAvailable2025.toEnumSet(_available2025Features)
    }

    @SerializedName("AllowedHosts")
    var allowedHosts: List<String> = ArrayList()

    @JvmField
    @SerializedName("AuthUsername")
    var username: String = ""

    /**
     * Read only when the ticket is first built, so changing it afterwards does not alter the
     * existing ticket.
     */
    @SerializedName("Method")
    internal var selectedEncryptionMethod: TicketEncryptionMethod = TicketEncryptionMethod.NO_ENCRYPTION

    @delegate:Transient
    val ticket: SessionTicket? by lazy {
        // The flag is cleared in finally, so an exception from unwrap or the ticket constructor
        // cannot leave the getter stuck returning the raw field.
        try {
             ticketIsInitializing = true
            // A null result from unwrap makes the ticket null for the life of this object, since
            // lazy never retries.
            val unencryptedTicketValue = StringUtils.unwrap(unencryptedTicketValue) ?: return@lazy null
            return@lazy SessionTicket(unencryptedTicketValue, selectedEncryptionMethod)
        } finally {
            ticketIsInitializing = false
        }
    }

    @SerializedName("PatientAccesses")
    var patientData: List<MyChartPatient> = mutableListOf()

    @SerializedName("BannerLogoFileName")
    var bannerLogoFileName: String? = null

    @SerializedName("LaunchedForTheUserContext")
    var isLaunchedForTheUserContext: Boolean = false

    @SerializedName("MyChartBrandingConfigurationUrl")
    var myChartBrandingConfigurationUrl: String? = null

    @SerializedName("IsPatient")
    var isPatient = false

    @SerializedName("IsAdmitted")
    private var isAdmitted = false

    @SerializedName("IsInED")
    private var isInED = false

    @SerializedName("IsCareCompanionEnrolled")
    var isCareCompanionEnrolled: Boolean = false
        private set

    private var isLoginWithCentral: Boolean = false

    @SerializedName("NowContextID")
    private var nowContextId: String? = null

    @SerializedName("SSOUsernameForCache")
    var ssoUsernameForCache: String? = null

    @SerializedName("IsRestrictedToProxySubject")
    private var _IsRestrictedToProxySubjectAccess = false
    
    /**
     * Not annotated, so it is set only through setSessionAffinityCookie.
     */
    private var sessionAffinityCookie: String? = null

    private var ticketIsInitializing : Boolean = false
    // </editor-fold>

    override fun setIsLoginWithCentral(isLoginWithCentral: Boolean) {
        this.isLoginWithCentral = isLoginWithCentral
        // Leaving central login drops any stored cookie, so switching back later starts without
        // the old one.
        if (!isLoginWithCentral) {
            sessionAffinityCookie = null
        }
    }

    override fun getCommandLocaleString(): String? {
        return ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.commandLocale?.commandCode
    }

    override fun getDeviceID(): String {
        // Returns an empty string rather than null when the application component is not
        // registered.
        return ComponentAPIProvider.componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.deviceUId ?: ""
    }

    override fun getFullname(): String {
        // Prefers the patient's own name and falls back to the legal name from the parent person
        // class when there is no patient or unwrap yields null.
        return StringUtils.unwrap(getPatient()?.fullname) ?: legalName
    }

    override fun getPatient(): IPEPatient? {
        // Only the first access entry is treated as the user's own record, which is why
        // getPatientIndex reports 0; non-patients get null and -1.
        return if(isPatient) { patientData.getOrNull(0) } else { null }
    }

    override fun getPatientIndex(): Int {
        return if(isPatient) { 0 } else { -1 }
    }

    override fun getSessionAffinityCookie(): String? {
        // A cookie can be stored at any time, but it is only handed out while central login is on.
        return if (isLoginWithCentral) sessionAffinityCookie else null
    }

    override fun getToken(tokenType: TokenType): String {
        ticket ?: return ""
        return when (tokenType) {
            TokenType.OAuth2 -> ticket?.value ?: ""
            // Joins the username, the ticket value and the method's value with colons; for
            // username u, value v and method value m the token is "u:v:m". Any other token type,
            // or a missing ticket, gives an empty string.
            TokenType.MyChartLegacyTicket -> ticket?.let { "$username:${it.value}:${it.encryptionMethod.value}" } ?: ""
            else -> ""
        }
    }

    override fun getUsername(): String {
        return username
    }

    override fun isRestrictedToProxySubjectAccess():  Boolean {
        return _IsRestrictedToProxySubjectAccess
    }

    override fun isTimeout(): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false;
    }


    override fun setSessionAffinityCookie(sessionAffinityCookie: String?) {
        this.sessionAffinityCookie = sessionAffinityCookie
    }

    override fun setToken(token: String, tokenType: TokenType) {
        // The token type is ignored and the token goes straight into the ticket; with no ticket
        // the call has no effect.
        ticket?.updateTicket(token)
    }

    override fun updateColorIndex(newColorIndex: Int) {
        // The patient record is updated before the inherited person data, so both copies hold the
        // new value; the nickname and photo updates below follow the same order.
        getPatient()?.updateColorIndex(newColorIndex)
        super.updateColorIndex(newColorIndex)
    }

    override fun updateNickname(newNickname: String?) {
        getPatient()?.updateNickname(newNickname)
        super.updateNickname(newNickname)
    }

    override fun updatePhoto(newPhoto: Bitmap?) {
        getPatient()?.updatePhoto(newPhoto)
        super.updatePhoto(newPhoto)
    }

}
