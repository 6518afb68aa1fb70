package epic.mychart.android.library.externalaccounts.shared.interfaces;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.externalaccounts.shared.models.LinkedDevice;

/**
 * The service for external accounts. Creates the web service requests used to link, unlink and
 * look up external accounts.
 */
public interface ExternalAccountService {

    /**
     * Creates a web service request used to link a new external account.
     *
     * @param patientContext The patient context for the service request.
     * @param device The linked device to be sent in the service request body.
     * @return The web service used to link an external account.
     */
    IWebService<LinkExternalAccountResponse> createLinkRequest(final PatientContext patientContext, LinkedDevice device);

    /**
     * Creates a web service request used to unlink an external account.
     *
     * @param patientContext  The patient context for the service request.
     * @param encryptedDeviceID The device ID sent in the service request body for server side
     *      unlinking.
     * @param devicePlatform The device platform sent in the service request body for server
     *      side unlinking.
     * @return The web service used to unlink an external account.
     */
    IWebService<ExternalAccountResponse> createUnlinkRequest(final PatientContext patientContext, String encryptedDeviceID, String devicePlatform);

    /**
     * Creates a web service request used to retrieve information about a linked account.
     *
     * @param patientContext The patient context for the service request.
     * @param encryptedDeviceID The encrypted device ID sent in the service request body.
     * @param linkID the link ID sent in the service request body.
     * @param devicePlatform The device platform sent in the service request body.
     * @return The web service used to retrieve information about a linked account.
     */
    IWebService<ExternalAccountInfoResponse> createInfoRequest(final PatientContext patientContext, String encryptedDeviceID, String linkID, String devicePlatform);
}
