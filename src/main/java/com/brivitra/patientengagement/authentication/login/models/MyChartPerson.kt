/*
 * Models a signed-in person account filled from JSON by Gson through the SerializedName keys, and
 * answers the IPEPerson queries from those fields. The photo comes as raw bytes and is decoded
 * into a Bitmap on demand. The display name is stripped of HTML both when it is read after
 * deserialization and when it is set. The nickname falls back to the full name, which falls back
 * to the legal name. Feature checks go to featureInformation for security points, to a
 * case-insensitive list match for licensed features, and to companion helpers that sort feature
 * bits by their year type.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.FeatureLoadStatus
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IDType
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEUser
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.annotation.UrlType
import com.google.gson.annotations.SerializedName
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

open class MyChartPerson: IPEPerson {

    @SerializedName("Photo")
    private var photoData: ByteArray? = null
        set(value) {
            field = value
            // Decodes as soon as bytes are assigned through the property. Gson writes fields
            // directly and skips this setter, so the photo getter decodes again when its cache is
            // empty.
            if(value != null) photo = BitmapFactory.decodeByteArray(value, 0, value.size)
        }

    /**
     * Stays "" when the JSON has no AccountID, and getIdentifier returns it unchanged.
     */
    @SerializedName("AccountID")
    @JvmField
    var accountId = ""
    @SerializedName("AccountIDType")
    @JvmField
    var accountIdType: IDType = IDType.UNKNOWN

    override fun getAccountIdType() = accountIdType

    @SerializedName("AllowedServiceAreas")
    var allowedServiceAreas = listOf<String>()

    @SerializedName("ColorIndex")
    var colorIndex = 0

    @SerializedName("DisplayName")
    private var _displayName: String? = null

    /**
     * Cache of the sanitized name. On the first read after deserialization it is filled from
     * _displayName with HTML removed, and after that it is returned without being stripped again.
     */
    private var displayName: String? = null
    get() {
        // If both are null the getter returns null, and getNickname then falls back to
        // getFullname.
        if (field == null && _displayName != null){
            _displayName?.let { field = StringUtils.removeHtml(it) }
        }
        return field
    }
    set(value) {
        // prevent recursive calls to setter by setting private props directly
        val sanitizedValue = value?.let { StringUtils.removeHtml(it) }
        // Both copies get the same sanitized value, so a later read or serialization never shows
        // the earlier unsanitized name.
        _displayName = sanitizedValue
        field = sanitizedValue
    }

    @SerializedName("EncryptedAccountID")
    var encryptedAccountId: String? = null
        set(value) { field = value }
        get() { return field }

    @SerializedName("FeatureInformation")
    var featureInformation: AccessInformation = AccessInformation()
        set(value) { field = value }
        get() { return field }

    @SerializedName("FeatureLoadStatus")
    private var featureLoadStatus: FeatureLoadStatus = FeatureLoadStatus.UNKNOWN

    override fun getFeatureLoadStatus() = featureLoadStatus

    /**
     * The status field is private, so this is the only way to change it after deserialization.
     */
    fun setFeatureLoadStatus(status: FeatureLoadStatus) {
        featureLoadStatus = status
    }

    @SerializedName("HomeURL")
    var homeUrl: String = ""
        set(value) { field = value }
        get() { return field }

    @SerializedName("LegalName")
    var legalName: String = ""
        set(value) { field = value }
        get() { return field }

    @SerializedName("EnabledLicensedFeatures")
    var enabledLicensedFeatures: List<String> = listOf()

    @SerializedName("Name")
    var name: String? = null
        set(value) { field = value }
        get() { return field }

    @SerializedName("PhotoBlobResourceTicket")
    var photoBlobResourceTicket: String? = null
        set(value){ field = value }
        get() { return field }

    /**
     * Decodes photoData only when no bitmap is cached yet and bytes exist. A failed decode leaves
     * the field null, so the next read tries again.
     */
    var photo: Bitmap? = null
        get() { if(field == null) photoData?.let{ field = BitmapFactory.decodeByteArray(it, 0, it.size)}
                return field }

    override fun getNickname(): String? {
        // Passes no context, so the service-area suffix is never added here.
        return getNickname(null, false)
    }

    /**
     * Returns the unwrapped display name, or the full name if unwrapping yields null. The
     * service-area form needs all three conditions. For example, areas ["North", "East"] are
     * joined as "North, East" and formatted with the nickname through wp_refusal_name.
     */
    override fun getNickname(context: Context?, includeRefusedServiceAreas: Boolean): String? {
        val nickname = StringUtils.unwrap(this.displayName) ?: getFullname()

        if (allowedServiceAreas.isNotEmpty() && includeRefusedServiceAreas && context != null) {
            return context.getString(R.string.wp_refusal_name, nickname, allowedServiceAreas.joinToString(", "))
        }
        return nickname
    }

    override fun getColor(context: Context): Int {
        ErrorUtil.throwInternalAppNotImplementedError()
        return Color.BLACK
    }

    /**
     * A missing encrypted id becomes "", so callers never receive null.
     */
    override fun getEncryptedIdentifier() = encryptedAccountId ?: ""

    /**
     * Uses name when unwrapping it gives a non-null value, otherwise legalName, which defaults to
     * "".
     */
    override fun getFullname() = StringUtils.unwrap(name) ?: legalName

    override fun getIdentifier(): String {
        return accountId
    }

    override fun getTextColor(context: Context): Int {
        ErrorUtil.throwInternalAppNotImplementedError()
        return Color.WHITE
    }

    /**
     * Only Interconnect maps to a URL. Every other type, and null, falls through to "".
     */
    override fun getWebServiceUrl(type: UrlType?): String {
        when (type) {
            UrlType.Interconnect -> {
                return homeUrl
            }
            else -> {}
        }

        return ""
    }

    override fun hasSecurityPoint(feature: String) = featureInformation.featureEnabled(feature)

    /**
     * Matches without regard to case, so "Feature" matches "FEATURE". An empty list always gives
     * false.
     */
    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean {
        for (feature in enabledLicensedFeatures) {
            if (feature.equals(licensedFeature, true)) {
                return true
            }
        }
        return false
    }

    override fun getPhoto(context: Context?, listener: IImageLoaderListener?) = getPhoto(context, true, listener)

    /**
     * Returns the cached or decoded bitmap synchronously. The context, the caching flag and the
     * listener are not used, and the listener is never called.
     */
    override fun getPhoto(context: Context?, useCaching: Boolean, listener: IImageLoaderListener?): Bitmap? {
        return photo
    }

    // converts this person to another type by a round trip through its JSON form
    inline fun <reified T : Any> toPersonType(type: Class<T> = T::class.java): T {
        // Serializes with the Gson instance for the target class and reads the JSON back as the
        // target type, so only data under matching JSON keys carries over. The type argument
        // defaults to T's own class.
        val gson = GsonUtil.getGson(T::class.java)
        val personString = gson.toJson(this)
        return gson.fromJson(personString, type)
    }

    override fun updateColorIndex(colorIndex: Int) {
        this.colorIndex = colorIndex
    }

    override fun updateNickname(nickname: String?) {
        displayName = nickname
    }

    override fun updatePhoto(photo: Bitmap?) {
        // The resource ticket is cleared in the same step, so it is not left paired with the newly
        // set bitmap.
        this.photo = photo
        photoBlobResourceTicket = null
    }

    companion object {
        /**
         * Takes a service area feature and a user to check the licensed products for that user. If one can be found the feature
         * is available to the user.
         * @return whether the user has the feature bit in the available features
         */
        @JvmStatic
        fun featureAvailable(featureBit: IFeatureBit, user: IPEUser?): Boolean {
            // Any user that is not a MyChartUser, including null, has no feature bits.
            return if (user !is MyChartUser) {
                false
            } else {
                // This when is used as a value and has no else branch, so it must cover every
                // IFeatureBit subtype. A new subtype needs its own branch here. Prelogin bits
                // always report false for a signed-in user.
                when (featureBit) {
                    is EpicServicesAvailablePrelogin -> false
                    is EpicServicesAvailable2011 -> user.available2011Features.contains(featureBit)
                    is EpicServicesAvailable2012 -> user.available2012Features.contains(featureBit)
                    is EpicServicesAvailable2013 -> user.available2013Features.contains(featureBit)
                    is EpicServicesAvailable2014 -> user.available2014Features.contains(featureBit)
                    is EpicServicesAvailable2015 -> user.available2015Features.contains(featureBit)
                    is EpicServicesAvailable2016 -> user.available2016Features.contains(featureBit)
                    is EpicServicesAvailable2017 -> user.available2017Features.contains(featureBit)
                    is EpicServicesAvailable2018 -> user.available2018Features.contains(featureBit)
                    is EpicServicesAvailable2019 -> user.available2019Features.contains(featureBit)
                    is EpicServicesAvailable2020 -> user.available2020Features.contains(featureBit)
                    is EpicServicesAvailable2021 -> user.available2021Features.contains(featureBit)
                    is EpicServicesAvailable2022 -> user.available2022Features.contains(featureBit)
                    is EpicServicesAvailable2023 -> user.available2023Features.contains(featureBit)
                    is EpicServicesAvailable2024 -> user.available2024Features.contains(featureBit)
                    is EpicServicesAvailable2025 -> user.available2025Features.contains(featureBit)
                }
            }
        }

        /**
         * Takes a collection of security points and returns true if the MyChartPerson has **at least one**
         * of the security points in the provided collection
         *
         * @param securityPoints collection of security points (strings)
         * @param currentPerson an instance of MyChartPerson
         * @return boolean value representing whether the provided person has at least one of the security points provided in the list
         */
        @JvmStatic
        fun hasAtLeastOneOf(securityPoints: Collection<String>, currentPerson: MyChartPerson?): Boolean {
            // the security points in the list are treated like *OR* situations, at least one is required to return true
            return if (securityPoints.isNotEmpty()){
                // With a null person every check compares null with true, so the result is false.
                // An empty collection returns false before any check runs.
                securityPoints.any {
                    currentPerson?.hasSecurityPoint(it) == true
                }
            } else {
                false
            }
        }

        @JvmStatic
        fun hasSecurityPoint(securityPoint: String?, currentPerson: IPEPerson?): Boolean {
            // A null security point is checked as "", and a null person gives false.
            return currentPerson?.hasSecurityPoint(securityPoint ?: "") ?: false
        }
    }
}
