/*
 * Declares the authentication web-service calls for two-factor codes, contact verification,
 * restricted access tokens, passkeys, two-factor opt-in and exemption from secondary validation.
 * Each method takes the caller's UserContext and returns an IWebService instead of a result, so
 * the caller gets a request object back rather than data. The three passkey calls are typed with
 * their response models. The others return a raw IWebService, so their response type is not fixed
 * by this interface.
 */
package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyCreateParamsResponse;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public abstract interface AuthWebServiceApi
{
  /**
   * Sends a two-factor code during login; the device ID identifies this device.
   */
  public abstract IWebService sendTwoFactorCode(UserContext userContext, TwoFactorDeliveryMethod destination, String appId, String deviceId, boolean isResend);

  /**
   * Sends a two-factor code within a workflow other than login.
   */
  public abstract IWebService sendTwoFactorCodeForWorkflow(UserContext userContext, TwoFactorDeliveryMethod destination, String appId, boolean isResend, TwoFactorWorkflow workflow);

  /**
   * The code is passed as a plain string. Unlike the send methods, this one takes a TrustedDevice
   * together with the trustThisDevice flag.
   */
  public abstract IWebService validateTwoFactorCode(UserContext userContext, String code, boolean trustThisDevice, TrustedDevice device);

  /**
   * Takes the same inputs as validateTwoFactorCode plus two flags, one marking the code as TOTP
   * and one marking the call as reauthentication.
   */
  public abstract IWebService validateTwoFactorCodeForReauthentication(UserContext userContext, String code, boolean isTOTP, boolean isForReauthentication, boolean trustThisDevice, TrustedDevice device);

  /**
   * The forWorkflow flag sits beside the workflow itself, so a caller can pass a workflow and
   * still leave the flag false.
   */
  public abstract IWebService getTwoFactorInfo(UserContext userContext, boolean forWorkflow, TwoFactorWorkflow workflow);

  public abstract IWebService verifyTwoFactorContactInfo(UserContext userContext, String email, String phoneNumber, String password, boolean isForEnrollment);

  /**
   * The token type is a raw int, which is the same form that removeRestrictedAccessTokens takes.
   */
  public abstract IWebService getRestrictedAccessToken(UserContext userContext, String deviceName, int tokenType, String appId);

  /**
   * The list of tokens is untyped.
   */
  public abstract IWebService removeRestrictedAccessTokens(UserContext userContext, String deviceId, List tokens, int tokenType);

  /**
   * Needs only the user context, while the two passkey calls below also take a request model.
   */
  public abstract IWebService<GeneratePasskeyCreateParamsResponse> generatePasskeyCreateParams(UserContext userContext);

  public abstract IWebService<CreatePasskeyResponse> createPasskey(UserContext userContext, CreatePasskeyRequest request);

  public abstract IWebService<GeneratePasskeyGetParamsResponse> generatePasskeyGetParams(UserContext userContext, GeneratePasskeyGetParamsRequest request);

  /**
   * Takes nothing but the user context, as does exemptUserFromSecondaryValidation below.
   */
  public abstract IWebService updateTwoFactorOptInStatus(UserContext userContext);

  public abstract IWebService exemptUserFromSecondaryValidation(UserContext userContext);
}
