package epic.mychart.android.library.telemedicine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

import java.util.concurrent.Callable;

/**
 * Fetches a one-time jump URL for a proxy appointment at another organization and shows either an
 * external-link dialog or a failure alert on the given activity.
 */
public class UnverifiedProxyAccessUrlManager {

    private Callable callback;
    private final PatientContext patientContext;
    private final FragmentActivity activity;
    private String organizationName;
    private final String organizationId, csn;
    private final String encryptedEptId, encryptedLvvId;


    /**
     * Constructor
     *
     * @param patientContext The patient context
     * @param activity       The activity where we should show results
     * @param organizationId The org id to get access url for
     * @param csn            The csn to get access url for
     * @param encryptedEptId The encrypted ept id to get access url for
     * @param encryptedLvvId The encrypted lvv id to get access url for
     */
    public UnverifiedProxyAccessUrlManager(@NonNull final PatientContext patientContext,
                                           @NonNull final FragmentActivity activity,
                                           @NonNull final String organizationId,
                                           @NonNull final String csn,
                                           @Nullable final String encryptedEptId,
                                           @NonNull final String encryptedLvvId
    ) {
        this.patientContext = patientContext;
        this.activity = activity;
        this.organizationId = organizationId;
        this.csn = csn;
        this.encryptedEptId = encryptedEptId;
        this.encryptedLvvId = encryptedLvvId;
    }

    /**
     * Constructor
     *
     * @param patientContext  The patient context
     * @param activity        The activity where we should show results
     * @param appointment     The appointment to retrieve the access url for
     * @param successCallback The optional callback on success
     */
    public UnverifiedProxyAccessUrlManager(@NonNull final PatientContext patientContext,
                                           @NonNull final FragmentActivity activity,
                                           @NonNull Appointment appointment,
                                           @Nullable Callable successCallback) {
        // Throws if the appointment has no OrganizationInfo; EncryptedEptId is always null on this
        // path.
        this(patientContext, activity,
                appointment.getOrganizationInfo().getOrganizationID(),
                appointment.getCsn(),
                null,
                appointment.getEncryptedLvvid()
        );

        organizationName = appointment.getOrganizationInfo().getOrganizationName();
        callback = successCallback;
    }

    /**
     * Starts the verification process by requesting the validation
     */
    public void startAccessRequest() {
        requestAccessUrl(new ProxyUrlListener() {
            @Override
            public void onWebServiceComplete(GetUnverifiedProxyUrlResponse response) {
                RemoteUnverifiedProxyValidation validation = response.getRemoteUnverifiedProxyValidation();
                try {
                    // The success callback runs for every completed response, even when validation
                    // then fails; a null callback throws here, and that exception is swallowed
                    // along with any thrown by the callback.
                    callback.call();
                } catch (Exception e) {
                    //ignore
                }
                // Checks run in order: request success, then access, then token expiry, then a
                // non-blank URL; only when all pass is the dialog shown.
                if (validation.getSuccess()) {
                    if (validation.getHasAccess()) {
                        //success open web view with url
                        if (validation.getTokenExpired()) {
                            showFailureAlert(ProxyValidationFailureType.tokenExpired);
                        } else if (StringUtils.isNullOrWhiteSpace(validation.getJumpUrl())) {
                            showFailureAlert(ProxyValidationFailureType.missingURL);
                        } else {
                            // With no organization name, a null title is passed and no
                            // org-specific title is used.
                            final String titleLabel = StringUtils.isNullOrWhiteSpace(organizationName) ? null :
                                    activity.getString(R.string.wp_open_xorg_details_in_browser_title, organizationName);
                            String messageLabel = activity.getString(R.string.wp_open_xorg_details_in_browser_message);
                            TitledWebViewActivity.showExternalLinkDialog(validation.getJumpUrl(), activity, titleLabel, messageLabel);
                        }
                    } else {
                        //Does not have access
                        showFailureAlert(ProxyValidationFailureType.noAccess);
                    }
                } else {
                    showFailureAlert(ProxyValidationFailureType.failure);
                }
            }

            @Override
            public void onWebServiceError(WebServiceFailedException wex) {
                showFailureAlert(ProxyValidationFailureType.webServiceFailure);
            }
        });
    }

    public enum ProxyValidationFailureType {
        failure,
        noAccess,
        tokenExpired,
        missingURL,
        webServiceFailure
    }

    /***
     * Shows an alert for the failure that occurred
     * @param failureType The failure type
     */
    private void showFailureAlert(ProxyValidationFailureType failureType) {
        String title, message;
        // Only web-service failures and a missing URL get distinct text; failure, noAccess and
        // tokenExpired share one generic message.
        switch (failureType) {
            case webServiceFailure:
                title = activity.getString(R.string.wp_appointment_details_loading_error_title);
                message = activity.getString(R.string.wp_appointment_details_loading_error_message);
                break;
            case missingURL:
                title = activity.getString(R.string.wp_empty_url_alert_title);
                message = activity.getString(R.string.wp_empty_url_alert_message);
                break;
            case failure:
            case noAccess:
            case tokenExpired:
            default:
                title = activity.getString(R.string.wp_appointment_details_unavailable_error_title);
                message = activity.getString(R.string.wp_generic_proxy_access_failure_message);
                break;
        }

        AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(
                activity,
                WebServer.currentServer.getTheme(),
                title,
                message,
                true
        );
        fragment.addOKButton(activity.getBaseContext(), null);
        fragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * The listener to respond to web service completion or errors
     */
    public interface ProxyUrlListener extends OnWebServiceCompleteListener<GetUnverifiedProxyUrlResponse>,
            OnWebServiceErrorListener {
    }

    /**
     * Requests the unverified proxy access url and handles the response.
     *
     * @param listener The listener to respond to web service completion or errors
     */
    private void requestAccessUrl(@NonNull final ProxyUrlListener listener) {
        try {
            // Request-construction failures, such as the cast or provider lookup failing, are
            // reported through the same error path with a null exception, so the listener must
            // accept null.
            WebService task = (WebService) ProxyAccessUrlServiceProvider.getInstance().createService(patientContext);
            task.addParameter("DxoId", organizationId)
                    .addParameter("Csn", csn)
                    .addParameter("EncryptedEptId", encryptedEptId)
                    .addParameter("EncryptedLvvId", encryptedLvvId)
                    .setCompleteListener(listener)
                    .setErrorListener(listener)
                    .run();
        } catch (Exception e) {
            listener.onWebServiceError(null);
        }
    }

}
