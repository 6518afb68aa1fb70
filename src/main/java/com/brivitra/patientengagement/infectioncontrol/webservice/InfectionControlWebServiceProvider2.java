package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;

import java.util.List;

/**
 * Each method returns an IWebService for one vaccine request; the boolean flags are passed through
 * as given, so their meaning is set by the implementation.
 */
public interface InfectionControlWebServiceProvider2 {
    IWebService getPatientVaccinesService(PatientContext patientContext, String patientId, boolean isCsn,
            boolean isUci);

    /**
     * Nearly every method takes the androidVaccineDetailsNoVaccineSpinner flag, so a caller must
     * supply it even where the request has no vaccine picker.
     */
    IWebService getVaccineSummaryService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner);

    IWebService getVaccineHistoryService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner,
            String vaccineIEN);

    IWebService getReconciledVaccineUpdateService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner, String patientKey,
            ReconciledVaccine vaccine, boolean isUpdate, List answers);

    IWebService getVaccineOrderService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner,
            String orderID, boolean isCsn, String userTypeOfContactVaccID);

    IWebService getVaccineDocumentationService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner, boolean isCsn,
            String userTypeOfContactVaccID, boolean isUCI, String vacOrderNum);

    /**
     * The answers list is a raw List, so element types are not checked at compile time.
     */
    IWebService getVaccineReconciliationService(PatientContext patientContext, boolean androidVaccineDetailsNoVaccineSpinner, boolean forHistory,
            boolean isCsn, boolean fromAdHoc, List answers, boolean isFutureDose);

    IWebService getVaccineForecastService(PatientContext patientContext, String patientID,
            boolean androidVaccineDetailsNoVaccineSpinner, boolean isCsn);

    IWebService getVaccineScheduleService(PatientContext patientContext, String patientID,
            boolean androidVaccineDetailsNoVaccineSpinner, boolean isCSN);
}
