package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import android.content.Context
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteBufferReader

/**
 * Sealed, so the implementations are only DeviceSpecialization and DeviceSubSpecialization from
 * this module.
 */
sealed interface DeviceSpecializationBase {

    /**
     * The localized name of the device type, or null when there is none to show.
     */
    fun displayString(context: Context): String?

    /**
     * Looks up the [DeviceSpecialization] / [DeviceSubSpecialization] associated to a value.
     */
    companion object {

        /**
         * Returns the [DeviceSpecializationBase] value associated to the value read from [array]
         *
         * @return
         * the specialization value corresponding to the value of [array] or null if specialization value cannot be matched.
         */
        fun resolve(array: ByteBufferReader): DeviceSpecializationBase? {
            // Exactly one short is consumed from the reader whether or not either lookup succeeds,
            // so the reader position moves forward even when the result is null.
            val code = array.readShort()

            // DeviceSpecialization is tried first, so a code defined in both wins as a
            // specialization; null only when neither matches.
            return DeviceSpecialization.fromCode(code)
                ?: DeviceSubSpecialization.fromCode(code)
        }
    }
}
