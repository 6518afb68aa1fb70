package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.UserContext
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The two-factor settings of the organization and the user, as returned by the two-factor info
 * service. It travels in fragment arguments, so it is [Serializable].
 */
class TwoFactorInformation : IAuthenticationComponentAPI.ITwoFactorInformation, Serializable {

    /** The delivery methods the organization offers. */
    @SerializedName("SystemDeliveryMethods")
    val systemDeliveryMethods: ArrayList<TwoFactorDeliveryMethod>? = null

    /** The delivery methods the user can receive a code by. */
    @SerializedName("UserDeliveryMethods")
    val userDeliveryMethods: ArrayList<TwoFactorDeliveryMethod>? = null

    @SerializedName("EmailAddress")
    val emailAddress: String? = null

    @SerializedName("PhoneNumber")
    val phoneNumber: String? = null

    /** The email address as it may be shown before the user is logged in (masked by the server). */
    @SerializedName("MaskedEmailAddress")
    private val maskedEmailAddress: String? = null

    /** The phone number as it may be shown before the user is logged in (masked by the server). */
    @SerializedName("MaskedPhoneNumber")
    private val maskedPhoneNumber: String? = null

    @SerializedName("IsTrustedDeviceAllowed")
    private val isTrustedDeviceAllowed: Boolean = false

    @SerializedName("CanUpdateDemographics")
    private val canUpdateContactInformation: Boolean = false

    /** Whether the organization requires two-factor authentication of every user. */
    @SerializedName("IsTwoFactorRequired")
    private val twoFactorRequired: Boolean = false

    override fun isTwoFactorRequired(): Boolean = twoFactorRequired

    @SerializedName("SmsEmailAccountSettingsInfo")
    private val smsEmailAccountSettings: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo? = null

    @SerializedName("TotpAccountSettingsInfo")
    private val totpAccountSettings: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo? = null

    override fun getSmsEmailAccountSettingsInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo? = smsEmailAccountSettings

    override fun getTotpAccountSettingsInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo? = totpAccountSettings

    @SerializedName("AllowOptIn")
    private val isOptInAllowed: Boolean = false

    /** Whether a user who need not use two-factor authentication may choose to. */
    fun allowOptIn(): Boolean = isOptInAllowed

    /** Whether the user may skip two-factor authentication; null when the server does not say. */
    @SerializedName("AllowBypassExemption")
    val allowBypassExemption: Boolean? = null

    @SerializedName("ConsentStrings")
    val consentStrings: ConsentStrings? = null

    override fun isSMSDeliveryConfigured(): Boolean = systemDeliveryMethods?.contains(TwoFactorDeliveryMethod.SMS) == true

    override fun isEmailDeliveryConfigured(): Boolean = systemDeliveryMethods?.contains(TwoFactorDeliveryMethod.Email) == true

    /**
     * A device can be remembered only while logging in, and only when the organization allows it.
     */
    fun canTrustDevice(workflow: TwoFactorWorkflow): Boolean =
        workflow.isLoginWorkflow() && isTrustedDeviceAllowed

    /**
     * After login the user's own number is shown; before it, only the masked one.
     */
    fun getPhoneNumberForDisplay(workflow: TwoFactorWorkflow): String? =
        if (workflow.isPostLoginWorkflow()) phoneNumber else maskedPhoneNumber

    /**
     * After login the user's own address is shown; before it, only the masked one.
     */
    fun getEmailAddressForDisplay(workflow: TwoFactorWorkflow): String? =
        if (workflow.isPostLoginWorkflow()) emailAddress else maskedEmailAddress

    /**
     * Contact information can be edited only for a logged-in user whose organization allows it.
     */
    fun canUpdateDemographics(userContext: UserContext?): Boolean =
        userContext?.user != null && canUpdateContactInformation

    /**
     * The texts and links of the SMS consent shown before a code is sent by text message.
     */
    class ConsentStrings : Serializable {
        @SerializedName("ShowConsent")
        private val showConsent: Boolean = false

        @SerializedName("CallToAction")
        val callToAction: String? = null

        @SerializedName("TermsAndConditionsUrl")
        val termsAndConditionsUrl: String? = null

        @SerializedName("PrivacyPolicyUrl")
        val privacyPolicyUrl: String? = null

        fun shouldShowConsent(): Boolean = showConsent
    }
}
