package com.brivitra.patientengagement.authentication;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.CreatePasskeyRequest;
import com.brivitra.patientengagement.authentication.models.GeneratePasskeyGetParamsRequest;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

/**
 * Each method builds an IWebService for one authentication call, scoped to the given user context.
 */
public abstract interface AuthWebServiceApi
{
  public abstract IWebService getAuthWebService(UserContext userContext);
  
  /**
   * The flag argument is passed through unchanged. Its meaning is set by the implementation.
   */
  public abstract IWebService getTwoFactorDeliveryWebService(UserContext userContext, TwoFactorDeliveryMethod deliveryMethod, String destination, String code, boolean flag);
  
  public abstract IWebService getTwoFactorWorkflowWebService(UserContext userContext, TwoFactorDeliveryMethod deliveryMethod, String destination, boolean flag, TwoFactorWorkflow workflow);
  
  public abstract IWebService createPasskeyWebService(UserContext userContext, CreatePasskeyRequest request);
  
  public abstract IWebService generatePasskeyGetParamsWebService(UserContext userContext, GeneratePasskeyGetParamsRequest request);
  
  /**
   * The index is paired with the key and value. Its valid range is set by the implementation.
   */
  public abstract IWebService getIndexedWebService(UserContext userContext, String key, int index, String value);
  
  public abstract IWebService getCredentialWebService(UserContext userContext, String username, String password, String token, boolean flag);
  
  /**
   * The list is untyped. The count is passed separately and is not derived from the list here.
   */
  public abstract IWebService getListWebService(UserContext userContext, String key, List items, int count);
  
  public abstract IWebService getTrustedDeviceWebService(UserContext userContext, String key, boolean enabled, TrustedDevice trustedDevice);
  
  /**
   * The three flags are positional and easy to swap, so keep the argument order aligned with the
   * implementation.
   */
  public abstract IWebService getTrustedDeviceFlagsWebService(UserContext userContext, String key, boolean firstFlag, boolean secondFlag, boolean thirdFlag, TrustedDevice trustedDevice);
  
  public abstract IWebService getWorkflowWebService(UserContext userContext, boolean enabled, TwoFactorWorkflow workflow);
  
  public abstract IWebService getSessionWebService(UserContext userContext);
  
  /**
   * The logout service is built from the same user context as the other services.
   */
  public abstract IWebService getLogoutWebService(UserContext userContext);
}
