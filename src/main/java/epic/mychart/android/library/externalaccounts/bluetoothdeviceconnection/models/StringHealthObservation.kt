package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes.HealthObservationType
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.Component

/**
 * The value is held in a private field; only the type is exposed through Component.
 */
internal class StringHealthObservation(
    override val type: HealthObservationType,
    value: String
) : Component {

    private var stringValue: String = value
}
