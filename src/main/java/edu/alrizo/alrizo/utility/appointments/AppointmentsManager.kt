package edu.alrizo.alrizo.utility.appointments

/**
 * Appointments are cached per key; keys are untyped, so callers must pass the same key they got
 * from appointmentsKey.
 */
interface AppointmentsManager {
    val appointmentsKey: Any?

    /**
     * Suspending call; onRetrieved receives the loaded result once retrieval for this key finishes.
     */
    suspend fun retrieveAppointmentsForKey(key: Any, onRetrieved: (Any?) -> Unit)

    fun getAppointments(key: Any): Any?

    fun hasAppointments(key: Any): Boolean

    /**
     * Passing null leaves no single-event listener set.
     */
    fun setSingleEventAppointmentsListener(listener: (() -> Unit)?)

    fun revokeSingleEventAppointmentListener()

    fun clear()
}
