/*
 * Maps 16-bit device sub-specialization codes to enum entries through the same
 * DeviceSpecializationBase interface as DeviceSpecialization, but without any labels. A decoded
 * code goes through fromCode. Any caller that shows the result via displayString must expect null
 * from these entries.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import android.content.Context

internal enum class DeviceSubSpecialization(val code: UShort) : DeviceSpecializationBase {
    /**
     * Codes start at 0x1064 and have gaps, for instance nothing between 0x1065 and 0x1075 and
     * nothing at 0x108B, so such codes look up to null.
     */
    MDC_DEV_SUB_SPEC_PROFILE_STEP_COUNTER(0x1064u),
    MDC_DEV_SUB_SPEC_PROFILE_ACTIVITY(0x1065u),
    MDC_DEV_SUB_SPEC_PROFILE_FALL_SENSOR(0x1075u),
    MDC_DEV_SUB_SPEC_PROFILE_PERS_SENSOR(0x1076u),
    MDC_DEV_SUB_SPEC_PROFILE_SMOKE_SENSOR(0x1077u),
    MDC_DEV_SUB_SPEC_PROFILE_CO_SENSOR(0x1078u),
    MDC_DEV_SUB_SPEC_PROFILE_WATER_SENSOR(0x1079u),
    MDC_DEV_SUB_SPEC_PROFILE_GAS_SENSOR(0x107Au),
    MDC_DEV_SUB_SPEC_PROFILE_MOTION_SENSOR(0x107Bu),
    MDC_DEV_SUB_SPEC_PROFILE_PROPEXIT_SENSOR(0x107Cu),
    MDC_DEV_SUB_SPEC_PROFILE_ENURESIS_SENSOR(0x107Du),
    MDC_DEV_SUB_SPEC_PROFILE_CONTACTCLOSURE_SENSOR(0x107Eu),
    MDC_DEV_SUB_SPEC_PROFILE_USAGE_SENSOR(0x107Fu),
    MDC_DEV_SUB_SPEC_PROFILE_SWITCH_SENSOR(0x1080u),
    MDC_DEV_SUB_SPEC_PROFILE_DOSAGE_SENSOR(0x1081u),
    MDC_DEV_SUB_SPEC_PROFILE_TEMP_SENSOR(0x1082u),
    MDC_DEV_SUB_SPEC_PROFILE_HUMIDITY_SENSOR(0x1083u),
    MDC_DEV_SUB_SPEC_PROFILE_LOCATION_SENSOR(0x1084u),
    MDC_DEV_SUB_SPEC_PROFILE_CURRENT_TEMP_SENSOR(0x1085u),
    MDC_DEV_SUB_SPEC_PROFILE_CURRENT_HUMIDITY_SENSOR(0x1086u),
    MDC_DEV_SUB_SPEC_PROFILE_UTILITY_USAGE_SENSOR(0x1087u),
    MDC_DEV_SUB_SPEC_PROFILE_INSTANTANEOUS_UTILITY_USAGE_SENSOR(0x1088u),
    MDC_DEV_SUB_SPEC_PROFILE_GPS_LOCATION_SENSOR(0x1089u),
    MDC_DEV_SUB_SPEC_PROFILE_SPEED_SENSOR(0x108Au),
    MDC_DEV_SUB_SPEC_PROFILE_ECG(0x108Cu),
    MDC_DEV_SUB_SPEC_PROFILE_HR(0x108Du),
    MDC_DEV_SUB_SPEC_PROFILE_CPAP(0x1094u),
    MDC_DEV_SUB_SPEC_PROFILE_CPAP_AUTO(0x1095u),
    MDC_DEV_SUB_SPEC_PROFILE_BPAP(0x1096u),
    MDC_DEV_SUB_SPEC_PROFILE_BPAP_AUTO(0x1097u),
    MDC_DEV_SUB_SPEC_PROFILE_ACSV(0x1098u),
    MDC_DEV_SUB_SPEC_PROFILE_EIGHT_OR_LESS_BATTERIES(0x1099u),
    MDC_DEV_SUB_SPEC_PROFILE_MORE_THAN_EIGHT_BATTERIES(0x109Au);

    /**
     * Always returns null because these entries carry no string resource; the Context is not used.
     */
    override fun displayString(context: Context): String? {
        return null
    }

    companion object {
        /**
         * Linear search by code: 0x1094 yields MDC_DEV_SUB_SPEC_PROFILE_CPAP, while 0x1093 yields
         * null.
         */
        fun fromCode(code: UShort): DeviceSubSpecialization? {
            return entries.firstOrNull { it.code == code }
        }
    }
}
