package com.brivitra.patientengagement.authentication.login.models

import java.util.EnumSet

/**
 * Stores the prelogin features supported during the login flow
 * @property preloginFeatures Serializes the prelogin features as a long.  With each binary bit representing a boolean.
 */
class AvailablePreloginFeatures(
    val preloginFeatures: Long
) {

    /**
     * Helper property to convert the provided long of our available prelogin features to an [EnumSet]
     */
    @delegate:Transient
    val availablePreloginFeatures : EnumSet<EpicServicesAvailablePrelogin> by lazy{
        // Decoded once on first access and then cached; Transient on the delegate keeps the cached
        // set out of serialization so only the raw long is stored.
        EpicServicesAvailablePrelogin.toEnumSet(this.preloginFeatures)
    }

    /**
     * Allows checking if the specified [feature] is available for use as part of the Prelogin flow
     * @param feature The [SupportedPreloginFeatures] you want to verify if available
     * @return True if the feature is available for use.
     */
    fun isPreloginFeatureAvailable(feature: SupportedPreloginFeatures): Boolean{
        // The when must stay exhaustive, so each new SupportedPreloginFeatures entry needs its own
        // branch mapping to a bit here.
        return when(feature){
             SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON -> this.availablePreloginFeatures.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON)
             SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL -> this.availablePreloginFeatures.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL)
             SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED -> this.availablePreloginFeatures.contains(EpicServicesAvailablePrelogin.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED)
             // UNKNOWN has no bit of its own, so it is never reported as available.
             SupportedPreloginFeatures.UNKNOWN ->false
        }
    }
}
