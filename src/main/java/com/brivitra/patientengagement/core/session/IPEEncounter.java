package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

/**
 * Generic interface for an encounter
 */
public interface IPEEncounter {
    /**
     * This method will return the encounter id which corresponds to this encounter object.
     * @return a string value for the encounter id.
     */
    String getIdentifier();

    /**
     * This method will return the universally unique id correlating to this encounter object.
     * @return a string value for the universal identifier.
     */
    String getUniversalIdentifier();

    /**
     * This method will return a string containing the now context.
     * @return nowContext string
     */
    String getNowContext();

    /**
     * This method will return the list of all of the alerts associated with this encounter object.
     * @return a list of IPEEncounterAlert objects.
     * @param patientContext the patient for which the alerts are requested.
     */
    List<IPEEncounterAlert> getAlerts(IPEPatient patientContext);

    /**
     * @return the URL for a specified encounter for a specified web service type
     * @param type the type of encounter web service to return the url for
     */
    String getWebServiceUrl(UrlType type);
}
