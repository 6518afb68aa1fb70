package epic.mychart.android.library.screenings;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * An interface for creating a web service request
 */

public interface ScreeningsRequestFactory {

    /**
     * Builds the request for a patient's screenings. The context may be null.
     */
    public IWebService createRequest(PatientContext itemID);

}
