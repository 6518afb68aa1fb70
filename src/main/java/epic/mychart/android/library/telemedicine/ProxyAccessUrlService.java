package epic.mychart.android.library.telemedicine;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * An interface for creating a WebService object for a GetRemoteUnverifiedProxyAccessUrl call.
 */
public interface ProxyAccessUrlService {

    /**
     * Create a WebService object for a GetRemoteUnverifiedProxyAccessUrl call
     * for the given patient context.
     *
     * @param context         The PatientContext to use when creating the object.
     * @return                The WebService object.
     */
    IWebService createService(PatientContext context);
}
