/*
 * Tells DiffUtil how mixed-type home screen rows match and when they need rebinding.
 * areItemsTheSame first requires the same runtime class, then treats every instance of the listed
 * row classes as one item, and matches patients by id. areContentsTheSame compares only the fields
 * each row shows, walking appointment and feature lists pair by pair. Rows of any unlisted type
 * never match, so DiffUtil treats them as removed and reinserted.
 */
package edu.alrizo.alrizo.ui.patient

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.data.model.Alert
import edu.alrizo.alrizo.data.model.AppointmentsSection
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.model.ConnectPatientAccountItem
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.model.NotSignedInItem
import edu.alrizo.alrizo.model.WelcomeBackItem
import edu.alrizo.alrizo.model.patient.SearchViewConfiguration
import edu.alrizo.alrizo.ui.patient.appointments.getCellActionZone

/**
 * Takes Any so one callback covers every row type the when branches handle, including String and
 * Unit rows.
 */
class HomeDiffItemCallback : DiffUtil.ItemCallback<Any>() {
    /**
     * The class check runs first, so a String and a Section never match even though both branches
     * give true; within a listed class an old and a new AppointmentsSection match whatever their
     * titles, and only the content check then decides a rebind.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem::class.java == newItem::class.java && when(oldItem) {
        is Unit,
        is NotSignedInItem,
        is WelcomeBackItem,
        is ConnectPatientAccountItem,
        is EmptyListItem,
        is String,
        is AppointmentsSection,
        is Section,
        is Alert,
        is SearchViewConfiguration -> true
        is Patient -> oldItem.id == (newItem as? Patient)?.id
        else -> false
    }

    /**
     * DiffUtil calls this only for pairs areItemsTheSame accepted. The banner items compare their
     * text fields by identity (===), so an equal but separately built value still counts as a
     * change and triggers a rebind.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when (oldItem) {
        is Unit -> true
        is NotSignedInItem -> newItem is NotSignedInItem
                && oldItem.action == newItem.action
                && oldItem.buttonOneTitle === newItem.buttonOneTitle
                && oldItem.buttonTwoTitle === newItem.buttonTwoTitle
                && oldItem.description === newItem.description
                && oldItem.title === newItem.title
        is WelcomeBackItem -> newItem is WelcomeBackItem
                && oldItem.name == newItem.name
                && oldItem.title === newItem.title
                && oldItem.buttonOneTitle === newItem.buttonOneTitle
                && oldItem.description === newItem.description
        is ConnectPatientAccountItem -> newItem is ConnectPatientAccountItem
                && oldItem.action == newItem.action
                && oldItem.buttonOneTitle === newItem.buttonOneTitle
                && oldItem.buttonTwoTitle === newItem.buttonTwoTitle
                && oldItem.description === newItem.description
                && oldItem.title === newItem.title
        is EmptyListItem -> newItem is EmptyListItem
                && oldItem.action == newItem.action
                && oldItem.icon == newItem.icon
                && oldItem.message == newItem.message
                && oldItem.subtitle == newItem.subtitle
                && oldItem.title == newItem.title
        is String -> newItem is String && oldItem == newItem
        is AppointmentsSection -> newItem is AppointmentsSection
                && (oldItem.messageDescription == newItem.messageDescription
                && oldItem.messageTitle == newItem.messageTitle
                && oldItem.mode == newItem.mode
                && oldItem.status == newItem.status
                && oldItem.title == newItem.title
                && oldItem.alerts == newItem.alerts
                && oldItem.appointments?.size == newItem.appointments?.size
                && oldItem.appointments?.withIndex()?.all {
                    // The sizes were checked equal just above, so get(it.index) stays in range; a
                    // null old list only gets here when the new one is null too, and then ?: true
                    // counts the lists as unchanged.
                    val newItemAppointments = newItem.appointments?.get(it.index)
                    // Dates are compared by their formatted strings, so a change that leaves the
                    // shown date and time the same does not rebind the row.
                    it.value.id == newItemAppointments?.id
                            && it.value.dates?.formattedShortDate == newItemAppointments?.dates?.formattedShortDate
                            && it.value.dates?.formattedTime == newItemAppointments?.dates?.formattedTime
                            && it.value.type == newItemAppointments?.type
                            && it.value.description == newItemAppointments?.description
                            && it.value.provider?.id == newItemAppointments?.provider?.id
                            && it.value.location?.name == newItemAppointments?.location?.name
                            && it.value.checkIn?.isUserInitiatedArrivalAllowed == newItemAppointments?.checkIn?.isUserInitiatedArrivalAllowed
                            && it.value.checkIn?.arrivalStatus == newItemAppointments?.checkIn?.arrivalStatus
                            && it.value.getCellActionZone() == newItemAppointments?.getCellActionZone()
                } ?: true)
        is Section -> newItem is Section
                && (oldItem.layout == newItem.layout
                && oldItem.title == newItem.title
                && oldItem.features.size == newItem.features.size
                && oldItem.features.withIndex().all {
                    // The size check just above keeps this index in range; features are paired by
                    // position, so swapping two features of a three-item list rebinds the section.
                    val newFeature = newItem.features[it.index]
                    it.value.mode == newFeature.mode
                            && it.value.badgeValue == newFeature.badgeValue
                            && it.value.id == newFeature.id
                            && it.value.tags == newFeature.tags
                            && it.value.title == newFeature.title
                            && it.value.url == newFeature.url
                            && it.value.imageUrl == newFeature.imageUrl
                })
        is Alert -> newItem is Alert && oldItem == newItem
        is SearchViewConfiguration -> newItem is SearchViewConfiguration
                && oldItem.currentQuery?.toString() == newItem.currentQuery?.toString()
                && oldItem.iconifiedByDefault == newItem.iconifiedByDefault
                && oldItem.hint == newItem.hint
        is Patient -> {
            // Alerts above are compared by equality, while a patient rebinds when its name,
            // ids or photo version change.
            newItem is Patient
                    && oldItem.id == newItem.id
                    && oldItem.formattedId == newItem.formattedId
                    && oldItem.name?.firstName == newItem.name?.firstName
                    && oldItem.name?.lastName == newItem.name?.lastName
                    && oldItem.name?.initials == newItem.name?.initials
                    && oldItem.photoVersion == newItem.photoVersion
        }
        else -> false
    }
}
