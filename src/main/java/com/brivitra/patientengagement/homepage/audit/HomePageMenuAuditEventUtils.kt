package com.brivitra.patientengagement.homepage.audit

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.session.IPEPatientIndex

/**
 * Utilities class for handling audit events of user interactions with the Home Page menu.
 * It is responsible for batching, sending, and logging the audit events.
 */
object HomePageMenuAuditEventUtils {
    //region private vars
    private val _auditedEvents = ArrayList<HomePageMenuAuditEvent>()

    // Batch size is set to 10.
    private const val sMaxAuditEventBatchSize = 10
    /**
     * Sent with every batch as the device source.
     */
    private const val sDeviceSource = "MyChart Android"
    //endregion private vars

    /**
     * Sends any remaining audit events to the network.
     */
    fun flushMenuAuditLogs() {
        logAndSubmitEvents(null, true)
    }

    //region private methods
    init {
        // The queue is shared by the whole process and is only ever changed inside the
        // synchronized logAndSubmitEvents.
        _auditedEvents.clear()
    }

    /**
     * Checks if the necessary conditions for auditing the Home Page menu are met.
     *
     * @return true if the user has access to audit the Home Page menu, false otherwise.
     */
    private fun shouldAuditHomePageMenuEvents(): Boolean {
        val homePageApiProvider =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.HomePage,
                IHomePageComponentAPI::class.java
            ) ?: return false

        val applicationApiProvider =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            ) ?: return false

        // Both providers must be present and access must be explicitly allowed; anything else
        // turns auditing off.
        return homePageApiProvider.hasAccessForHomePageMenuAudit(applicationApiProvider.currentUserContext) == ComponentAccessResult.ACCESS_ALLOWED
    }

    /**
     * Logs an audit event and (conditionally) submits all queued events to the network.
     * The actual submission is contingent upon whether the event batch size has reached a predefined limit or a menu-closing action has occurred.
     *
     * @param event The audit event to be logged. If null, the method will not add a new event but will send the backlog of events.
     * @param forceFlush to denote if the batch of events should be flushed and sent even if the event is not a terminating action.
     */
    @Synchronized
    private fun logAndSubmitEvents(
        event: HomePageMenuAuditEvent?,
        forceFlush: Boolean = false
    ) {
        // check if home page menu audit is enabled
        if(!shouldAuditHomePageMenuEvents()) {
            // With auditing off, the event is dropped, not queued, so nothing is sent later.
            return
        }

        val patientApiProvider =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            ) ?: return

        // This is the shared queue itself, not a copy; clearing it empties the backlog.
        val events = _auditedEvents
        event?.let(events::add)

        // Batch size of events that can be sent.
        val batchSize = sMaxAuditEventBatchSize

        // Check if the event is a terminating action
        val isTerminating = event?.isTerminatingAction() ?: false

        // Check if the event queue size is full or if the event is terminating
        val shouldFlush = events.size >= batchSize || (isTerminating || (forceFlush && events.size > 0))

        // A flush happens on the 10th queued event, on a terminating action, or on a forced flush
        // with at least one event. A forced flush of an empty queue sends nothing.
        if (shouldFlush) {
            // Without a patient context the batch is still cleared, so those events are lost.
            if(patientApiProvider.currentPatientContext != null) {
                val userContext = patientApiProvider.currentUserContext
                GeneratedHomePageMenuAuditWebServiceAPI.getApi()
                    .auditMenuActions(userContext, sDeviceSource, events.toTypedArray()).run()
            }
            // Cleared right after the request is run, which is why the events are copied into an
            // array first.
            events.clear()
        }
    }
    //endregion private methods

    //region public methods
    /**
     * Logs a new audit event and submits the batch of events to the server.
     *
     * @param event The audit event to be logged.
     */
    fun logEvent(event: HomePageMenuAuditEvent) {
        val componentApi =
            ComponentAPIProvider.componentAPIProvider.get(
                ComponentAPIKey.Application,
                IApplicationComponentAPI::class.java
            ) ?: return

        // A patient that is not an IPEPatientIndex, or no patient at all, is recorded as index 0.
        val patient = componentApi.currentPatientContext?.patient
        val patientIndex = (patient as? IPEPatientIndex)?.patientIndex ?: 0
        event._patientIndex = patientIndex

        // Uses the default forceFlush of false, so the event may wait until a later terminating
        // action, a full batch or flushMenuAuditLogs.
        logAndSubmitEvents(event)
    }
    //endregion public methods
}
