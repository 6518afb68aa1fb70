package epic.mychart.android.library.location.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.EncryptionUtil
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.location.AppointmentArrivalStorage
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.location.services.ArrivalAuditServiceProvider
import epic.mychart.android.library.prelogin.WebServer
import java.util.Date

/**
 * Keeps track of all Arrival Events, simplifying usage within the app.
 */
class AppointmentArrivalEventTracker {

    /**
     * One tracker for the whole process. It is loaded by orgId, and a later call with another
     * orgId loads that orgId's tracker in its place.
     */
    companion object {
        private var instance: AppointmentArrivalEventTracker? = null
        private var instanceOrgId: String? = null

        /**
         * Loads the tracker and writes the event as JSON to an encrypted file on the device when necessary
         *
         * @param context Context needed for file operations. Will typically be the base app context.
         * @param arrivalEventType Type of the event to store
         * @param appt Appointment the event belongs to
         */
        fun recordEventForAppointment(context: Context, arrivalEventType: ArrivalEventType, appt: MonitoredForArrivalAppointment)
        {
            // Null orgID or csn returns before storage is touched. patientIndex is an Int, so its
            // string is never empty and that check always passes.
            if (guard (!StringUtils.isNullOrEmpty(appt.orgId), !StringUtils.isNullOrEmpty(appt.csn), !StringUtils.isNullOrEmpty(appt.patientIndex.toString())) != null) return
            prepareTracker(context, appt.orgId, appt.csn)

            // Stays null when storage returned no tracker, and then nothing is recorded.
            instance?.let { tracker ->
                // only store an event when no event is stored yet
                if (tracker.storedEvents.size <= 0) {
                    tracker.storedEvents.add(
                        ArrivalEvent(
                            arrivalEventType.value,
                            Date(),
                            appt.csn,
                            appt.patientIndex,
                            AppointmentLocationManager.SelfArrivalMechanism.getValue(appt.selfArrivalMechanism)
                        )
                    )
                    // Written to disk right away so the event survives until flushStoredEvents
                    // sends it.
                    tracker.persist(context, appt.orgId)
                }
            }
        }

        /**
         * Loads the orgId's tracker from file storage unless it is the one already held.
         */
        private fun loadTracker(context: Context, orgId: String)
        {
            if (instance == null || instanceOrgId != orgId) {
                instance = AppointmentArrivalStorage.getInstance().getTracker(context, orgId)
                instanceOrgId = orgId
            }
        }

        /**
         * Creates an instance using encrypted file on the device
         *
         * @param context Context needed for file operations. Will typically be the base app context.
         * @param csn CSN of the tracked appointment
         * @param orgId OrgId of the tracked appointment
         */
        private fun prepareTracker(context: Context, orgId: String, csn: String)
        {
            loadTracker(context, orgId)
            // Runs on every call, so the shared instance is reset whenever a different CSN is
            // passed in.
            instance?.setTrackingCsn(csn)
        }

        /**
         * Creates an instance using encrypted file on the device, and returns whether or not the event in question
         * should be audited.
         * Only the 'visit tracked' and 'visit notified' events are audited, so those are the only ones that
         * will trigger the return of false.
         *
         * @param context Context needed for file operations. Will typically be the base app context.
         * @param orgId OrgId of the tracked appointment
         * @param csn CSN of the tracked appointment
         * @param eventTypeValue Int value of the eventType in question. Use ArrivalEventType.whatever.value.
         *
         * @return boolean   The result of the audit
         */
        private fun shouldRecord(context: Context, orgId: String, csn: String, eventTypeValue: Int) : Boolean
        {
            // only the visit tracked and visit notify events are audited in this way
            if ((eventTypeValue != ArrivalEventType.VISIT_TRACKED.value) && (eventTypeValue != ArrivalEventType.VISIT_NOTIFIED.value)) {
                // Event types other than tracked and notified are sent every time, without loading
                // or changing the tracker.
                return true
            }

            prepareTracker(context, orgId, csn)

            // Stays false when no tracker could be loaded, so tracked and notified events are
            // dropped in that case.
            var retVal = false

            instance?.let { tracker ->
                retVal = tracker.tryAuditEvent(ArrivalEventType.fromValue(eventTypeValue))
                if (retVal) {
                    // if we've changed the instance, persist to disk.
                    tracker.persist(context, orgId)
                }
            }

            return retVal
        }

        /**
         * Sends a single arrival event
         *
         * @param context Context needed for various environment checks
         * @param csn CSN of the tracked appointment.
         * @param selfArrivalMechanism Mechanism by which the arrival took place.
         */
        fun recordEvent(context: Context, eventType: ArrivalEventType, csn: String, patientIndex: Int, selfArrivalMechanism: WPAPIAppointmentSelfArrivalMechanism)
        {
            val eventToSend = ArrivalEvent(eventType.value,
                Date(), csn,
                patientIndex,
                AppointmentLocationManager.SelfArrivalMechanism.getValue(selfArrivalMechanism)
            )

            sendEvents(context, arrayListOf(eventToSend))
        }

        /**
         * Creates the web task and sends it to the server.
         *
         * @param context Context needed for various environment checks
         * @param events List of ArrivalEvents to be transmitted to the server
         */
        fun sendEvents(context: Context, events: ArrayList<ArrivalEvent>)
        {
            // Read before the guard because the guard checks it and the send task needs it.
            val userContext = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.currentUserContext
            // Sending stops with no error unless the user is fully authenticated, the audit
            // service is available, and a user context and server exist.
            if (guard (
                WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED,
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.ARRIVAL_EVENT_AUDIT),
                userContext != null,
                WebServer.currentServer != null
            ) != null) return

            val eventsToSend = ArrayList<ArrivalEvent>()

            // do not add audits for server/csn combinations we've already audited
            events.forEach {
                // Safe to unwrap here because the guard above returned when currentServer was
                // null. Each call may reload or reset the tracker for that event's CSN.
                if (shouldRecord(context, WebServer.currentServer!!.orgId, it.csn, it.eventType)) {
                    eventsToSend.add(it)
                }
            }

            // no events to send
            if (!eventsToSend.any()) { return }

            // Create the web task for the user context and the events
            val task = ArrivalAuditServiceProvider.getInstance().buildAuditRequest(userContext, eventsToSend.toTypedArray())

            // send the task
            task.run()
        }

