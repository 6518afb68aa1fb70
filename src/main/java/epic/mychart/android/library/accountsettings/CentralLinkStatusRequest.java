/*
 * Declares how a service that fetches a central link status is created from an optional user
 * context.
 */
package epic.mychart.android.library.accountsettings;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface CentralLinkStatusRequest {
    IWebService<GetMyChartCentralLinkStatusResponse> createService(UserContext userContext);
}
