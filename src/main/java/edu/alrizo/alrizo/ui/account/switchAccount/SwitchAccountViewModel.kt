/*
 * Builds the switch-account menu from the current identity's accounts and switches the active
 * patient when an option is tapped. The menu is built once at construction and rebuilt after each
 * switch, so the selected flag follows identityManager.patient. The first account in the
 * identity's list is treated as the main account: it gets sequence 0, no age suffix and the
 * main-account copy. Tapping an option updates the identity manager, then the base view model's
 * current patient, then navigation, and then rebuilds the menu. Picking an unselected option also
 * sets closeOnSwitch and sends a tracking event.
 */
package edu.alrizo.alrizo.ui.account.switchAccount

import android.app.Application
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.ui.BasePatientViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.manager.NavigationManager
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import com.alrizo.patient.R
import java.util.Date
import javax.inject.Inject

@HiltViewModel
class SwitchAccountViewModel @Inject constructor(
    application: Application,
    val identityManager: IdentityManager,
    private val navigationManager: NavigationManager,
    private val trackingManager: TrackingManager
) : BasePatientViewModel(application, identityManager.identity, identityManager.patient) {
    /**
     * Backing list for switchAccountMenu, always replaced as a whole list and never changed in
     * place.
     */
    private val menuOptions = MutableLiveData<List<SwitchAccountMenuOption>>()
    /**
     * Only ever set to true, in onClick, as the signal that the screen should close.
     */
    private var mutableCloseOnSwitch = MutableLiveData<Boolean>()
    val screenHeader = VarArgResourceString(R.string.proxy_screen_header)

    val switchAccountMenu: LiveData<List<SwitchAccountMenuOption>>
        get() = menuOptions

    val closeOnSwitch: LiveData<Boolean>
        get() = mutableCloseOnSwitch

    init {
        // Built synchronously at construction, so if currentIdentity holds no value yet the menu
        // starts as an empty list.
        menuOptions.value = buildMenuOptions()
    }

    /**
     * Called when the current identity has no accounts.
     */
    private fun onNoAccounts() {
    }

    /**
     * Builds the options in the sort order of: main account -> other accounts by ascending ages
     */
    @VisibleForTesting
    internal fun buildMenuOptions(): List<SwitchAccountMenuOption> {
        val options = mutableListOf<SwitchAccountMenuOption>()

        // With no identity or no accounts the returned list is empty and onNoAccounts runs
        // instead.
        currentIdentity.value?.accounts?.let { accounts ->
            accounts.forEachIndexed { index, patient ->
                val sortOrder = getSortOrder(index, patient)

                // Selection compares against identityManager.patient, which onClick updates before
                // rebuilding. A missing id becomes an empty string, so a patient with a null id is
                // never matched again in onClick and tapping it changes nothing.
                val testing =
                    SwitchAccountMenuOption(
                        isSelected = patient.id == identityManager.patient?.id,
                        patientId = patient.id ?: "",
                        patientName = VarArgResourceString(
                            stringId = R.string.proxy_switch_patient_name,
                            patient.name?.fullName ?: "",
                            getPatientAge(index, patient)
                        ),
                        iconResourceId = IconManager.getResourceIdWithPlaceholder(IconId.CHECK),
                        accountInitials = VarArgResourceString(
                            stringId = R.string.simple_string,
                            getAccountInitials(
                                patient.name?.firstName,
                                patient.name?.lastName
                            )
                        ),
                        renderID = VarArgResourceString(
                            R.string.proxy_switch_account_mcn,
                            patient.id ?: ""
                        ),
                        copy = if (index == 0) {
                            // for the primary user add in additional copy, no access count down
                            VarArgResourceString(
                                R.string.proxy_switch_main_account_copy
                            )
                        } else {
                            // Other accounts show the expiration line, or null copy when they have
                            // no expiration date.
                            getAccessFinalMessage(
                                patient.roleExpirationDate
                            )
                        },
                        sequenceId = sortOrder
                    )
                options.add(
                    testing
                )
            }
        } ?: onNoAccounts()

        // sortedBy is stable, so ties keep identity order and the main account stays first. For
        // example, main (0), age "12", no age (1) and age "7" sort as main, no age, 7, 12.
        return options.sortedBy { it.sequenceId }.toMutableList()
    }

    /**
     * Creates the final string message for the user to have access.
     */
    @VisibleForTesting
    internal fun getAccessFinalMessage(date: Date?): VarArgResourceString? =
        if (getFormattedDate(date).isNotBlank()) {
            // The date is formatted a second time here. The result is blank only when the date is
            // null or the formatter returns blank.
            VarArgResourceString(R.string.proxy_expiration_prefix, getFormattedDate(date))
        } else {
            null
        }

    /**
     * For ("Ann", "Lee") this returns "AL", and for (null, null) it returns an empty string.
     * Letter case is kept as given.
     */
    @VisibleForTesting
    internal fun getAccountInitials(firstName: String?, lastName: String?): String {
        // A null or empty name part contributes no initial.
        return "${firstName?.take(1).orEmpty()}${lastName?.take(1).orEmpty()}"
    }

    /**
     * A null date gives an empty string, which getAccessFinalMessage treats as having no
     * expiration.
     */
    @VisibleForTesting
    internal fun getFormattedDate(date: Date?): String = date?.let { expirationDate ->
        expirationDate.let {
            DateTime.accountAccessDateFormatter.format(expirationDate)
        }
    } ?: ""

    @VisibleForTesting
    internal fun getPatientAge(index: Int, patient: Patient): String = if (index == 0) {
        ""
    } else {
        // For age "12" the name argument gets ", 12" appended. A null age adds nothing.
        patient.age?.let { ", $it" } ?: ""
    }

    /**
     * For example, age "15" sorts as 15, while a null or non-numeric age sorts as 1, just after
     * the main account.
     */
    @VisibleForTesting
    internal fun getSortOrder(index: Int, patient: Patient): Int = if (index == 0) {
        // ensure main account is first in the sort
        0
    } else {
        // sort by age if it is set, otherwise use a default of 1
        patient.age?.toIntOrNull() ?: 1
    }

    /**
     * Update the current patient.
     */
    fun onClick(switchAccountMenuOption: SwitchAccountMenuOption) {

        // Tapping the already selected account neither closes the screen nor sends the event, but
        // the lookup and rebuild below still run.
        if (!switchAccountMenuOption.isSelected) {
            // signal that the screen should close when another account is picked
            mutableCloseOnSwitch.value = true
            sendProxySwitchEvent()
        }

        // The option is matched back to its Patient by id. If no account matches, nothing is
        // updated.
        currentIdentity.value?.accounts?.let { accounts ->
            accounts.firstOrNull { patient -> patient.id == switchAccountMenuOption.patientId }?.let { patient ->
                identityManager.updatePatient(patient)
                // identityManager is updated first, so the rebuilt menu marks the newly chosen
                // patient as selected.
                updateCurrentPatient(patient)
                refreshPatientInformation()
                menuOptions.value = buildMenuOptions()
            }
        }
    }

    /**
     * Change the information when an account gets switched
     */
    @VisibleForTesting
    internal fun refreshPatientInformation() {
        // Called after the patient is updated, so navigation reflects the newly selected patient.
        navigationManager.updateNavigationForCurrentPatient()
    }

    @VisibleForTesting
    internal fun sendProxySwitchEvent() {
        // Sends one event whose screen name, event, type and detail all come from string resources
        // through getTrackingString.
        trackingManager.let {
            it.trackEvent(
                screenName = getTrackingString(R.string.screen_name_proxy_list),
                trackingDetails = getEventDetailMap(
                    event = getTrackingString(R.string.event_proxy_switch),
                    eventType = getTrackingString(R.string.event_type_proxy_switch),
                    eventDetail = getTrackingString(R.string.event_detail_proxy_switch),
                )
            )
        }
    }
}
