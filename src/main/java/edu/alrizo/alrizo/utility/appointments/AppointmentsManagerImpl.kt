/*
 * Caches one appointments list, tagged with the key it was fetched for, and returns it only when a
 * caller's key equals that tag. A retrieve clears the cache and launches a background fetch. A
 * counter numbers each fetch, so only the newest may store its result and fire the one-shot
 * listener. Every completed fetch still reports to its own callback.
 */
package edu.alrizo.alrizo.utility.appointments

import androidx.annotation.VisibleForTesting
import com.alrizo.patient.R
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.extension.getEventDetailMap
import edu.alrizo.alrizo.utility.authentication.IdentityManager
import edu.alrizo.alrizo.utility.resources.ResourceProvider
import edu.alrizo.alrizo.utility.tracking.TrackingManager
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppointmentsManagerImpl @Inject constructor(

    @VisibleForTesting val identityManager: IdentityManager,
    @VisibleForTesting val trackingManager: TrackingManager,
    @VisibleForTesting val resourceProvider: ResourceProvider

) : AppointmentsManager {

    override val appointmentsKey: Any
        get() {
            val patientId = identityManager.identity?.patientId
            // identity gives patientId and patient.id gives proxyId, so ("a", "b") in the normal
            // case; with no patient id, both ids become null.
            return identityManager.patient?.id?.let {
                AppointmentsKey(patientId, it)
            } ?: AppointmentsKey(null, null)
        }

    /**
     * Key and list from the latest finished fetch; a null list marks a failed fetch.
     */
    @Volatile
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var appointmentsData: Pair<Any, List<Appointment>?>? = null

    @Volatile
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal var appointmentsListener: (() -> Unit)? = null

    /**
     * Read and changed only under synchronized(this). If fetches A and B get 1 and 2 and A
     * finishes last, A sees 1 != 2 and stores nothing.
     */
    private var fetchGeneration = 0L

    override fun hasAppointments(key: Any): Boolean {
        val data = appointmentsData
        return when {
            // Data-class equality compares both ids; a failed fetch stores a null list, so it
            // answers false.
            key is AppointmentsKey && key == data?.first -> data?.second != null
            else -> false
        }
    }

    override fun getAppointments(key: Any): Any? {
        val data = appointmentsData
        return when {
            key is AppointmentsKey && key == data?.first -> data?.second
            else -> null
        }
    }

    override fun setSingleEventAppointmentsListener(listener: (() -> Unit)?) {
        appointmentsListener = listener
    }

    override fun revokeSingleEventAppointmentListener() {
        appointmentsListener = null
    }

    override suspend fun retrieveAppointmentsForKey(key: Any, callback: (Any?) -> Unit) {
        // Until a new result is stored, every key answers false. fetchAppointments only launches
        // work, so this returns before data arrives.
        appointmentsData = null

        if (key is AppointmentsKey) {
            fetchAppointments(key, callback)
        } else {
            callback(null)
        }
    }

    /**
     * Does not advance fetchGeneration, so an in-flight latest fetch still stores its result
     * afterwards.
     */
    override fun clear() {
        appointmentsData = null
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal fun onInvokeSingleEventListener() {
        // The listener is cleared and then runs once, so it fires after at most one finished
        // fetch.
        val listener = synchronized(this) { appointmentsListener.also { appointmentsListener = null } }
        listener?.invoke()
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    internal suspend fun fetchAppointments(key: AppointmentsKey, callback: (Any?) -> Unit) {
        val generation = synchronized(this) { ++fetchGeneration }
        CoroutineScope(Dispatchers.IO).launch {
            // The counter was already advanced, so older fetches are stale even when this one
            // stops without a callback.
            if (identityManager.identity == null) {
                return@launch
            }

            // Of the key, only proxyId is sent.
            val response = RepositoryProvider.appointmentsRepository.appointments(
                identityManager.identity?.accessToken,
                identityManager.identity?.deviceId,
                identityManager.identity?.sessionId,
                key.proxyId,
                null
            )

            val data: Pair<Any, List<Appointment>?> =
                when (response) {
                    is ResponseData.Success -> Pair(
                        key,
                        response.value.appointments
                    )

                    is ResponseData.Failure -> {
                        // A failure is tracked as a background server error, then stored as a null
                        // list.
                        resourceProvider.apply {
                            trackingManager.trackEvent(
                                getString(R.string.screen_name_background_error),
                                getEventDetailMap(
                                    getString(R.string.event_error_server),
                                    getString(R.string.event_type_api_failure),
                                    getString(R.string.event_detail_rest_appointments_list)
                                )
                            )
                        }

                        Pair(key, null)
                    }
                }

            // Checking and storing under one lock keeps a newer fetch from starting between the
            // two.
            val isLatest = synchronized(this@AppointmentsManagerImpl) {
                (generation == fetchGeneration).also { if (it) appointmentsData = data }
            }

            // Runs on the IO dispatcher for every finished fetch, stale or not.
            callback(data.second)
            if (isLatest) onInvokeSingleEventListener()
        }
    }
}
