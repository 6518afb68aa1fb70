package epic.mychart.android.library.accountsettings;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * A custom subclass of InstanceIDListenerService that starts the registration again when the
 * instance ID token is refreshed.
 */
public class CustomInstanceIdListenerService extends InstanceIDListenerService
{
  /**
   * A refreshed token invalidates the old registration, so the whole registration flow is run
   * again through RegistrationIntentService.
   */
  @Override
  public void onTokenRefresh()
  {
    Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
  }
}
