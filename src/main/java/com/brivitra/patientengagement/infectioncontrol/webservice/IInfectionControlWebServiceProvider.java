/*
 * Declares builders of IWebService request objects for the infection control feature: COVID status
 * (with variants named for legacy-ticket and OAuth2 use), PDF, registry query, vaccination
 * reconciliation, wallet, barcode and combined query-and-sync. Each builder takes the patient
 * context as its first argument.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;

import java.util.List;

/**
 * Each method returns an IWebService for one InfectionControl request; the boolean flags are passed through
 * as given, so their meaning is set by the implementation.
 */
public interface IInfectionControlWebServiceProvider {
    /**
     * The two variants below take exactly this parameter list, so the method name is the only
     * thing that tells the three calls apart.
     */
    IWebService getCovidStatusWebService(PatientContext patientContext, String platform, boolean loadExternal,
            boolean clientSupportsHtgSync);

    IWebService getCovidPdf(PatientContext patientContext, boolean isExternal, String organizationId);

    IWebService getRegistryQueryWebService(PatientContext patientContext, boolean dismissQueryBanner);

    /**
     * Takes one ReconciledVaccine together with a raw List of reconciled administered vaccines,
     * plus a flag about reloading COVID status.
     */
    IWebService reconcileCovidVaccination(PatientContext patientContext, boolean isExternal, String organizationId,
            ReconciledVaccine reconciledVaccine, boolean reloadCovidStatus, List reconciledAdministeredVaccines);

    IWebService getWalletWebService(PatientContext patientContext, boolean isVaccineExternal,
            String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId);

    /**
     * Takes the same vaccine and test-result organization pairs as getWalletWebService, with a
     * barcode-generation flag placed before them.
     */
    IWebService getBarcodeWebService(PatientContext patientContext, boolean shouldGenerateBarcodes, boolean isVaccineExternal,
            String vaccineOrganizationId, boolean isTestResultExternal, String testResultsOrganizationId);

    /**
     * The organizations list is a raw List, so element types are not checked at compile time.
     */
    IWebService getQueryAndSyncWebService(PatientContext patientContext, boolean dismissQueryBanner, boolean updateShouldIncludeHtgSync,
            boolean updateShouldIncludeRegistryQuery, boolean isProcessKickOff, List organizations, boolean hasVaccineSyncDisabledOrganizations);

    IWebService getCovidStatusWebServiceForLegacyTicket(PatientContext patientContext, String platform,
            boolean loadExternal, boolean clientSupportsHtgSync);

    IWebService getCovidStatusWebServiceForOAuth2(PatientContext patientContext, String platform,
            boolean loadExternal, boolean clientSupportsHtgSync);
}
