/*
 * Callback contract invoked when one medication administration instance is chosen from an event's
 * details.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.interfaces;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.InpatientMedAdminEventDetails;

public interface InpatientMedAdminEventHandler {
    /**
     * Receives the chosen instance and also the whole details object it came from, plus the
     * encounter, the current theme, two Boolean display flags and a provider handler to forward
     * provider selections to.
     */
    void onMedicationAdminEventSelected(InpatientMedAdminEventDetails.MedicationInstance medicationInstanceDetails,
                                        EncounterContext encounterContext,
                                        Boolean showLoadingIndicator,
                                        IPETheme currentTheme,
                                        final InpatientProviderEventHandler inpatientProviderEventHandler,
                                        Boolean showNoneText,
                                        InpatientMedAdminEventDetails medicationAdministrationDetails);
}