        /**
         * Calls sendEvents, which will send all stored events to the server.
         *
         * @param context Context needed for various environment checks
         * @param orgId OrgId of the tracked appointment
         */
        fun flushStoredEvents(context: Context, orgId: String)
        {
            // Unlike prepareTracker, the CSN is not set here, so the stored events of whatever
            // appointment was last persisted get flushed.
            loadTracker(context, orgId)
            instance?.let {
                // only send if we have events to send
                if (it.storedEvents.size > 0) {
                    // The tracker's own list is passed in, and shouldRecord may clear it through
                    // setTrackingCsn while forEach is iterating. Stored events are not removed
                    // after sending.
                    sendEvents(context, it.storedEvents)
                }
            }
        }
    }

    // enum to determine which event type to create
    enum class ArrivalEventType(val value: Int, val auditFlag: Long) {
        /**
         * Audit flags are separate bits (1 and 2) so both can be held in trackingFlag together. A
         * value of 3 means both were audited.
         */
        VISIT_TRACKED(10, 1),
        VISIT_NOTIFIED(11, 1L shl 1),
        VISIT_PROMPTED(12, 0),
        VISIT_SNOOZED(13, 0),
        VISIT_DECLINED(14, 0),
        UNKNOWN(99, 0);

        companion object {
            /**
             * Any unmapped integer becomes UNKNOWN, whose flag is 0, so it is never deduplicated.
             */
            fun fromValue(i: Int) : ArrivalEventType = when (i) {
                10 -> VISIT_TRACKED
                11 -> VISIT_NOTIFIED
                12 -> VISIT_PROMPTED
                13 -> VISIT_SNOOZED
                14 -> VISIT_DECLINED
                else -> UNKNOWN
            }
        }
    }

    // tracking flags for audits we do
    @SerializedName("TrackingFlag")
    private var trackingFlag: Long = 0

    // CSN of currently stored audits
    @SerializedName("TrackingCSN")
    private var trackingCSN: String? = null

    // events stored for checking when the appointment changes
    @SerializedName("StoredEvent")
    private var storedEvents: ArrayList<ArrivalEvent> = ArrayList()

    /**
     * Auditing checker, determines if an event gets audited, and updates the object accordingly.
     */
    private fun tryAuditEvent(type: ArrivalEventType): Boolean {
        // Types with auditFlag 0 are never deduplicated and always pass.
        if (type.auditFlag <= 0) { return true }
        // A flag already set means this CSN was audited for this event type, so the caller drops
        // the event instead of sending it twice.
        if ((type.auditFlag and trackingFlag) > 0) { return false }

        // Marking the bit here changes the instance, which is why shouldRecord persists after a
        // true result.
        trackingFlag = trackingFlag or type.auditFlag
        return true
    }

    /**
     * If the CSN we are setting doesn't match a current CSN, clear storedEvents and reset trackingFlag
     */
    private fun setTrackingCsn(csn: String)
    {
        // The comparison ignores case, so a CSN differing only in letter case keeps the existing
        // flags and stored events.
        if (!StringUtils.isEqualIgnoreCase(csn, trackingCSN)) {
            trackingCSN = csn
            // Switching to another appointment forgets its audit history and pending events, so
            // its events can be audited again.
            trackingFlag = 0
            storedEvents.clear()
        }
    }

    private fun persist(context: Context, orgId: String)
    {
        // Any serialization or storage failure is swallowed. The in-memory state stays changed,
        // but the disk copy is not updated.
        try {
            // Gson serializes the annotated fields: TrackingFlag, TrackingCSN and StoredEvent.
            val json = GsonUtil.getGson().toJson(this)
            if (!StringUtils.isNullOrEmpty(json)) {
                // The JSON is scrambled with AES before storage hands it to saveTracker.
                AppointmentArrivalStorage.getInstance().saveTracker(context, orgId, EncryptionUtil.scrambleAES(json)!!)
            }
        } catch (_: Exception) {}
    }
}
