package epic.mychart.android.library.community;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Factory for creating web services that request the community update status from the back end
 * interconnect service.
 */
public interface UpdateStatusServiceFactory
{

    /**
     * Creates a service handler that can make a web service call to the back end interconnect web service
     * in order to fetch community update status data
     *
     * @param patientContext A PatientContext for which we will perform Community update
     * @param feature        feature string sent with the request
     * @return A service handler for fetching community data
     */
    IWebService createStatusService(PatientContext patientContext, List dxoIds, String feature);
}
