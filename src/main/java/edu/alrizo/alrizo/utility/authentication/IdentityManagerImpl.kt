/*
 * Keeps the current identity and patient in memory and the previously signed-in user in internal
 * storage. isValidState needs both in-memory values to be set. clearIdentities resets all three,
 * so it also overwrites the stored user with null.
 */
package edu.alrizo.alrizo.utility.authentication

import android.app.Application
import edu.alrizo.alrizo.analytics.monitoring.MonitoringManager
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.model.ExistingUser
import edu.alrizo.alrizo.utility.InternalStorage
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Implementation of {@link IdentityManager}.
 */
@Singleton
@SuppressWarnings("RedundantModifier")
class IdentityManagerImpl
@Inject
constructor(private val application: Application) :
        IdentityManager {

    // Only the setter is synchronized, so reads are not locked.
    var currentIdentity: Identity? = null
        @Synchronized set

    var currentPatient: Patient? = null
        @Synchronized set

    override fun clearIdentities() {
        updateIdentity(null)
        updatePatient(null)
        updateExistingUser(null)
    }

    override fun getExistingUser(): ExistingUser? {
        return previousUser
    }

    override fun getIdentity(): Identity? {
        return currentIdentity
    }

    override fun getPatient(): Patient? {
        return currentPatient
    }

    // Read from storage on every access, so each call builds a new InternalStorage instance.
    val previousUser: ExistingUser?
        get() = InternalStorage().getExistingUser(application)

    override fun isValidState(): Boolean = currentIdentity != null && currentPatient != null

    fun setPreviousUser(user: ExistingUser?) {
        InternalStorage().saveExistingUser(application, user)
    }

    override fun updateExistingUser(user: ExistingUser?) {
        setPreviousUser(user)
    }

    override fun updateIdentity(identity: Identity?) {
        // The monitoring user id is sent only for a non-null identity with a non-null userId, so
        // clearing leaves the last id in monitoring.
        identity?.userId?.let { MonitoringManager.setUserId(it) }
        this.currentIdentity = identity
    }

    override fun updatePatient(patient: Patient?) {
        this.currentPatient = patient
    }
}
