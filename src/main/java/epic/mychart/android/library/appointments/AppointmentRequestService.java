/*
 * Declares the contract for building the web service used to fetch appointment requests for a
 * patient context.
 */
package epic.mychart.android.library.appointments;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface AppointmentRequestService {
    public IWebService createService(PatientContext patientContext);
}
