package edu.alrizo.alrizo.ui.navigation

import androidx.annotation.IdRes
import com.alrizo.patient.R

/**
 * The main navigation's tabs, each by the id of its destination in the navigation graph (the
 * bottom navigation's items carry the same ids).
 */
enum class Destination(@IdRes val screen: Int) {
    HOME(R.id.home_screen),
    APPOINTMENTS(R.id.appointments_screen),
    MESSAGES(R.id.messages_screen),
    HEALTH_RECORD(R.id.health_record_screen)
}
