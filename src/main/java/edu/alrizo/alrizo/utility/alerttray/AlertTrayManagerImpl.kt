/*
 * Keeps the navigation list data in memory, along with a set of seen item ids for each patient id.
 * getItemsSeen hands back the live mutable set, so whatever a caller adds to it lasts until clear.
 */
package edu.alrizo.alrizo.utility.alerttray

import edu.alrizo.alrizo.ui.navigation.MainNavigationList
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import javax.inject.Inject

class AlertTrayManagerImpl @Inject constructor(private val identityManager: IdentityManager) :
    AlertTrayManager {
    private val itemsSeenByPatient = mutableMapOf<String, MutableSet<String>>()

    private var data: List<MainNavigationList> = emptyList()

    override fun getData(): List<MainNavigationList> = data

    override fun setData(data: List<MainNavigationList>) {
        this.data = data
    }

    /**
     * Wipes the stored data and the seen sets of every patient.
     */
    override fun clear() {
        data = emptyList()
        itemsSeenByPatient.clear()
    }

    // Returns the seen item ids of the current patient, creating the set on first use
    override fun getItemsSeen(): MutableSet<String>? {
        // With no current patient the result is null and no set is created.
        val patientId = identityManager.patient?.id

        return if (patientId != null) {
            if (itemsSeenByPatient[patientId] != null) {
                itemsSeenByPatient[patientId]
            } else {
                itemsSeenByPatient[patientId] = mutableSetOf()
                itemsSeenByPatient[patientId]
            }
        } else {
            null
        }
    }

}
