package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues

/**
 * Supplemental information of a health observation: a 32-bit MDC code (partition and term code)
 * that tells the context of the measurement, with the reading metadata it stands for.
 * Only the glucose meal contexts are known; other codes resolve to null.
 */
enum class HealthObservationInfo(
    val code: UInt,
    val metadataKey: MetadataValues.StrictMetadataKey,
    val metadataValue: String,
) {
    MDC_CTXT_GLU_MEAL_PREPRANDIAL(0x0080724Cu, MetadataValues.StrictMetadataKey.BloodGlucoseMealTime,
        MetadataValues.BloodGlucoseMealTime.Preprandial.toString()),
    MDC_CTXT_GLU_MEAL_POSTPRANDIAL(0x00807250u, MetadataValues.StrictMetadataKey.BloodGlucoseMealTime,
        MetadataValues.BloodGlucoseMealTime.Postprandial.toString()),
    MDC_CTXT_GLU_MEAL_FASTING(0x00807254u, MetadataValues.StrictMetadataKey.BloodGlucoseMealTime,
        MetadataValues.BloodGlucoseMealTime.Fasting.toString());

    companion object {
        fun fromCode(code: UInt): HealthObservationInfo? = entries.find { it.code == code }

        /**
         * Reads one 32-bit code from [array]; the reader advances whether or not the code is known.
         */
        fun parse(array: ByteBufferReader): HealthObservationInfo? = fromCode(array.readInt())
    }
}
