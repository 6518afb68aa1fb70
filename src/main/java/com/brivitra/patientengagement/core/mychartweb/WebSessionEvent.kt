/*
 * Describes one web session event as an immutable value: a session event type plus the user,
 * patient and encounter context it applies to. The constructor is private, so events come only
 * from the companion's factory methods, each of which fixes the type and passes its contexts
 * through unchanged. Every factory except getClearContextEvent takes all three contexts from its
 * caller, with patient and encounter allowed to be null.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext

/**
 * Object that defines a WebSession event.
 */
class WebSessionEvent private constructor(
    val eventType: SessionEventType,
    val userContext: UserContext,
    val patientContext: PatientContext?,
    val encounterContext: EncounterContext? = null
) {

    /**
     * The kinds of session action an event can carry; each event holds exactly one in eventType.
     */
    enum class SessionEventType {
        INIT_SESSION,
        SWITCH_CONTEXT,
        CLEANUP_SESSION,
        LOGOUT_CLEANUP_SESSION,
        KEEP_ALIVE,
        SET_UP_LOGOUT,
        CLEAR_SESSION_CONTEXT,
        SYNCHRONIZE_SESSION_CONTEXT,
        SYNCHRONIZE_ENCOUNTER_CONTEXT
    }

    /**
     * The factories share one shape: the same three parameters, differing only in the
     * SessionEventType they set.
     */
    companion object {
        /**
         * Get a clean up event.
         */
        fun getCleanUpEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            // Arguments go positionally in constructor order: type, user, patient, then encounter.
            return WebSessionEvent(
                SessionEventType.CLEANUP_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a clear context event.
         */
        fun getClearContextEvent(): WebSessionEvent {
            // Needs no input: it builds a new empty UserContext and leaves patient and encounter
            // null, so the event carries no caller context.
            return WebSessionEvent(SessionEventType.CLEAR_SESSION_CONTEXT, UserContext(), null, null)
        }

        /**
         * Get an initialize event.
         */
        fun getInitEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            // Unlike the constructor default, the encounter here comes from the caller and may be
            // non-null.
            return WebSessionEvent(
                SessionEventType.INIT_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a keep alive event.
         */
        fun getKeepAliveEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.KEEP_ALIVE,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a logout clean up event.
         */
        fun getLogoutCleanUpEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            // Differs from getCleanUpEvent only by its type, so a receiver can tell a logout
            // teardown from other cleanup.
            return WebSessionEvent(
                SessionEventType.LOGOUT_CLEANUP_SESSION,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a context switch event.
         */
        fun getSwitchContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.SWITCH_CONTEXT,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a sync context event.
         */
        fun getSyncContextEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            // Takes the same inputs as getSyncEncounterEvent; only the type separates a
            // session-context sync from an encounter sync.
            return WebSessionEvent(
                SessionEventType.SYNCHRONIZE_SESSION_CONTEXT,
                userContext,
                patientContext,
                encounterContext
            )
        }

        /**
         * Get a sync encounter event.
         */
        fun getSyncEncounterEvent(
            userContext: UserContext,
            patientContext: PatientContext?,
            encounterContext: EncounterContext?
        ): WebSessionEvent {
            return WebSessionEvent(
                SessionEventType.SYNCHRONIZE_ENCOUNTER_CONTEXT,
                userContext,
                patientContext,
                encounterContext
            )
        }
    }
}
