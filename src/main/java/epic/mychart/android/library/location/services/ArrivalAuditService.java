package epic.mychart.android.library.location.services;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.location.models.ArrivalEvent;

/**
 * Defines how a web service for auditing an arrival event will be made.
 * The web service is passed back in the form of an IWebService
 * which must be used for the audit request.
 * <p>
 * buildAuditRequest will generate an IWebService that should be ready
 * for immediate execution for auditing an arrival event.
 * <p>
 * AuditArrivalResponse is the object that will be the response from the web service.
 *
 */

public interface ArrivalAuditService {
    /**
     * Build an IWebService ready for auditing an arrival event.
     *
     * @return An IWebService ready to be made for auditing an arrival
     */
    public IWebService buildAuditRequest(UserContext session, ArrivalEvent[] arrivalEvents);

    /**
     * The response body is not read. This empty type only gives the JSON response processor a
     * target class.
     */
    class AuditArrivalResponse {

    }
}
