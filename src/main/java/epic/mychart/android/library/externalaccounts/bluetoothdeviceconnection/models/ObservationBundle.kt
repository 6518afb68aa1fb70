package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.HealthObservationClassType

/**
 * A health observation that holds other observations; each of them takes from the bundle the
 * fields it leaves out (type, timestamp, duration, unit, patient, device).
 */
internal class ObservationBundle : HealthObservation(HealthObservationClassType.BUNDLE) {
    val observations: MutableList<HealthObservation> = mutableListOf()
}
