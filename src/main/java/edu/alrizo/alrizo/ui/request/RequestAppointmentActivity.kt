/*
 * Hosts RequestAppointmentFragment and hands it a SHOW_BACK_BUTTON flag that defaults to false and
 * is kept across recreation through saved state.
 */
package edu.alrizo.alrizo.ui.request

import android.os.Bundle
import edu.alrizo.alrizo.ui.BaseActivity

class RequestAppointmentActivity : BaseActivity() {

    private var showBackButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let {
            showBackButton = it.getBoolean("SHOW_BACK_BUTTON", showBackButton)
        }
        // Read after the intent extra so a value saved before recreation wins; each read keeps the
        // current value when the key is absent.
        savedInstanceState?.let {
            showBackButton = it.getBoolean("SHOW_BACK_BUTTON", showBackButton)
        }
        val arguments = Bundle()
        arguments.putBoolean("SHOW_BACK_BUTTON", showBackButton)
        loadFragment(RequestAppointmentFragment(), "fragment_request_appointment", arguments)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SHOW_BACK_BUTTON", showBackButton)
    }
}
