/*
 * Declares how a service that sets the preview features opt-in status is created for a user
 * context.
 */
package epic.mychart.android.library.accountsettings;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface PreviewFeaturesRequest {
    IWebService<PreviewFeaturesSetResponse> createService(UserContext userContext, boolean isOptedIn);
}
