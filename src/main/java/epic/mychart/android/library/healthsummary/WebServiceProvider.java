/*
 * Factory for the web services that load a patient's personal notes info and a note of a given
 * type.
 */
package epic.mychart.android.library.healthsummary;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface WebServiceProvider {
    IWebService createNotesInfoService(PatientContext context, PersonalNotesInfo notesInfo);
    IWebService createNoteService(PatientContext context, PersonalNoteType noteType);
}
