package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationUnit

/**
 * One part of a compound health observation (such as the systolic value of a blood pressure):
 * its type, and for a numeric part its value and unit.
 */
interface Component {
    val type: HealthObservationType

    /** The numeric value, or null for a part that is not numeric. */
    val value: Double?
        get() = null

    /** The unit of the numeric value, or null for a part that is not numeric. */
    val unit: HealthObservationUnit?
        get() = null
}
