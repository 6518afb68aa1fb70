/*
 * Contract for building, but not sending, the education web service requests. Each method returns
 * a configured IWebService. Methods taking an EncounterContext also take the two now-encounter
 * values, which are sent as request parameters.
 */
package com.brivitra.patientengagement.education;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface EducationService {
   IWebService getBook(String titleId, PatientContext patientContext);

   /**
    * statuses is a raw List and is passed on unchanged as a single "Statuses" parameter.
    */
   IWebService updateEducationStatus(List statuses, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);

   IWebService getTitleInfo(String titleId, PatientContext patientContext);

   IWebService getBookForEncounter(String titleId, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);

   IWebService getEncounterTitles(EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci);
}
