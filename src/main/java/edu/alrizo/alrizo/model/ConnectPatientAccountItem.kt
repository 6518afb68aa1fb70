/*
 * Card data with four integer text fields and a mutable Action, null until set.
 */
package edu.alrizo.alrizo.model

data class ConnectPatientAccountItem(
    val title: Int,
    val description: Int,
    val buttonOneTitle: Int,
    val buttonTwoTitle: Int,
    var action: Action? = null
) {

    enum class Action {
        CONNECT_PATIENT_ACCOUNT,
        REQUEST_APPOINTMENT
    }

}
