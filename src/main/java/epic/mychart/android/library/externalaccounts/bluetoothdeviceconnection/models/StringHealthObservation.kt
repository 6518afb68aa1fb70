package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.Component2

/**
 * The value is held in a private field; only the type is exposed through Component2.
 */
internal class StringHealthObservation(
    override val type: HealthObservationType,
    value: String
) : Component2 {

    private var stringValue: String = value
}
