/*
 * Maps 32-bit observation event codes to enum entries, either from a value already in hand or
 * directly from a ByteBufferReader. fromBinaryData takes an integer from the reader and hands it
 * to fromCode, so decoding and lookup happen in one call. Codes that match no entry come back as
 * null rather than raising an error. The enum is internal, so it is visible only within this
 * module.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

/**
 * Codes are unique across entries, so the first match a lookup finds is the only one.
 */
internal enum class HealthObservationEvent(val code: UInt) {
    /**
     * Most codes step by two from 0x30000, but several even values are skipped (0x3000A, 0x3004C,
     * 0x30052 through 0x30056, 0x3005E and 0x30062), so those inputs resolve to null.
     */
    MDC_EVT(0x30000u),
    MDC_EVT_ABNORM(0x30002u),
    MDC_EVT_ABSENT(0x30004u),
    MDC_EVT_ACTIVE(0x30006u),
    MDC_EVT_ALARM(0x30008u),
    MDC_EVT_CONN(0x3000Cu),
    MDC_EVT_CONTAM(0x3000Eu),
    MDC_EVT_DEFECT(0x30010u),
    MDC_EVT_DEPLET(0x30012u),
    MDC_EVT_DETEC(0x30014u),
    MDC_EVT_DISCONN(0x30016u),
    MDC_EVT_SIG_QUALITY(0x30018u),
    MDC_EVT_EMPTY(0x3001Au),
    MDC_EVT_EQU(0x3001Cu),
    MDC_EVT_ERR(0x3001Eu),
    MDC_EVT_ERRATIC(0x30020u),
    MDC_EVT_EXCESS(0x30022u),
    MDC_EVT_EXH(0x30024u),
    MDC_EVT_FAIL(0x30026u),
    MDC_EVT_HI(0x30028u),
    MDC_EVT_HI_GT_LIM(0x3002Au),
    MDC_EVT_HI_VAL_GT_LIM(0x3002Cu),
    MDC_EVT_INCORRECT(0x3002Eu),
    MDC_EVT_INFILT(0x30030u),
    MDC_EVT_INGRESS(0x30032u),
    MDC_EVT_INOP(0x30034u),
    MDC_EVT_INTERF(0x30036u),
    MDC_EVT_INTERRUP(0x30038u),
    MDC_EVT_IRREG(0x3003Au),
    MDC_EVT_LEAK(0x3003Cu),
    MDC_EVT_LO(0x3003Eu),
    MDC_EVT_LO_LT_LIM(0x30040u),
    MDC_EVT_LO_VAL_LT_LIM(0x30042u),
    MDC_EVT_LOST(0x30044u),
    MDC_EVT_MALF(0x30046u),
    MDC_EVT_MODE(0x30048u),
    MDC_EVT_NOISY(0x3004Au),
    MDC_EVT_NOT_DEFLATED(0x3004Eu),
    MDC_EVT_OBSTRUC(0x30050u),
    MDC_EVT_OVER(0x30058u),
    MDC_EVT_OVERFLOW(0x3005Au),
    MDC_EVT_PROB(0x3005Cu),
    MDC_EVT_REVERSED(0x30060u),
    MDC_EVT_SHORT(0x30064u),
    MDC_EVT_STAT_DISP_STOP(0x30066u),
    MDC_EVT_SUBATMOS(0x30068u),
    MDC_EVT_SUST(0x3006Au),
    MDC_EVT_UNANALYZEABLE(0x3006Cu),
    MDC_EVT_UNAVAIL(0x3006Eu),
    MDC_EVT_UNDEF(0x30070u),
    MDC_EVT_UNDER(0x30072u),
    MDC_EVT_UNEQU(0x30074u),
    MDC_EVT_UNK(0x30076u),
    MDC_EVT_UNPLUGGED(0x30078u),
    MDC_EVT_VIOL(0x3007Au),
    MDC_EVT_WARMING(0x3007Cu),
    MDC_EVT_WARN(0x3007Eu),
    MDC_EVT_WEAK(0x30080u),
    MDC_EVT_RECOV_ERR(0x30082u),
    MDC_EVT_UNINTEN_INOP(0x30084u),
    MDC_EVT_UNRECOV_ERR(0x30086u),
    MDC_EVT_BREATH_ABSENT(0x30088u),
    MDC_EVT_CALIB_FAIL(0x3008Au),
    MDC_EVT_COMM_LOST(0x3008Cu),
    MDC_EVT_CONFIG_ERR(0x3008Eu),
    MDC_EVT_DATA_ACQN_PROB(0x30090u),
    MDC_EVT_FUNC_UNAVAIL(0x30092u),
    MDC_EVT_GAIN_HI(0x30094u),
    MDC_EVT_GAIN_LO(0x30096u),
    MDC_EVT_HANDL_ERR(0x30098u),
    MDC_EVT_INFLAT_OVER(0x3009Au),
    MDC_EVT_MIX_ERR(0x3009Cu),
    MDC_EVT_POSN_IRREG(0x3009Eu),
    MDC_EVT_POSN_PROB(0x300A0u),
    MDC_EVT_PROC_ERR(0x300A2u),
    MDC_EVT_RANGE_ERR(0x300A4u),
    MDC_EVT_RANGE_OVER(0x300A6u),
    MDC_EVT_RANGE_UNDER(0x300A8u),
    MDC_EVT_SHAPE_ERR(0x300AAu),
    MDC_EVT_SIG_ERRATIC(0x300ACu),
    MDC_EVT_SRC_ABSENT(0x300AEu),
    MDC_EVT_SUPPLY_LO(0x300B0u),
    MDC_EVT_SUPPLY_PROB(0x300B2u),
    MDC_EVT_SVC_QUALITY(0x300B4u),
    MDC_EVT_SYNCH_ERR(0x300B6u),
    MDC_EVT_SYNCH_INOP(0x300B8u),
    MDC_EVT_TIMEOUT_ERR(0x300BAu),
    MDC_EVT_VIB_PROB(0x300BCu),
    MDC_EVT_WEDGE_OCCL(0x300BEu),
    MDC_EVT_BATT_FAIL(0x300C0u),
    MDC_EVT_BATT_LO(0x300C2u),
    MDC_EVT_BATT_MALF(0x300C4u),
    MDC_EVT_BATT_PROB(0x300C6u),
    MDC_EVT_VENT_OCCL(0x300C8u),
    /**
     * This entry is out of ascending order relative to its neighbours, which does not affect
     * lookup because fromCode compares every entry by equality rather than relying on order.
     */
    MDC_EVT_BUFF_OVERFLOW(0x301F6u),
    MDC_EVT_CABLE_SHORT(0x300CCu);
    companion object {
        /**
         * Returns null for any code without an entry, including every odd value in this range,
         * such as 0x30001.
         */
        fun fromCode(code: UInt): HealthObservationEvent? {
            return entries.find{it.code == code}
        }
        /**
         * Passes the value returned by readInt to fromCode; an unrecognized value yields null,
         * leaving the caller to decide whether to skip it or stop.
         */
        fun fromBinaryData(array: ByteBufferReader): HealthObservationEvent? {
            return fromCode(array.readInt())
        }
    }
}
