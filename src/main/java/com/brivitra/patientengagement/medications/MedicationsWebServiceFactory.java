package com.brivitra.patientengagement.medications;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Creates the web service objects used by the Medications component.
 */

public interface MedicationsWebServiceFactory {

    /**
     * Retrieves a service object used to fetch the medication details for the given EncounterContext in the format of the GetEncounterSpecificMedicationsResponse class.
     *
     * @param encounterContext used to authenticate the patient as well as identify the encounter.
     * @return Returns the GetEncounterSpecificMedications service object.
     */
    IWebService getEncounterSpecificMedicationsService(EncounterContext encounterContext);
}
