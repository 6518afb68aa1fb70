/*
 * Adds nothing to BasePatientViewModel; it passes on the application and the nullable identity and
 * patient.
 */
package edu.alrizo.alrizo.ui.wayfinding

import android.app.Application
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.ui.BasePatientViewModel

class WayfindingViewModel(application: Application, identity: Identity?, patient: Patient?) : BasePatientViewModel(application, identity, patient)
