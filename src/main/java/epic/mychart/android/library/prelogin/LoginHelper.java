/*
 * The two request methods read the user context from AppConfig when they are called. If the
 * context or its user is missing, they fail at once through the error callback and send nothing.
 * Otherwise each builds an IWebService from AuthWebServiceFactory and attaches a completion
 * listener, which maps the server's enum onto a TwoFactorResponse status, and an error listener.
 * Only then does it run the service. completeLogin and handleLoginFailure make no request: the
 * first asks PreLoginHelper to finish the login, and the second ends the calling activity.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;

import com.brivitra.patientengagement.authentication.AuthWebServiceFactory;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppConfig;

/**
 * The two-factor step of a login in TwoFactorActivity: sends and checks the code through the
 * authentication module's services for the user logging in, completes the login, and hands a
 * failure back to the login screen.
 */
final class LoginHelper {

    /**
     * onSendResult carries a status whenever the server replied; onSendError means no request was
     * made, the reply was null, or the service failed.
     */
    interface SendCodeCallback {
        void onSendResult(TwoFactorResponse.SendStatus result);

        void onSendError();
    }

    /**
     * onValidateError means the code was never judged, unlike the FAILURE status, which is a wrong
     * code.
     */
    interface ValidateCodeCallback {
        void onValidateResult(TwoFactorResponse.ValidationStatus result);

        void onValidateError();
    }

    interface LoginCallback {
        void onLoginComplete();

        void onLoginFailed(AuthenticationService.LoginResult persistentResult);
    }

    private LoginHelper() {
    }

    /**
     * Sends a code by the chosen method: "1" by email, "2" by text message.
     */
    static void sendTwoFactorCode(String method, final SendCodeCallback callback) {
        UserContext userContext = AppConfig.getUserContext();
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The application component API is required here only, since its application ID goes into
        // the request.
        if (userContext == null || userContext.getUser() == null || applicationComponentAPI == null) {
            callback.onSendError();
            return;
        }
        // Any value other than exactly "1" falls to SMS, so "2", null and unknown values all send
        // a text.
        TwoFactorDeliveryMethod destination = "1".equals(method) ? TwoFactorDeliveryMethod.Email : TwoFactorDeliveryMethod.SMS;
        IWebService service = AuthWebServiceFactory.getInstance().sendTwoFactorCode(userContext, destination,
                applicationComponentAPI.getApplicationId(), DeviceUtil.getID(userContext.getUser()), false);
        // CodeDelivered maps to CODESENT and CodeNotDelivered to CODENOTSENT. Any other delivery
        // status maps to UNKNOWN, while a null reply counts as an error.
        service.setCompleteListener((OnWebServiceCompleteListener<DeliverTwoFactorCodeResponse>) response -> {
            if (response == null) {
                callback.onSendError();
            } else if (response.getDeliveryStatus() == TwoFactorDeliveryStatus.CodeDelivered) {
                callback.onSendResult(TwoFactorResponse.SendStatus.CODESENT);
            } else if (response.getDeliveryStatus() == TwoFactorDeliveryStatus.CodeNotDelivered) {
                callback.onSendResult(TwoFactorResponse.SendStatus.CODENOTSENT);
            } else {
                callback.onSendResult(TwoFactorResponse.SendStatus.UNKNOWN);
            }
        });
        // Both listeners are in place before run, whenever the reply arrives.
        service.setErrorListener(error -> callback.onSendError());
        service.run();
    }

    /**
     * Checks the code; trustDevice asks the server to remember this device.
     */
    static void validateTwoFactorCode(String code, boolean trustDevice, final ValidateCodeCallback callback) {
        UserContext userContext = AppConfig.getUserContext();
        if (userContext == null || userContext.getUser() == null) {
            callback.onValidateError();
            return;
        }
        // Surrounding spaces are cut, so " 123456 " is checked as "123456". A TrustedDevice for
        // the user is sent whether or not trustDevice is set.
        IWebService service = AuthWebServiceFactory.getInstance().validateTwoFactorCode(userContext, code.trim(), trustDevice,
                new TrustedDevice(userContext.getUser()));
        service.setCompleteListener((OnWebServiceCompleteListener<AuthenticateTwoFactorCodeResponse>) response -> {
            if (response == null) {
                callback.onValidateError();
                return;
            }
            // AccountDisabled and MustLogout both become ACCOUNTDISABLED, and any unlisted status,
            // null included, gives UNKNOWN.
            TwoFactorAuthenticationStatus status = response.getAuthenticationStatus();
            if (status == TwoFactorAuthenticationStatus.Success) {
                callback.onValidateResult(TwoFactorResponse.ValidationStatus.SUCCESS);
            } else if (status == TwoFactorAuthenticationStatus.IncorrectCode) {
                callback.onValidateResult(TwoFactorResponse.ValidationStatus.FAILURE);
            } else if (status == TwoFactorAuthenticationStatus.AccountDisabled || status == TwoFactorAuthenticationStatus.MustLogout) {
                callback.onValidateResult(TwoFactorResponse.ValidationStatus.ACCOUNTDISABLED);
            } else {
                callback.onValidateResult(TwoFactorResponse.ValidationStatus.UNKNOWN);
            }
        });
        service.setErrorListener(error -> callback.onValidateError());
        service.run();
    }

    /**
     * Finishes the login of the current user once the code is accepted.
     */
    static void completeLogin(LoginCallback callback) {
        // The helper reports success as a boolean; on false the callback gets LoginResult.Failed,
        // the only failure this method passes.
        if (PreLoginHelper.completeLogin(MyChartManager.applicationContext, false)) {
            callback.onLoginComplete();
        } else {
            callback.onLoginFailed(AuthenticationService.LoginResult.Failed);
        }
    }

    /**
     * Ends the two-factor screen with the failure, for the login screen to report it.
     */
    static void handleLoginFailure(Activity activity, AuthenticationService.LoginResult result) {
        // The reason travels in the intent from createLoginResultIntent, so the receiver reads it
        // from the data rather than the result code.
        activity.setResult(Activity.RESULT_CANCELED, AuthenticationService.createLoginResultIntent(result));
        activity.finish();
    }
}
