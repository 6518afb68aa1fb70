/*
 * Pages appointments from the repository into one flat list of adapter items for Paging. load
 * picks the upcoming or past endpoint by type and passes the page key through. toItems then builds
 * optional offer, bottom-bar and caregiver cells, the additional information, and the appointments
 * grouped under section headers. load turns every failure except cancellation into a single
 * error-or-empty cell page rather than a LoadResult.Error, and hands every list it produces to
 * adapterItemsProcessor.
 */
package edu.alrizo.alrizo.ui.patient.appointments

import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlin.coroutines.cancellation.CancellationException

import com.alrizo.patient.R

import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.AppointmentsResponse
import edu.alrizo.alrizo.extension.isMinorProxyErrorMessage
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentCaregiverZone
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsPag
import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsSectionHeader
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.convertTypeToString

/**
 * A null provider leaves its cell out of the list; so does an offerProvider that returns null.
 */
class AppointmentsDataSource(
    val type: Type,
    val identity: Identity?,
    val patient: Patient?,
    val adapterItemsProcessor: (List<Any>) -> Unit,
    val offerProvider: (() -> CellAppointmentsOffer?)?,
    val errorOrEmptyCellProvider: (AppointmentsException?) -> CellErrorOrEmpty,
    val refreshKey: String?,
    val showHeaderText: Boolean = true,
    val pagProvider: (() -> CellAppointmentsPag)? = null,
    val caregiverZoneProvider: (() -> CellAppointmentCaregiverZone)? = null
) : PagingSource<String, Any>() {
    enum class Type {
        UPCOMING, PAST
    }

    /**
     * Ignores the paging state and restarts from the key given at construction, which may be null.
     */
    override fun getRefreshKey(state: PagingState<String, Any>): String? = refreshKey

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Any> {
        return try {
            val offlineRefreshKey = refreshKey
            // The first load has no key, so it starts from refreshKey; later appends carry the key
            // returned with the previous page.
            val nextPage: String? = params.key ?: offlineRefreshKey

            val data = when (type) {
                Type.UPCOMING -> RepositoryProvider.appointmentsRepository.appointments(
                    identity?.accessToken,
                    identity?.deviceId,
                    identity?.sessionId,
                    patient?.id,
                    nextPage
                )
                Type.PAST -> RepositoryProvider.appointmentsRepository.pastAppointments(
                    identity?.accessToken,
                    identity?.deviceId,
                    identity?.sessionId,
                    patient?.id,
                    nextPage
                )
            }

            // A null next key ends appending; that happens on any Failure or when the response
            // says hasMore is false.
            val key = if (data is ResponseData.Success && data.value.hasMore) data.value.loadKey else null
            val items = toItems(data)
            adapterItemsProcessor(items)
            LoadResult.Page(items, null, key)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine actually cancels instead of being shown as
            // an error cell.
            throw e
        } catch (e: Exception) {
            // Exceptions other than AppointmentsException reach the provider as null, so it cannot
            // tell what kind they were.
            val cell = if (e is AppointmentsException) errorOrEmptyCellProvider(e) else errorOrEmptyCellProvider(null)
            val items = listOf(cell)
            adapterItemsProcessor(items)
            // After a reset, the next successful page starts with a section header again.
            lastSectionType = CellAppointmentsSectionHeader.Type.UNKNOWN
            LoadResult.Page(items, null, null)
        }
    }

    /**
     * Kept between load calls of this source so that a date group continuing from the previous
     * page does not get a second header.
     */
    var lastSectionType = CellAppointmentsSectionHeader.Type.UNKNOWN

    fun toItems(data: ResponseData<AppointmentsResponse>): List<Any> {
        val items = mutableListOf<Any>()
        // A Success with a non-empty errorMessage is not a Failure, so it falls through to the
        // SERVICE exception below.
        if (data is ResponseData.Success && data.value.errorMessage.isNullOrEmpty()) {
            if (type == Type.UPCOMING && !showHeaderText) {
                offerProvider?.invoke()?.let {
                    items.add(it)
                }
            }
            if (data.value.appointments.isNullOrEmpty()) {
                patient?.disabledFeatures = null
                // with no other cells the empty state is reported through the exception,
                // otherwise an empty cell is appended
                if (items.isEmpty()) {
                    // For example, UPCOMING with showHeaderText false and an offer gives [offer,
                    // empty cell]. In every other case the EMPTY exception goes to load's catch,
                    // which shows only the empty cell.
                    throw AppointmentsException(AppointmentsException.Type.EMPTY)
                } else {
                    items.add(errorOrEmptyCellProvider(AppointmentsException(AppointmentsException.Type.EMPTY)))
                }
            } else {
                patient?.let {
                    it.disabledFeatures = data.value.disabledFeatures
                }
                data.value.appointments?.forEach {
                    it.isForProxyAccount = patient?.isProxy ?: false
                }
                val appointments = data.value.appointments
                if (appointments != null) {
                    val datePartitionAppointmentsMap = appointments.groupByDatePartition()
                    if (type == Type.UPCOMING) {
                        pagProvider?.invoke()?.let {
                            // The bar cell is disabled when the patient has APPTS_PAG_BOTTOM_BAR
                            // disabled; with no patient it stays enabled.
                            it.isDisabled = patient?.isDisabledFeature("APPTS_PAG_BOTTOM_BAR")
                                ?: false
                            items.add(it)
                        }
                    }
                    // caregiver zone
                    if (type == Type.UPCOMING) {
                        caregiverZoneProvider?.invoke()?.let {
                            // Negated, so the caregiver zone is enabled exactly when the bottom
                            // bar is disabled, and it is disabled when there is no patient.
                            it.isDisabled = !(patient?.isDisabledFeature("APPTS_PAG_BOTTOM_BAR")
                                ?: false)
                            items.add(it)
                        }
                    }
                    // additional information for upcoming appointments
                    if (type == Type.UPCOMING) {
                        items.add(data.value.additionalInformation)
                    }
                    // appointments grouped by date partition, each group under its section header
                    for (datePart in datePartitionAppointmentsMap.keys) {
                        datePartitionAppointmentsMap[datePart]?.let {
                            // For example, if the previous page ended with partition X and this
                            // page's first group is also X, that group is appended without a
                            // header.
                            if (datePart != lastSectionType) {
                                if (!showHeaderText) {
                                    items.add(CellAppointmentsSectionHeader(datePart))
                                } else {
                                    val typeString = datePart.convertTypeToString()
                                    val colorResId = R.color.color_alt_appointment_section_header
                                    items.add(
                                        CellAppointmentsSectionHeader(
                                            datePart,
                                            typeString,
                                            colorResId
                                        )
                                    )
                                }
                            }
                            lastSectionType = datePart
                            items.addAll(it)
                        }
                    }
                }
            }
        } else if (data is ResponseData.Failure && data.errorMessage.isMinorProxyErrorMessage()) {
            throw AppointmentsException(AppointmentsException.Type.MINOR_PROXY)
        } else {
            throw AppointmentsException(AppointmentsException.Type.SERVICE)
        }
        return items.toList()
    }

    class AppointmentsException(
        val type: Type
    ) : Exception() {
        enum class Type {
            MINOR_PROXY, SERVICE, EMPTY
        }
    }

    /**
     * groupByTo into mutableMapOf keeps the keys in the order each partition first appears, so the
     * sections follow the list's order. The partition function depends on whether this source is
     * upcoming or past.
     */
    fun List<Appointment>.groupByDatePartition(): Map<CellAppointmentsSectionHeader.Type, MutableList<Appointment>> {
        return groupByTo(mutableMapOf()) {
            when (type) {
                Type.UPCOMING -> it.getDatePartition()
                Type.PAST -> it.getPastDatePartition()
            }
        }
    }
}
