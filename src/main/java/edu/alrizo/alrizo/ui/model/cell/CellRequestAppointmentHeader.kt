package edu.alrizo.alrizo.ui.model.cell

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * The request-appointment screen's header: its texts follow the signed-in identity (request for a
 * session, sign in or sign up without one). A tap on it is sent as a header cell carrying only the
 * action asked for.
 */
class CellRequestAppointmentHeader(
    val currentIdentity: Identity? = null,
    val buttonText: VarArgResourceString? = null,
    val requestWithoutAccount: String? = null,
    headerAction: HeaderAction = HeaderAction.NONE,
) {
    val action: HeaderAction = headerAction

    enum class HeaderAction {
        NONE,
        REQUEST_APPOINTMENT,
        SIGN_IN,
        SIGN_UP
    }

    companion object {
        /**
         * A consumer account is signed in without a patient record.
         */
        fun isConsumerAccount(identity: Identity?): Boolean = identity != null && !identity.isPatientUser()
    }
}
