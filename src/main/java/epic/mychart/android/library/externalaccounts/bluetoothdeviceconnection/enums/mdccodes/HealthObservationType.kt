/*
 * Pairs each 32-bit observation type code with an integer dataType, and decodes a code from a
 * ByteBufferReader in the same way as HealthObservationEvent. Unlike the event enum, it is public,
 * so code outside this module can use it.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

/**
 * dataType is not unique: MDC_ECG_HEART_RATE, MDC_PULS_RATE and MDC_PULS_OXIM_PULS_RATE all share
 * 32005, and this enum offers lookup only by code.
 */
enum class HealthObservationType(
    val code: UInt,
    val dataType: Int,
) {
    MDC_ATTR_PT_HEIGHT(0x109DCu, 32000),
    MDC_ATTR_PT_WEIGHT(0x109DFu, 32001),
    MDC_ATTR_PT_LBM(0x10A29u, 32002),
    MDC_ECG_HEART_RATE(0x24182u, 32005),
    MDC_PULS_RATE(0x2480Au, 32005),
    MDC_PULS_OXIM_PULS_RATE(0x2481Au, 32005),
    MDC_PRESS_BLD(0x24A00u, 32105),
    MDC_PRESS_BLD_SYS(0x24A01u, 32007),
    MDC_PRESS_BLD_DIA(0x24A02u, 32008),
    MDC_PRESS_BLD_MEAN(0x24A03u, 32105),
    MDC_PRESS_BLD_NONINV(0x24A04u, 32105),
    MDC_PRESS_BLD_NONINV_SYS(0x24A05u, 32007),
    MDC_PRESS_BLD_NONINV_DIA(0x24A06u, 32008),
    MDC_PRESS_BLD_NONINV_MEAN(0x24A07u, 32105),
    MDC_SAT_O2(0x24B34u, 32010),
    MDC_TEMP(0x24B48u, 32006),
    MDC_TEMP_BODY(0x24B5Cu, 32006),
    MDC_PULS_OXIM_SAT_O2(0x24BB8u, 32010),
    MDC_RESP_RATE(0x2500Au, 32009),
    MDC_FLOW_AWAY_EXP_FORCED_PEAK(0x25408u, 32017),
    MDC_VOL_AWAY_EXP_FORCED_1S(0x2540Au, 32016),
    MDC_CONC_GLU_VEN(0x2705Cu, 32012),
    MDC_CONC_GLU_GEN(0x27114u, 32012),
    MDC_CONC_GLU_CAPILLARY_WHOLEBLOOD(0x271B8u, 32012),
    MDC_CONC_GLU_VENOUS_WHOLEBLOOD(0x271C0u, 32012),
    MDC_CONC_GLU_UNDETERMINED_WHOLEBLOOD(0x2726Cu, 32012),
    MDC_MASS_BODY_ACTUAL(0x2E140u, 32001),
    MDC_LEN_BODY_ACTUAL(0x2E144u, 32000),
    MDC_BODY_FAT(0x2E14Cu, 32004),
    MDC_RATIO_MASS_BODY_LEN_SQ(0x2E150u, 32003),
    MDC_VOL_AWAY_EXP_FORCED_CAPACITY(0x2E200u, 32015);
    companion object {
        fun fromCode(code: UInt): HealthObservationType? {
            return entries.find{it.code == code}
        }
        /**
         * Resolves the value returned by readInt with fromCode, giving null for a code that has no
         * entry, such as 0x109DD.
         */
        fun fromBinaryData(array: ByteBufferReader): HealthObservationType? {
            return fromCode(array.readInt())
        }
    }
}
