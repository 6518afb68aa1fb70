package com.brivitra.patientengagement.happeningsoon;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.Date;

/**
 * This an interface that supplies service objects containing the web service url, parameters, request and response
 * processors, and response type.
 *
 */
public interface InpatientEventService {

    /**
     * Service method to help get task event details response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedID A string containing the event identifier of the task to be retrieved.
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getTaskEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID);

    /**
     * Service method to help get GetInpatientSchedule response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedStart A Date containing the start date of the to be retrieved inpatient schedule
     * @param ReturnedEnd A Date containing the end date of the to be retrieved inpatient schedule
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getInpatientSchedule(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, Date ReturnedStart, Date ReturnedEnd);

    /**
     * Service method to help get appointment event details response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedID A string containing the event identifier of the appointment to be retrieved.
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getAppointmentEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID);

    /**
     * Service method to help get surgery event details response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedID A string containing the event identifier of the surgery to be retrieved.
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getSurgeryEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID);

    /**
     * Service method to help get GetInpatientUserEventDetails response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedID A string containing the event identifier of the user event to be retrieved.
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getUserEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID);

    /**
     * Service method to help get GetInpatientMedAdminEventDetails response
     *
     * @param context The EncounterContext representing the present Encounter and User configuration.
     * @param NowEncounterCSN A string containing the contact serial number of the current encounter for the method to be ran against.
     * @param NowEncounterUCI A string containing the contact unique identifier of the current encounter for the method to be ran against.
     * @param ReturnedID A string containing the event identifier of the medication administration event to be retrieved.
     * @return An IWebService object which provides support for sending a web request to the url.
     */
    IWebService getMedAdminEventDetails(EncounterContext context, String NowEncounterCSN, String NowEncounterUCI, String ReturnedID);
}
