/*
 * Callback contract invoked with the details of a chosen task event together with the encounter it
 * belongs to.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientTaskEventDetails;

public interface InpatientTaskEventHandler {
    void onTaskEventSelected(InpatientTaskEventDetails eventDetails, EncounterContext encounterContext);
}
