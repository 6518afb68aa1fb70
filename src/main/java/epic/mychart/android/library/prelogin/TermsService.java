package epic.mychart.android.library.prelogin;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

/**
 * Builds the terms-of-use web calls. The shown implementation returns a configured service and
 * does not run it; the caller runs it.
 */
public interface TermsService {
    /**
     * Creates an HTTP GET webservice to log a user denying the latest terms.
     *
     * @param userContext The required UserContext.
     * @return An HTTP GET webservice to log a user denying the latest terms.
     */
    IWebService denyTerms(UserContext userContext);

    /**
     * Creates an HTTP GET to confirm that a user has accepted the latest terms.
     *
     * @param userContext The required context for the current user.
     * @return An HTTP GET webservice to confirm that a user has accepted the latest terms.
     */
    IWebService acceptTerms(UserContext userContext);
}
