/*
 * Supplies a ViewPager2 with two fragment pages, upcoming and past appointments, each built from
 * the same identity and patient. The Tabs enum ties each page position to its title string, so
 * createFragment and getTabTitle agree on order.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient

class AppointmentsPagerAdapter(
    fragment: Fragment,
    val currentIdentity: Identity,
    val currentPatient: Patient
) : FragmentStateAdapter(fragment) {

    enum class Tabs(val index: Int, @StringRes val textId: Int) {
        UPCOMING(index = 0, textId = R.string.fragment_patient_appointments_upcoming_appointments),
        PAST(index = 1, textId = R.string.fragment_patient_appointments_past_appointments)
    }

    /**
     * Must match the number of Tabs entries; a higher count reaches the throwing branch in
     * createFragment.
     */
    private val pageCount = 2

    override fun getItemCount() = pageCount

    /**
     * Position 1, for example, yields AppointmentsPastFragment.
     */
    override fun createFragment(position: Int) =
        when (position) {
            Tabs.UPCOMING.index -> AppointmentsUpcomingFragment.newInstance(currentIdentity, currentPatient)
            Tabs.PAST.index -> AppointmentsPastFragment.newInstance(currentIdentity, currentPatient)
            else -> throw Exception("Invalid Tab Index Position.")
        }

    /**
     * @return the [StringRes] tab title.
     */
    @StringRes
    fun getTabTitle(index: Int) = Tabs.values().first { it.index == index }.textId
}
