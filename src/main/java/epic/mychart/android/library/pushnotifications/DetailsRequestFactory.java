/*
 * Defines how to build the request that fetches one push notification's details from a user
 * context and its ID.
 */
package epic.mychart.android.library.pushnotifications;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

public interface DetailsRequestFactory {
    IWebService buildRequest(UserContext userContext, @NonNull String pushNotificationId);
}
