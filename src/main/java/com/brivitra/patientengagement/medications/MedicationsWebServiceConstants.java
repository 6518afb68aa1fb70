package com.brivitra.patientengagement.medications;

/**
 * This class contains string constants that will be used with the web services in this component.
 */

public final class MedicationsWebServiceConstants {
    /**
     * Placeholder replaced by the patient index when the locator builds the path.
     */
    static final String PATIENT_INDEX_TOKEN = "{PatientIndex}";
    /**
     * Built from the token constant, so it has the same text as the WITHOUT_TOKEN constant below;
     * the locator uses this one when no index applies.
     */
    static final String RELATIVE_GET_ENCOUNTER_SPECIFIC_MEDICATIONS_ENDPOINT = PATIENT_INDEX_TOKEN + "/ClinicalInfo/GetEncounterSpecificMedications";
    static final String RELATIVE_GET_ENCOUNTER_SPECIFIC_MEDICATIONS_ENDPOINT_WITHOUT_TOKEN = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificMedications";
    /**
     * Query parameter names for the encounter CSN and UCI; the fragment adds both to each request.
     */
    public static final String CSN_PARAMETER_KEY_FOR_ENCOUNTERSPECIFIC_MEDICATIONS = "NowEncounterCSN";
    public static final String UCI_PARAMETER_KEY_FOR_ENCOUNTERSPECIFIC_MEDICATIONS = "NowEncounterUCI";

}
