/*
 * Supplies the three appointments pager pages: upcoming, get-care and past. Each page fragment is
 * created for the same identity and patient passed to the adapter.
 */
package edu.alrizo.alrizo.ui.appointments

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.appointments.getcare.GetCareScreenFragment
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsAltPastFragment
import edu.alrizo.alrizo.ui.patient.appointments.AppointmentsAltUpcomingFragment

class AppointmentsStateAdapter(
    fragment: Fragment,
    val currentIdentity: Identity,
    val currentPatient: Patient
) : FragmentStateAdapter(fragment) {

    /**
     * The index values must match the page order in the pager for createFragment to return the
     * right page.
     */
    enum class AppointmentsTabs(val index: Int) {
        UPCOMING(0), GET_CARE(1), PAST(2)
    }

    /**
     * Must stay equal to the number of AppointmentsTabs entries, or pages are lost or duplicated.
     */
    private val tabCount = 3

    /**
     * Any index outside 0 to 2 falls back to the upcoming page.
     */
    override fun createFragment(i: Int): Fragment {
        return when (i) {
            AppointmentsTabs.UPCOMING.index -> AppointmentsAltUpcomingFragment.newInstance(
                currentIdentity,
                currentPatient
            )

            AppointmentsTabs.GET_CARE.index -> GetCareScreenFragment.newInstance(
                currentIdentity,
                currentPatient
            )

            AppointmentsTabs.PAST.index -> AppointmentsAltPastFragment.newInstance(
                currentIdentity,
                currentPatient
            )
            else -> AppointmentsAltUpcomingFragment.newInstance(currentIdentity, currentPatient)
        }
    }

    override fun getItemCount(): Int {
        return tabCount
    }
}
