/*
 * Holds one process-wide Identity and Patient, which updateData always replaces together.
 * setBundle copies whichever of them is non-null into a caller's Bundle under fixed keys, so it
 * reflects only the most recent updateData call.
 */
package edu.alrizo.alrizo.utility

import android.os.Bundle
import androidx.compose.runtime.internal.StabilityInferred
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import kotlin.jvm.JvmStatic

@StabilityInferred(parameters = 0)
object ApplinkHelper {
    @JvmField var identity: Identity? = null
    @JvmField var patient: Patient? = null
    
    /**
     * Sets current identity and patient into bundle.
     */
    @JvmStatic fun setBundle(bundle:Bundle?):Bundle? {
        // A null bundle comes back as null. A null field leaves its key untouched, so a value
        // already stored under that key stays in the bundle.
        if(bundle !=null) {
            identity?.let {
                bundle.putParcelable("CURRENT_IDENTITY", it)
            }

            patient?.let {
                bundle.putParcelable("CURRENT_PATIENT", it)
            }
        }

        return bundle
    }

    /**
     * Updates or refreshes current identity and patient data
     */
    @JvmStatic fun updateData(newIdentity: Identity?, newPatient: Patient?) {
        identity = newIdentity
        patient = newPatient
    }
}
