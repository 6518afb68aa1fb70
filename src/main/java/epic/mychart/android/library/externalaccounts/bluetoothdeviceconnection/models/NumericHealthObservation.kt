/*
 * Holds one numeric health reading, its type, Double value and unit, as read-only properties that
 * Component declares.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationUnit
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.Component

/**
 * Nothing is checked at construction, so a NaN or infinite value is kept as given.
 */
internal class NumericHealthObservation(
    override val type: HealthObservationType,
    override val value: Double,
    override val unit: HealthObservationUnit
) : Component
