/*
 * Creates visit-guide web services for a patient context. One overload takes only the blob ticket
 * flag, and the other also takes a csn string.
 */
package epic.mychart.android.library.appointments.Services;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface VisitGuideWebServiceFactory {
    IWebService<GetVisitGuideResponse> createService(PatientContext patientContext, boolean useBlobResourceTicket);
    IWebService<GetVisitGuideResponse> createService(PatientContext patientContext, boolean useBlobResourceTicket, String csn);
}
